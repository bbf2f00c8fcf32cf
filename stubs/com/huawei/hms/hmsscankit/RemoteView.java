// Stand-in for Huawei's ScanKit (not served): the members the scan plug-in calls.
// The camera view: it keeps whether scanning is paused and whether the light is on. Standing in
// for the camera, onFrame takes a frame as a Bitmap and reports the codes in it while scanning.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class RemoteView extends FrameLayout {
    private OnResultCallback callback;
    private boolean cameraOn;
    private boolean paused;
    private boolean lightOn;

    public RemoteView(Context context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        cameraOn = true;
    }

    public void onPause() {
        cameraOn = false;
    }

    public void onDestroy() {
        cameraOn = false;
        lightOn = false;
        callback = null;
    }

    public void pauseScan() {
        paused = true;
    }

    public void resumeScan() {
        paused = false;
    }

    public boolean isScanning() {
        return cameraOn && !paused;
    }

    public void toggleLight() {
        lightOn = !lightOn;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    /** A camera frame: its codes reach the callback while scanning. */
    public void onFrame(Bitmap frame) {
        if (!isScanning() || callback == null) {
            return;
        }
        HmsScan[] codes = ScanUtil.decodeWithBitmap(getContext(), frame,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create());
        if (codes.length > 0) {
            callback.onResult(codes);
        }
    }
}
