/*
 * Public fields for an account access event: the account type and whether it succeeded.
 */
package com.lt.plugin.ttstat.params;

public class AccessAccountParams {
    public String accountType;
    public boolean isSuccess;
}
