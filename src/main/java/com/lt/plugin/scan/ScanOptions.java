package com.lt.plugin.scan;

/**
 * The page's scan options: an action for the embedded view, or its height (dp), position ("top"
 * or "bottom") and the pause after each result (ms).
 */
public class ScanOptions {
    public String action;
    public int height;
    public String position;
    public int interval;
}
