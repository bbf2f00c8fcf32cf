/*
 * Public field holding the unique id string for a unique-id event.
 */
package com.lt.plugin.ttstat.params;

public class UniqueIdParams {
    public String uniqueId;
}
