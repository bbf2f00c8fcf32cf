// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

public class PluginActivity extends ActivityBase {

    public interface PermissionCallback {
        void onGranted(boolean isAllow);
    }

    /** rationaleRes names the text the host would show to explain the request. */
    public void requestPermission(final PermissionCallback callback, int rationaleRes, String... permissions) {
        requestPermission((granted, atOnce) -> callback.onGranted(granted), permissions);
    }
}
