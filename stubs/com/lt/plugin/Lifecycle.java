// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

/** The host activity's lifecycle, passed on to each registered listener. */
public interface Lifecycle {
    void onStart(PluginHost host);

    void onResume(PluginHost host);

    void onPause(PluginHost host);

    void onStop(PluginHost host);

    void onDestroy(PluginHost host);
}
