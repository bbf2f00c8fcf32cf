// Stand-in for GeTui's push SDK (not served): the members the push plug-in calls.
package com.igexin.sdk.message;

/** The result of a command sent to the push server; the plug-in reads nothing of it. */
public class GTCmdMessage {
}
