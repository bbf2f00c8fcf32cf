package com.lt.plugin.scan;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.lt.plugin.Task;

/**
 * The embedded scanner: ScanKit's camera view over the scan rectangle, driven by the host's
 * lifecycle. The release listener runs once, when the view is destroyed.
 */
class ScanView extends FrameLayout {

    private final RemoteView remoteView;
    private Task releaseListener;

    ScanView(Activity host, Rect rect) {
        super(host);
        remoteView = new RemoteView(host);
        LayoutParams lp = new LayoutParams(rect.width(), rect.height());
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        addView(remoteView, lp);
    }

    void setOnReleaseListener(Task listener) {
        releaseListener = listener;
    }

    void setResultCallback(OnResultCallback callback) {
        remoteView.setOnResultCallback(callback);
    }

    // The camera opens on resume and closes on pause, so start and stop have nothing to add.
    void onStart() {
    }

    void onResume() {
        remoteView.onResume();
    }

    void onPause() {
        remoteView.onPause();
    }

    void onStop() {
    }

    void onDestroy() {
        remoteView.onDestroy();
        Task listener = releaseListener;
        releaseListener = null;
        if (listener != null) {
            listener.process();
        }
    }

    void pauseScan() {
        remoteView.pauseScan();
    }

    void resumeScan() {
        remoteView.resumeScan();
    }

    void toggleLight() {
        remoteView.toggleLight();
    }

    boolean isScanning() {
        return remoteView.isScanning();
    }

    boolean isLightOn() {
        return remoteView.isLightOn();
    }
}
