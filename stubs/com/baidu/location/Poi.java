// Stand-in for Baidu's location SDK (not served): the members the location plug-in calls.
package com.baidu.location;

/** A point of interest near a fix; only Baidu's servers name them, so the stand-in makes none. */
public class Poi {
    private final String id;
    private final String name;
    private final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
