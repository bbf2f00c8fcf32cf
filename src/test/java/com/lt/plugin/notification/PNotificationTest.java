/*
 * Calls the notification plugin's methods through reflection with JSON arguments against a
 * Robolectric host, then inspects the shadow NotificationManager and AlarmManager to see what was
 * posted or scheduled. Answers are recorded as code:message strings, with 0 for success and 1 for
 * a rejected call. Interval notifications are not posted at once: the test takes the PendingIntent
 * saved with the alarm and hands its broadcast to NotifyReceiver to post it.
 */
package com.lt.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;
import com.lt.plugin.drawable.PluginActivity;
import com.lt.plugin.drawable.PluginCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PNotificationTest {

    private final PNotification plugin = new PNotification();
    private final Answers answers = new Answers();
    private PluginHost host;
    private NotificationManager manager;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        host = Answers.host();
        manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
    }

    private void call(String method, String json) throws Exception {
        PNotification.class.getMethod(method, JSONObject.class, PluginActivity.class, PluginCallback.class)
                .invoke(plugin, new JSONObject(json), host, answers);
    }

    /**
     * A shadowed PendingIntent keeps the Intent it was built from, which lets a test read the tap
     * target without tapping.
     */
    private Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notifyPostsAtOnceOpeningTheUrlOutsideOrInsideTheApp() throws Exception {
        call("notify", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"https://example.org/a\"}");
        Notification outside = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("T", shadowOf(outside).getContentTitle());
        assertEquals("C", shadowOf(outside).getContentText());
        // The small icon is checked through its resource entry name, so the assertion does not
        // depend on the generated id.
        assertEquals("ic_notify", host.getResources().getResourceEntryName(outside.getSmallIcon().getResId()));
        assertEquals(Intent.ACTION_VIEW, tapIntent(outside).getAction());
        assertEquals("https://example.org/a", tapIntent(outside).getDataString());
        // Clearing the first notification lets get(0) below return the second one.
        manager.cancelAll();
        // With openUrlInApp set, the tap goes to PluginHost with the url as its data, instead of
        // to an ACTION_VIEW intent.
        call("notify", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"app://page\",\"openUrlInApp\":true}");
        Intent inside = tapIntent(shadowOf(manager).getAllNotifications().get(0));
        assertEquals(PluginHost.class.getName(), inside.getComponent().getClassName());
        assertEquals("app://page", inside.getDataString());
        // Each successful notify answers code 0 with a null value.
        assertEquals(List.of("0:null", "0:null"), answers.list);
    }

    @Test
    public void notifyRejectsMissingTextAndDisabledNotifications() throws Exception {
        // Title and content are both required. Each missing one answers code 1 with its own
        // message, and nothing is posted.
        call("notify", "{\"content\":\"C\"}");
        call("notify", "{\"title\":\"T\"}");
        // Once notifications are disabled, notify fails with code 1 and requestAuth answers false
        // instead of the true seen in the last test.
        shadowOf(manager).setNotificationsEnabled(false);
        call("notify", "{\"title\":\"T\",\"content\":\"C\"}");
        call("requestAuth", "{}");
        assertEquals(List.of("1:missing param title", "1:missing param content", "1:notification not enabled",
                "0:false"), answers.list);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void notifyWithIntervalReplacesThePendingScheduleAndItsBroadcastPostsIt() throws Exception {
        // A 600-second schedule is made first and then replaced by a 30-second one. Both calls
        // answer, but only one alarm remains and nothing is posted yet.
        call("notify", "{\"title\":\"Old plan\",\"content\":\"C\",\"interval\":600}");
        long before = System.currentTimeMillis();
        call("notify", "{\"title\":\"New plan\",\"content\":\"C\",\"interval\":30}");
        assertEquals(List.of("0:null", "0:null"), answers.list);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time must fall 30 s after some moment within the second call. For example,
        // with before = T and the check at T+5 ms, it must lie between T+30000 and T+30005.
        assertTrue(alarm.getTriggerAtMs() >= before + 30000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30000);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // Calling onReceive with the alarm's saved broadcast acts as the alarm firing. The
        // notification it posts carries the newer title and the ic_notify icon.
        new NotifyReceiver().onReceive(host, broadcast);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New plan", shadowOf(posted).getContentTitle());
        assertEquals("ic_notify", host.getResources().getResourceEntryName(posted.getSmallIcon().getResId()));
    }

    @Test
    public void cancelAllCancelsThePendingAlarm() throws Exception {
        call("notify", "{\"title\":\"T\",\"content\":\"C\",\"interval\":30}");
        call("cancelAll", "{}");
        // After cancelAll, no scheduled alarm remains from the earlier interval notify.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void setBadgeOnXiaomiPostsTheBadgeNotificationAndZeroCancelsIt() throws Exception {
        // On Xiaomi the badge is shown as a notification whose text is pn_notify formatted with
        // the count. A badge of 0 removes that notification.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        call("setBadge", "{\"badge\":5}");
        Notification badge = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(host.getString(Strings.pn_notify, 5), shadowOf(badge).getContentText());
        call("setBadge", "{\"badge\":0}");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void getBadgeAndRequestAuthAnswer() throws Exception {
        call("getBadge", "{}");
        call("requestAuth", "{}");
        // With nothing set and notifications enabled, getBadge answers 0 and requestAuth answers
        // true.
        assertEquals(List.of("0:0", "0:true"), answers.list);
    }
}
