/*
 * Public fields for adding content to the cart: type, name, id, count and success.
 */
package com.lt.plugin.ttstat.params;

public class AddCartParams {
    public String contentType;
    public String contentName;
    public String contentId;
    public int contentNumber;
    public boolean isSuccess;
}
