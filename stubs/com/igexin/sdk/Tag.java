// Stand-in for GeTui's push SDK (not served): the members the push plug-in calls.
package com.igexin.sdk;

public class Tag {
    private String name;

    /** A tag is 1 to 40 letters, digits or any of _ - + . : @ # */
    public boolean isValidTagValue(String value) {
        return value != null && value.matches("[\\p{L}\\p{N}_\\-+.:@#]{1,40}");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
