/*
 * Public fields for a login event: the method used and whether it succeeded.
 */
package com.lt.plugin.ttstat.params;

public class LoginParams {
    public String method;
    public boolean isSuccess;
}
