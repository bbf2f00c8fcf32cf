/*
 * Public fields for a view-content event: the content's type, name and id.
 */
package com.lt.plugin.ttstat.params;

public class ViewContentParams {
    public String contentType;
    public String contentName;
    public String contentId;
}
