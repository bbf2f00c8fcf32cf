// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/** The host's base activity: asks Android for permissions and answers the caller. */
public class ActivityBase extends Activity {
    private final SparseArray<BiCallback<Boolean, Boolean>> permissionCallbacks = new SparseArray<>();
    private int nextRequestCode = 0x100;

    /**
     * Answers (true, true) at once when every permission is granted; otherwise asks Android and
     * answers (granted, false) from onRequestPermissionsResult.
     */
    public void requestPermission(BiCallback<Boolean, Boolean> callback, String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true, true);
            return;
        }
        int requestCode = nextRequestCode++;
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BiCallback<Boolean, Boolean> callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        permissionCallbacks.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted, false);
    }
}
