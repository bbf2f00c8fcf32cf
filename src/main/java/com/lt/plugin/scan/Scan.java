/*
 * Provides code scanning for a plugin host in three ways: decoding a bitmap, launching the scan
 * kit's full-screen scan activity, or embedding a ScanView in the host's container and driving it
 * with action strings. handleScan first checks the plugin switch and the camera permission. It
 * then picks the embedded path when options carry an action or a positive height, and the activity
 * path otherwise. The embedded view lives in one field that is shared by the action handler, the
 * host lifecycle callbacks and the result callback. That result callback pauses scanning after
 * each hit and resumes it later unless the page has paused it.
 */
package com.lt.plugin.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.lt.plugin.IScan;
import com.lt.plugin.Lifecycle;
import com.lt.plugin.PairCallback;
import com.lt.plugin.PluginHost;
import com.lt.plugin.PluginSupport;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.Task;

/**
 * Implements Lifecycle so the host can forward activity events to the embedded view; it is
 * registered only while a ScanView exists.
 */
public class Scan implements IScan, Lifecycle {

    /**
     * The single embedded scanner for this instance, or null when none is shown, in which case
     * every action call is ignored; the release listener resets it to null.
     */
    private ScanView scanView = null;
    /**
     * Set only by the page's pause and resume actions; the delayed auto-resume after a result
     * checks it so that a pause requested by the page is not undone.
     */
    private boolean paused;

    @Override
    public void handleScan(
            final PluginHost host,
            final ScanOptions options,
            final ResultCallback<String> callback,
            final PairCallback<PluginHost, ResultCallback<String>> pairCallback
    ) {
        // With the plugin switch off, the user sees the disabled notice and the callback is never
        // invoked.
        if (!PluginSupport.isPluginEnabled(8)) {
            PluginUtils.showPluginDisabled(host, "", "scan");
            return;
        }
        host.requestPermissions(new PluginHost.PermissionCallback() {
            @Override
            public void onResult(boolean r) {
                if (r) {
                    // A non-empty action or a positive height selects the embedded view; null
                    // options, or options with neither, fall back to the full-screen activity.
                    // Example: height 200 with no action creates or reuses the embedded view.
                    if (options != null && (!TextUtils.isEmpty(options.action) || options.height > 0)) {
                        controlScanView(host, options, callback);
                    } else {
                        launchScanActivity(host, callback, pairCallback);
                    }
                } else {
                    // A denied camera permission still gets a reply: an empty string after the
                    // toast.
                    PluginUtils.showToast(host, R.string.scan_qr_error);
                    if (callback != null) {
                        callback.callback("");
                    }
                }
            }
        }, R.string.rationale_ask_again, Manifest.permission.CAMERA);
    }

    @Override
    public String decodeBitmap(Context context, Bitmap bitmap) {
        if (!PluginSupport.isPluginEnabled(8)) {
            PluginUtils.showPluginDisabled(context, "", "scan");
            return "";
        }
        // The results come back directly from this call; only the first detected code is returned,
        // and an empty string means nothing was found or the plugin is off.
        HmsScan[] results = ScanUtil.decodeWithBitmap(
                context, bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create()
        );
        if (results != null && results.length > 0) {
            return results[0].originalValue;
        }
        return "";
    }

    private void controlScanView(
            final PluginHost host,
            ScanOptions options,
            ResultCallback<String> callback
    ) {
        // Actions work only on an existing view; with no view they return without invoking the
        // callback, even for status.
        if (!TextUtils.isEmpty(options.action)) {
            if (scanView == null) {
                return;
            }
            switch (options.action) {
                case "remove":
                    ViewGroup vg = host.getContainer();
                    if (vg != null) {
                        // A local reference is kept so removeView still has the view even if
                        // teardown runs the release listener, which sets scanView to null.
                        ScanView view = scanView;
                        view.onStop();
                        scanView.onDestroy();
                        vg.removeView(view);
                        // Undoes the margins added when the view was inserted by setting top and
                        // bottom to 0 on every other margin-aware child.
                        setChildMargins(vg, 0, 0);
                    }
                    break;
                case "pause":
                    paused = true;
                    scanView.pauseScan();
                    break;
                case "resume":
                    paused = false;
                    scanView.resumeScan();
                    break;
                case "light":
                    scanView.toggleLight();
                    break;
                // Replies with a JSON object holding the booleans scanning and light; any action
                // string not matched here does nothing.
                case "status":
                    if (callback != null) {
                        callback.callback(
                                PluginUtils.toJson(PluginUtils.newMapBuilder(2)
                                        .put("scanning", scanView.isScanning())
                                        .put("light", scanView.isLightOn())
                                        .build()
                                )
                        );
                    }
                    break;
            }
            return;
        }
        // Without a container nothing is created and the callback is never invoked.
        final ViewGroup vg = host.getContainer();
        if (vg == null) {
            return;
        }
        // A view is built only once; later calls without an action only replace its result
        // callback below, so a new height or position is not applied to an existing view.
        if (scanView == null) {
            // Any position other than "bottom", including null, places the view at the top.
            final boolean isTop = !"bottom".equals(options.position);
            DisplayMetrics dm = host.getResources().getDisplayMetrics();
            // pixelHeight is one less than the requested height converted to pixels. Example on a
            // 1080x2000 screen with a converted height of 601: top gives Rect(0, 0, 1080, 600);
            // bottom gives bottom 2000 and top 1400, so Rect(0, 1400, 1080, 2000).
            int pixelHeight = PluginUtils.dpToPx(host, options.height) - 1;
            int top = 0;
            int bottom = isTop ? pixelHeight : dm.heightPixels;
            if (!isTop) {
                top = bottom - pixelHeight;
            }
            Rect rect = new Rect(0, top, dm.widthPixels, bottom);
            scanView = new ScanView(host, rect);
            scanView.setId(PluginSupport.generateViewId());
            // When the view releases itself, the field is cleared and this object stops receiving
            // host lifecycle events, so action calls are no-ops until a new view is made.
            scanView.setOnReleaseListener(new Task() {
                @Override
                public void process() {
                    scanView = null;
                    host.removeLifecycle(Scan.this);
                }
            });
            paused = false;
            host.addLifecycle(this);
            // Index 0 puts the scanner first in drawing order, beneath the other children.
            vg.addView(scanView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // keep the page content clear of the scan area
            setChildMargins(vg, isTop ? pixelHeight : 0, isTop ? 0 : pixelHeight);
            scanView.onResume();
            scanView.onPause();
        }
        // Each call installs a fresh ScanResultCallback, so the latest callback and interval
        // replace earlier ones.
        scanView.setResultCallback(new ScanResultCallback(callback, options.interval));
    }

    /**
     * Touches only children with MarginLayoutParams and skips the ScanView; existing margins are
     * overwritten, not added to, and setLayoutParams is called again so the change triggers a new
     * layout.
     */
    private void setChildMargins(ViewGroup vg, int top, int bottom) {
        for (int index = 0, count = vg.getChildCount(); index < count; index++) {
            View view = vg.getChildAt(index);
            if (!(view instanceof ScanView)) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottom;
                    view.setLayoutParams(lp);
                }
            }
        }
    }

    private void launchScanActivity(
            final PluginHost host,
            final ResultCallback<String> callback,
            final PairCallback<PluginHost, ResultCallback<String>> pairCallback
    ) {
        // The result callback is registered before the activity starts; results with other request
        // codes are ignored and leave it in place.
        host.setActivityResultCallback(new PluginHost.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != 801) {
                    return;
                }
                // Unregisters itself once its own request code arrives, so later activity results
                // are not routed here.
                host.setActivityResultCallback((PluginHost.ActivityResultCallback) null);
                if (callback != null) {
                    String scanResult = null;
                    // A cancel, any other result code or a missing SCAN_RESULT extra all yield an
                    // empty string.
                    if (resultCode == Activity.RESULT_OK) {
                        HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
                        if (hmsScan != null) {
                            scanResult = hmsScan.originalValue;
                        }
                    }
                    callback.callback(scanResult == null ? "" : scanResult);
                }
            }
        });
        ScanUtil.startScan(
                host,
                801,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create()
        );
    }

    /**
     * The lifecycle forwarders pass host events to the embedded view and do nothing when there is
     * none.
     */
    @Override
    public void onResume(PluginHost host) {
        if (scanView != null) {
            scanView.onResume();
        }
    }

    @Override
    public void onPause(PluginHost host) {
        if (scanView != null) {
            scanView.onPause();
        }
    }

    @Override
    public void onStart(PluginHost host) {
        if (scanView != null) {
            scanView.onStart();
        }
    }

    @Override
    public void onStop(PluginHost host) {
        if (scanView != null) {
            scanView.onStop();
        }
    }

    @Override
    public void onDestroy(PluginHost host) {
        if (scanView != null) {
            scanView.onDestroy();
        }
    }

    // Pauses scanning after each result and resumes it after the delay unless paused by the page
    private class ScanResultCallback implements OnResultCallback {

        private final ResultCallback<String> callback;
        private final int delay;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable resumeTask = new Runnable() {
            @Override
            public void run() {
                // Skips resuming when the view was removed, or the page paused it, during the
                // delay.
                if (scanView != null && !paused) {
                    scanView.resumeScan();
                }
            }
        };

        ScanResultCallback(ResultCallback<String> callback, int delay) {
            this.callback = callback;
            // Intervals below 200 ms become 1000 ms. Example: 0 gives 1000, 150 gives 1000, and
            // 500 stays 500.
            this.delay = delay < 200 ? 1000 : delay;
        }

        @Override
        public void onResult(HmsScan[] hmsScans) {
            // A null or empty result array is ignored, so scanning keeps running and no reply is
            // sent.
            if (hmsScans != null && hmsScans.length > 0) {
                if (callback != null) {
                    callback.callback(hmsScans[0].originalValue);
                }
                // Each hit is delivered once, and then scanning pauses so the same code is not
                // reported again until the delay ends.
                scanView.pauseScan();
                handler.postDelayed(resumeTask, delay);
            }
        }
    }

}
