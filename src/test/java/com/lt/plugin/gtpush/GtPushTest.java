/*
 * Drives the push plugin through reflection with JSON arguments and records each answer in a
 * shared Answers object, which the assertions compare as code:value strings. A PushIntentService
 * instance built by Robolectric feeds the plugin client ids, transparent messages and notification
 * events, and the tests call its callbacks directly. setUp clears the client id held in both the
 * PushManager singleton and the static PushIntentService.clientId, so each test starts with no
 * known id. start() must run before any call that is expected to answer. Checks that follow posted
 * work idle the main looper first.
 */
package com.lt.plugin.gtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;
import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;
import com.lt.plugin.drawable.PluginActivity;
import com.lt.plugin.drawable.PluginCallback;
import com.lt.plugin.drawable.PluginHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GtPushTest {

    /**
     * JUnit builds a new test object for each test, so this plugin and this answer recorder never
     * carry over from one test to the next.
     */
    private final GtPush plugin = new GtPush();
    private final Answers answers = new Answers();
    private PluginHost host;
    private PushIntentService service;

    @Before
    public void setUp() {
        // The SDK singleton's private clientId is blanked by reflection, and the static copy on
        // the next line is nulled, so an id from an earlier test cannot answer getClientid.
        ReflectionHelpers.setField(PushManager.getInstance(), "clientId", "");
        PushIntentService.clientId = null;
        host = Answers.host();
        // The service is created but never started; the tests invoke its callbacks themselves,
        // with the host as the context.
        service = Robolectric.buildService(PushIntentService.class).create().get();
    }

    /**
     * Initialises the plugin with the host and then registers it with PluginHelper as the push
     * plugin, so service callbacks reach it.
     */
    private void start() {
        plugin.init(host);
        PluginHelper.setPushPlugin(plugin);
    }

    /**
     * Looks up the public method with the (JSONObject, PluginActivity, PluginCallback) signature,
     * so a misspelt name fails with NoSuchMethodException instead of being skipped. The host
     * serves as the activity and answers serves as the callback.
     */
    private void call(String method, String json) throws Exception {
        GtPush.class.getMethod(method, JSONObject.class, PluginActivity.class, PluginCallback.class)
                .invoke(plugin, new JSONObject(json), host, answers);
    }

    /**
     * Wraps the text as a UTF-8 transparent message with id m1, which is why listener answers for
     * sent payloads carry messageId m1.
     */
    private void send(String payload) {
        service.onReceiveMessageData(host, new GTTransmitMessage("m1", payload.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void beforeInitNoCallAnswers() throws Exception {
        // Each method gets one JSON carrying both an alias and tags, and none of them has had
        // start() run first, so none may answer even after the looper idles.
        for (String method : new String[]{"bindAlias", "getClientid", "isPushTurnedOn", "setTag", "setBadge"}) {
            call(method, "{\"alias\":\"a\",\"tags\":[\"t\"]}");
        }
        Answers.idle();
        assertTrue(answers.list.isEmpty());
    }

    @Test
    public void bindAndUnbindAliasAnswerTheSdk() throws Exception {
        start();
        call("bindAlias", "{\"alias\":\"user1\"}");
        call("unBindAlias", "{\"alias\":\"user1\",\"isSelf\":false}");
        call("unBindAlias", "{\"alias\":\"user1\"}");
        // The first unBindAlias passes isSelf false and answers true like the bind. The second
        // omits isSelf and answers false.
        assertEquals(List.of("0:true", "0:true", "0:false"), answers.list);
    }

    @Test
    public void getClientidAnswersTheSdkIdOrWaitsForTheReceivedOne() throws Exception {
        start();
        call("getClientid", "{}");
        Answers.idle();
        // When the SDK already has an id, that id is the answer once the looper idles.
        assertEquals("0:" + PushManager.getInstance().getClientid(host), answers.last());
        ReflectionHelpers.setField(PushManager.getInstance(), "clientId", "");
        call("getClientid", "{}");
        Answers.idle();
        // After the id is blanked again, the second call is still pending: the list holds only the
        // first answer.
        assertEquals(1, answers.list.size());
        // Delivering the id through the service callback releases the waiting call. One second of
        // main-looper time lets its answer run, and the answer is 0:cid-1.
        service.onReceiveClientId(host, "cid-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:cid-1", answers.last());
    }

    @Test
    public void pushTurnsOffAndOn() throws Exception {
        start();
        call("isPushTurnedOn", "{}");
        call("turnOffPush", "{}");
        call("isPushTurnedOn", "{}");
        call("turnOnPush", "{}");
        call("isPushTurnedOn", "{}");
        // Only the three isPushTurnedOn calls appear in the list, so turnOffPush and turnOnPush
        // add no answers of their own.
        assertEquals(List.of("0:true", "0:false", "0:true"), answers.list);
    }

    @Test
    public void setTagNeedsEveryTagValidAndSilentTimeAnswersTheSdk() throws Exception {
        start();
        // A tag list answers true only if every tag passes. Chinese characters pass, one tag
        // containing a space fails the whole call, and an empty list also answers false.
        call("setTag", "{\"tags\":[\"vip\",\"北京\"]}");
        call("setTag", "{\"tags\":[\"vip\",\"not valid\"]}");
        call("setTag", "{\"tags\":[]}");
        // A silent time starting at hour 22 for 8 hours is accepted. The same call with beginHour
        // 25 answers false.
        call("setSilentTime", "{\"beginHour\":22,\"duration\":8}");
        call("setSilentTime", "{\"beginHour\":25,\"duration\":8}");
        assertEquals(List.of("0:true", "0:false", "0:false", "0:true", "0:false"), answers.list);
    }

    @Test
    public void setBadgeSetsTheManufacturersBadge() throws Exception {
        start();
        // Build.MANUFACTURER is a static field, so it is set by reflection here to send setBadge
        // down the oppo path; the badge count is then read back from the SDK.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "oppo");
        call("setBadge", "{\"badge\":3}");
        assertEquals("0:true", answers.last());
        assertEquals(3, PushManager.getInstance().getBadgeNum());
    }

    @Test
    public void messagesReachTheListener() throws Exception {
        start();
        // After setListener, a transparent message and an arrived notification each add one JSON
        // answer with messageId and payload. setListener itself adds nothing, since only those two
        // entries are expected.
        call("setListener", "{}");
        send("hello");
        service.onNotificationMessageArrived(host, new GTNotificationMessage("m2", "arrived"));
        assertEquals(List.of("0:{\"messageId\":\"m1\",\"payload\":\"hello\"}",
                "0:{\"messageId\":\"m2\",\"payload\":\"arrived\"}"), answers.list);
    }

    @Test
    public void payloadPlaysASoundNotifiesOrOpensTheUrl() throws Exception {
        start();
        // A payload naming a sound starts AudioPlayerService with the path, the message and the
        // click-to-remove flag as extras.
        send("{\"sound\":\"/sdcard/ding.mp3\",\"message\":\"ding\"}");
        Intent sound = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), sound.getComponent().getClassName());
        assertEquals("/sdcard/ding.mp3", sound.getStringExtra("k_MediaPath"));
        assertEquals("ding", sound.getStringExtra("k_Message"));
        assertTrue(sound.getBooleanExtra("k_ClickToRemoveNotification", false));

        // notify true posts a notification whose tap intent carries the url as its data.
        send("{\"notify\":true,\"title\":\"T\",\"content\":\"C\",\"url\":\"app://news\"}");
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("T", shadowOf(notification).getContentTitle());
        assertEquals("C", shadowOf(notification).getContentText());
        assertEquals("app://news", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // A payload holding only a url opens an activity, but only after posted work runs, hence
        // the one-second idle before the check.
        send("{\"url\":\"app://later\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("app://later", shadowOf(host.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickedNotificationOpensTheApp() {
        // start() is not called here, yet a clicked notification still starts PluginHost.
        service.onNotificationMessageClicked(host, new GTNotificationMessage("m3", ""));
        Intent opened = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(PluginHost.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void audioPlayerServicePlaysInTheForegroundAndStopsWhenDone() {
        // Registers a 100 ms media file with ShadowMediaPlayer, with no preparation delay, so the
        // fake player can play it and complete on looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ding.mp3"), new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent intent = new Intent(host, AudioPlayerService.class).putExtra("k_MediaPath", "/sdcard/ding.mp3")
                .putExtra("k_Message", "ding").putExtra("k_ClickToRemoveNotification", true);
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, intent)
                .create().startCommand(0, 1);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("ding", shadowOf(shown).getContentText());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf()); // playing
        // 200 ms of idle passes the 100 ms duration, so playback completes and the service stops
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
