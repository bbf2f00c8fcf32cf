/*
 * Public fields for a quest event: id, type, name, number, success and description.
 */
package com.lt.plugin.ttstat.params;

public class QuestParams {
    public String questId;
    public String questType;
    public String questName;
    public String questNo;
    public boolean isSuccess;
    public String description;
}
