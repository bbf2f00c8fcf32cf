/*
 * Exercises the audio recorder plug-in through its page methods, with the real MediaRecorder and
 * MediaPlayer replaced by shadows that fail as a device would. Before each test the cached record
 * file is cleared, a fresh host gets the microphone permission, and events is registered as the
 * listener. Direct answers go to answers and listener events go to events, both as "code:text".
 * call invokes a plug-in method by name through its (JSONObject, ActivityBase, JsCallback)
 * signature. The dialog tests write bytes to the record file before pressing a button, because the
 * microphone shadow refuses to stop on an empty file.
 */
package com.lt.plugin.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.PopupWindow;

import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;
import com.lt.plugin.drawable.ActivityBase;
import com.lt.plugin.drawable.JsCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * These shadows replace Robolectric's default ones for MediaRecorder and MediaPlayer in this class
 * only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioRecorderTest.Microphone.class, AudioRecorderTest.Decoder.class})
public class AudioRecorderTest {

    /**
     * The device's microphone: it hears something, can't start while another app holds it, and
     * can't stop before it wrote anything.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Set before the busy check, so a test can inspect the recorder whose start failed; the
         * field is static and keeps the last recorder across tests.
         */
        static Microphone last;
        /**
         * Static and shared, so setUp resets it to false for every test.
         */
        static boolean busy;

        @Implementation
        protected void start() {
            last = this;
            if (busy) throw new RuntimeException("start failed.");
            super.start();
        }

        @Implementation
        protected void stop() {
            // A missing or empty output file has length 0, so stopping before anything was written
            // throws.
            if (new File(getOutputPath()).length() == 0) throw new RuntimeException("stop failed.");
            super.stop();
        }

        @Implementation
        protected int getMaxAmplitude() {
            // A fixed reading; the listener test expects amplitude 60 in the event built from it.
            return 1000;
        }
    }

    /** The device's player: it keeps to its states and can't prepare a source without sound. */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        /**
         * With EMULATE, calls made in the wrong player state behave as on a device instead of
         * being ignored.
         */
        public Decoder() {
            setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        }

        @Implementation
        protected void prepare() {
            // A source whose media info has duration 0 fails to prepare; sneakyThrow lets the
            // checked IOException escape a method that does not declare it.
            if (getMediaInfo().duration == 0) throw Util.sneakyThrow(new IOException("Prepare failed.: status=0x1"));
            super.prepare();
        }
    }

    private final AudioRecorder plugin = new AudioRecorder();
    private final Answers answers = new Answers();
    private final Answers events = new Answers();
    private PluginHost host;
    private File file;

    @Before
    public void setUp() throws Exception {
        // RecordFile keeps the file in a static field, so clearing it makes each test resolve the
        // file for its own host.
        ReflectionHelpers.setStaticField(RecordFile.class, "recordFile", null);
        Microphone.busy = false;
        host = Answers.host(Manifest.permission.RECORD_AUDIO);
        file = RecordFile.getRecordFile(host);
        // The listener callback is events, separate from answers, so tests can check events and
        // direct answers apart.
        plugin.setListener(new JSONObject(), host, events);
    }

    private void call(String method, String json) throws Exception {
        // An exception inside the plug-in surfaces as InvocationTargetException and fails the
        // test.
        AudioRecorder.class.getMethod(method, JSONObject.class, ActivityBase.class, JsCallback.class)
                .invoke(plugin, new JSONObject(json), host, answers);
    }

    private PopupWindow dialog() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // Writing bytes first lets the microphone shadow stop when the button ends the recording.
    private void click(int id) throws IOException {
        Files.write(file.toPath(), new byte[]{1, 2, 3}); // what the microphone wrote
        dialog().getContentView().findViewById(id).performClick();
    }

    @Test
    public void startRecordRecordsToTheFileAndShowsTheDialog() throws Exception {
        call("startRecord", "{\"maxDuration\":60}");
        // "0:" is a success answer with empty text.
        assertEquals("0:", answers.last());
        assertEquals(file.toString(), Microphone.last.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void startRecordRejectsAShortLimitAndADeniedPermission() throws Exception {
        // A limit of 0 is rejected at once, with no permission request.
        call("startRecord", "{\"maxDuration\":0}");
        assertEquals("1:maxDuration less than 1", answers.last());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call("startRecord", "{\"maxDuration\":60}");
        // Permission is now denied, so the plug-in asks; refusing the request yields the failure
        // answer.
        Answers.answerPermission(host, false);
        assertEquals("1:no record audio permission", answers.last());
    }

    @Test
    public void listenerHearsProgressTimeAndAmplitudeUntilRemoved() throws Exception {
        call("startRecord", "{\"maxDuration\":60,\"hiddenUI\":true}");
        // Reaching the maximum duration is simulated by calling the info listener directly, with a
        // null recorder.
        Microphone.last.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        String all = String.join("\n", events.list);
        assertTrue(all, all.contains("{\"event\":10,\"data\":{\"duration\":0,\"maxDuration\":60}}"));
        assertTrue(all, all.contains("{\"event\":12,\"data\":{\"amplitude\":60}}"));
        assertTrue(all, all.contains("{\"event\":11,\"data\":{\"duration\":60}}"));
        // After removal, a full start and stop must add no events, so the count stays unchanged.
        plugin.removeListener(new JSONObject(), host, null);
        int heard = events.list.size();
        call("startRecord", "{\"maxDuration\":60,\"hiddenUI\":true}");
        call("stopRecord", "{}");
        assertEquals(heard, events.list.size());
    }

    @Test
    public void stopRecordRightAfterTheStartAnswersTheDurationAndReleasesTheRecorder() throws Exception {
        call("startRecord", "{\"maxDuration\":60,\"hiddenUI\":true}");
        call("stopRecord", "{}");
        // Nothing has written to the file here, so the microphone's stop throws; the plug-in must
        // still answer duration 0, send its final event and release the recorder.
        assertEquals("0:{\"duration\":0}", answers.last());
        assertTrue(events.last(), events.last().contains("{\"event\":13,\"data\":{\"duration\":0,\"isCanceled\":false}}"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
    }

    @Test
    public void aRecordingThatCannotStartReleasesTheRecorderAndFailsTheNativeCaller() throws Exception {
        Microphone.busy = true;
        List<File> files = new ArrayList<>();
        // The native path: a busy microphone makes start throw, so the recorder is released and
        // the consumer gets exactly one null.
        plugin.recordAudio(host, files::add);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
        assertEquals(Collections.singletonList(null), files);
    }

    @Test
    public void dialogDoneKeepsTheFileAndCancelDeletesIt() throws Exception {
        call("startRecord", "{\"maxDuration\":60}");
        // Done closes the dialog and keeps the file; cancel deletes it, and the last event's
        // isCanceled tells the two apart.
        click(R.id.btn_done);
        assertFalse(dialog().isShowing());
        assertTrue(file.exists());
        assertTrue(events.last(), events.last().contains("\"isCanceled\":false"));
        call("startRecord", "{\"maxDuration\":60}");
        click(R.id.btn_cancel);
        assertFalse(file.exists());
        assertTrue(events.last(), events.last().contains("\"isCanceled\":true"));
    }

    @Test
    public void playerPlaysPausesResumesAndStopsTheRecordFile() throws Exception {
        call("play", "{}");
        // Before any file exists, play fails with "audio not exist".
        assertEquals("1:audio not exist", answers.last());
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A 5000 ms source, which the duration method answers as 5; after stop the answer is -1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        for (String method : new String[]{"play", "duration", "pause", "resume", "stop", "duration"}) {
            call(method, "{}");
        }
        assertEquals(List.of("1:audio not exist", "0:", "0:{\"duration\":5}", "0:", "0:", "0:", "0:{\"duration\":-1}"),
                answers.list);
    }

    @Test
    public void playWorksAgainAfterAFileThatFailedToPrepare() throws Exception {
        Files.write(file.toPath(), new byte[0]);
        DataSource source = DataSource.toDataSource(file.toString());
        // A source with duration 0 fails to prepare with the Decoder shadow, giving "1:play
        // failed"; the same path with 5000 ms must then play, so a failure must not leave the
        // player stuck.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(0, 0));
        call("play", "{}");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        call("play", "{}");
        assertEquals(List.of("1:play failed", "0:"), answers.list);
    }

    @Test
    public void readAnswersTheFileAsBase64() throws Exception {
        // Before the file exists read answers "0:" with empty text; "hello" then answers as
        // "aGVsbG8=".
        call("read", "{}");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        call("read", "{}");
        assertEquals(List.of("0:", "0:aGVsbG8="), answers.list);
    }

    @Test
    public void removeDeletesTheFile() throws Exception {
        Files.write(file.toPath(), new byte[]{1});
        call("remove", "{}");
        // The second remove finds no file and fails.
        call("remove", "{}");
        assertEquals(List.of("0:", "1:audio not exist"), answers.list);
        assertFalse(file.exists());
    }

    @Test
    public void uploadPostsTheFileAndReportsTheReply() throws Exception {
        Files.write(file.toPath(), "sound".getBytes(StandardCharsets.UTF_8));
        List<String> received = new ArrayList<>();
        // Port 0 picks a free local port; the handler keeps each request body and replies "stored"
        // with status 200.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            call("upload", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/up\"}");
            assertEquals("0:", answers.last());
            // The upload finishes off the test thread; this polls up to 200 times 50 ms, about 10
            // s, idling the main looper so posted events arrive, until event 21 appears.
            // String.valueOf covers a null last().
            for (int i = 0; i < 200 && !String.valueOf(events.last()).contains("\"event\":21"); i++) {
                Thread.sleep(50);
                Answers.idle();
            }
        } finally {
            server.stop(0);
        }
        // The request must carry a multipart part named "file" holding the file's bytes.
        assertTrue(received.get(0), received.get(0).contains("name=\"file\"") && received.get(0).contains("sound"));
        assertTrue(String.join("\n", events.list).contains("\"event\":20"));
        assertEquals("0:{\"event\":21,\"data\":{\"success\":true,\"message\":\"\",\"response\":\"stored\"}}", events.last());
        // A non-http url is rejected as invalid.
        call("upload", "{\"url\":\"ftp://127.0.0.1/up\"}");
        assertEquals("1:invalid url", answers.last());
    }

    @Test
    public void recordAudioHandsTheFileToTheNativeCallerOrNull() throws Exception {
        List<File> files = new ArrayList<>();
        plugin.recordAudio(host, files::add);
        // Native recording uses an 1800 s limit, read from the recorder in milliseconds.
        assertEquals(1800, Microphone.last.getMaxDuration() / 1000);
        click(R.id.btn_done);
        plugin.recordAudio(host, files::add);
        click(R.id.btn_cancel);
        // Done hands the record file to the consumer; cancel hands it null.
        assertEquals(file, files.get(0));
        assertNull(files.get(1));
    }
}
