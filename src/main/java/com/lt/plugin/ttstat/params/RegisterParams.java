/*
 * Public fields for a register event: the method used and whether it succeeded.
 */
package com.lt.plugin.ttstat.params;

public class RegisterParams {
    public String method;
    public boolean isSuccess;
}
