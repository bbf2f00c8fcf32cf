/*
 * Public field holding the new level, as a string, for a level update.
 */
package com.lt.plugin.ttstat.params;

public class UpdateLevelParams {
    public String level;
}
