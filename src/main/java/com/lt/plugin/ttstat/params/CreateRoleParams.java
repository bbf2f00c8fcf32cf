/*
 * Public field holding the game role id for a create-role event.
 */
package com.lt.plugin.ttstat.params;

public class CreateRoleParams {
    public String gameRoleId;
}
