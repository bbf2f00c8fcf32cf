/*
 * Exercises the scan plugin against a real PluginHost activity held by an ActivityController, so
 * pause, resume, stop and destroy reach an embedded scan view the way the host's own lifecycle
 * does. handleScan receives options parsed by Gson, or null to start the full-screen scan
 * activity, and its answers here are plain strings. QR bitmaps built with ZXing let both the
 * camera frame path and decodeBitmap decode real codes. The Purchase shadow replaces
 * PluginSupport.isPluginEnabled so a test can switch the purchase check off.
 */
package com.lt.plugin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;
import com.lt.plugin.PluginSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.Purchase.class)
public class ScanTest {

    /** The host's purchase check, answered here by the tests alone. */
    @Implements(PluginSupport.class)
    public static class Purchase {
        /**
         * The shadow method reads this static flag. setUp sets it back to true so a test that
         * clears it cannot affect the next one.
         */
        static boolean bought = true;

        @Implementation
        protected static boolean isPluginEnabled(int plugin) {
            // Only plugin number 8 counts as enabled, and only while bought is true.
            return bought && plugin == 8;
        }
    }

    private final Scan plugin = new Scan();
    private final Answers answers = new Answers();
    private ActivityController<PluginHost> controller;
    private PluginHost host;

    @Before
    public void setUp() {
        Purchase.bought = true;
        // The camera permission is granted before the activity is built; the denial test revokes
        // it afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() takes the host through create, start, post-create and resume before any scan
        // call.
        controller = Robolectric.buildActivity(PluginHost.class).setup();
        host = controller.get();
    }

    /**
     * Renders a 120×120 QR matrix into ARGB pixels row by row. Index i maps to x = i % 120 and y =
     * i / 120, so i = 121 is pixel (1, 1). Set modules become opaque black and all others opaque
     * white.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 120, i / 120) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return Bitmap.createBitmap(pixels, 120, 120, Bitmap.Config.ARGB_8888);
    }

    private void scan(String json) {
        // Passing null options makes handleScan start the scan activity instead of adding an
        // embedded view.
        plugin.handleScan(host, json == null ? null : new com.google.gson.Gson().fromJson(json, ScanOptions.class),
                answers, null);
    }

    private ScanView view() {
        // When a scan view is shown it is the container's first child; any other first child means
        // no view is present.
        View first = host.getContainer().getChildAt(0);
        return first instanceof ScanView ? (ScanView) first : null;
    }

    private ViewGroup.MarginLayoutParams page() {
        ViewGroup container = host.getContainer();
        // The page is the container's last child, and its margins are what keep it clear of the
        // scan view.
        return (ViewGroup.MarginLayoutParams) container.getChildAt(container.getChildCount() - 1).getLayoutParams();
    }

    @Test
    public void handleScanStartsTheScanActivityAndAnswersItsResult() {
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            scan(null);
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(801, started.requestCode);
            // The same SCAN_RESULT extra is returned both times. Only RESULT_OK answers its text;
            // the cancelled result answers an empty string.
            shadowOf(host).receiveResult(started.intent, resultCode,
                    new Intent().putExtra("SCAN_RESULT", new HmsScan("code-1")));
        }
        assertEquals(List.of("code-1", ""), answers.list);
    }

    @Test
    public void deniedCameraShowsAToastAndAnswersEmpty() {
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        scan(null);
        // Answers the pending permission request as denied. A toast with scan_qr_error then shows,
        // and the scan answers an empty string.
        Answers.answerPermission(host, false);
        assertEquals(host.getString(R.string.scan_qr_error), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(""), answers.list);
    }

    @Test
    public void withoutThePurchaseScanningStopsAtTheCheck() throws Exception {
        Purchase.bought = false;
        scan(null);
        // With the purchase off, a valid code still decodes to an empty string, a toast mentions
        // not enabled, and no scan activity is started.
        assertEquals("", plugin.decodeBitmap(host, qr("x")));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not enabled"));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void embeddedViewSitsAtTheTopOrBottomClearOfThePage() {
        scan("{\"height\":100}");
        // A height of 100 at the default top position gives the page a top margin of 99.
        assertEquals(99, page().topMargin);
        scan("{\"action\":\"remove\"}");
        assertNull(view());
        assertEquals(0, page().topMargin);
        // After remove has reset the top margin to 0, the same height at the bottom sets
        // bottomMargin 99 and leaves topMargin 0.
        scan("{\"height\":100,\"position\":\"bottom\"}");
        assertEquals(99, page().bottomMargin);
        assertEquals(0, page().topMargin);
    }

    @Test
    public void decodedFrameAnswersPausesAndResumesAfterTheInterval() throws Exception {
        scan("{\"height\":100,\"interval\":300}");
        // A freshly added view does not scan until the host passes through resume again.
        controller.pause().resume();
        RemoteView camera = (RemoteView) view().getChildAt(0);
        // A decoded frame answers its text and stops scanning for the 300 ms interval. Once that
        // much looper time passes, scanning resumes.
        camera.onFrame(qr("hello"));
        assertEquals(List.of("hello"), answers.list);
        assertFalse(view().isScanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(view().isScanning());
        camera.onFrame(qr("again"));
        // A pause action sent after another decode keeps scanning off even a full second later, so
        // the interval timer does not restart it.
        scan("{\"action\":\"pause\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(view().isScanning());
    }

    @Test
    public void actionsPauseResumeLightStatusAndRemove() {
        scan("{\"action\":\"status\"}"); // no view: nothing happens
        scan("{\"height\":100}");
        controller.pause().resume();
        scan("{\"action\":\"pause\"}");
        scan("{\"action\":\"status\"}");
        scan("{\"action\":\"resume\"}");
        scan("{\"action\":\"light\"}");
        scan("{\"action\":\"status\"}");
        // status answers a JSON object with scanning and light. Only the two status calls made
        // while a view exists add entries; pause, resume and light add none.
        assertEquals(List.of("{\"scanning\":false,\"light\":false}", "{\"scanning\":true,\"light\":true}"),
                answers.list);
        scan("{\"action\":\"remove\"}");
        assertNull(view());
    }

    @Test
    public void hostLifecycleReachesTheScanView() {
        scan("{\"height\":100}");
        assertFalse(view().isScanning());
        controller.pause().resume();
        assertTrue(view().isScanning());
        controller.pause();
        assertFalse(view().isScanning());
        // After stop and destroy the view is still the first child but stays stopped, and a status
        // call then adds no answer.
        controller.stop().destroy();
        assertFalse(view().isScanning());
        scan("{\"action\":\"status\"}");
        assertTrue(answers.list.isEmpty());
    }

    @Test
    public void decodeBitmapAnswersTheFirstCode() throws Exception {
        assertEquals("hello", plugin.decodeBitmap(host, qr("hello")));
        // A blank 50×50 bitmap holds no code and answers an empty string.
        assertEquals("", plugin.decodeBitmap(host, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
    }
}
