/*
 * Checks the statistics plugin by calling its methods through reflection with JSON and a
 * PluginHost, then reading what the SDK logged under the AppLog tag through ShadowLog. init needs
 * an appId, reaches the SDK once, fills in defaults, and can wait for the phone-state permission
 * answer first. Each event method is expected to answer 0: and to log its event name followed by a
 * JSON object of the values.
 */
package com.lt.plugin.ttstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;
import com.lt.plugin.ResponseCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTStatTest {

    private final TTStat plugin = new TTStat();
    private final Answers answers = new Answers();
    private PluginHost host;

    @Before
    public void setUp() {
        host = Answers.host();
    }

    private void call(String method, String json) throws Exception {
        // Plugin methods here take a PluginHost and a ResponseCallback, and answers is passed as
        // that callback.
        TTStat.class.getMethod(method, JSONObject.class, PluginHost.class, ResponseCallback.class)
                .invoke(plugin, new JSONObject(json), host, answers);
    }

    /** What the statistics SDK recorded. */
    private static List<String> recorded() {
        // Keeps only the message text of each AppLog entry, in the order ShadowLog recorded them.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initializeWithTheEmptyAppIdStaysUninitialised() throws Exception {
        // Calling initialize(host) without init leaves the plugin unusable: eventLogin answers
        // code 1 and nothing is logged.
        plugin.initialize(host);
        call("eventLogin", "{\"method\":\"wechat\"}");
        assertEquals(List.of("1:has not been initialized"), answers.list);
        assertTrue(recorded().isEmpty());
    }

    @Test
    public void initInitialisesOnceWithDefaults() throws Exception {
        // The first call lacks appId and fails. The second logs channel default and uriConfig=0
        // for vendor 5. The third answers success but logs nothing, so only one init reaches the
        // SDK.
        call("init", "{}");
        call("init", "{\"appId\":\"app1\",\"vendor\":5}");
        call("init", "{\"appId\":\"app2\",\"channel\":\"store\"}");
        assertEquals(List.of("1:missing appId", "0:", "0:"), answers.list);
        assertEquals(List.of("init appId=app1 channel=default uriConfig=0 play=true"), recorded());
    }

    @Test
    public void initAsksForThePhoneStateFirst() throws Exception {
        // With requestPermission true nothing is logged until the permission request is answered.
        // Even a denial lets init go ahead with the given channel and vendor 2, logged as
        // uriConfig=2.
        call("init", "{\"appId\":\"app1\",\"channel\":\"store\",\"vendor\":2,\"requestPermission\":true}");
        assertTrue(recorded().isEmpty());
        Answers.answerPermission(host, false);
        assertEquals(List.of("init appId=app1 channel=store uriConfig=2 play=true"), recorded());
    }

    @Test
    public void eachEventIsRecordedWithItsValues() throws Exception {
        call("init", "{\"appId\":\"app1\"}");
        // One JSON holds every field the events read, so each event can be checked for the value
        // it must include.
        String values = "{\"method\":\"wechat\",\"isSuccess\":true,\"contentType\":\"item\",\"contentName\":\"sword\","
                + "\"contentId\":\"1234\",\"contentNumber\":2,\"paymentChannel\":\"alipay\",\"currency\":\"CNY\","
                + "\"currencyAmount\":100,\"accountType\":\"phone\",\"isVirtualCurrency\":true,"
                + "\"virtualCurrency\":\"gem\",\"gameRoleId\":\"r1\",\"level\":\"60\",\"questId\":\"q1\","
                + "\"questType\":\"main\",\"questName\":\"cw\",\"questNo\":\"01\",\"description\":\"d\"}";
        // Each row gives the method to call, the event name it must log, and one value its JSON
        // must contain. For example, eventCheckOut must log check_out with "gem".
        String[][] events = {{"eventRegister", "register", "wechat"}, {"eventPurchase", "purchase", "alipay"},
                {"eventAccessAccount", "access_account", "phone"},
                {"eventAccessPaymentChannel", "access_payment_channel", "alipay"}, {"eventAddCart", "add_cart", "sword"},
                {"eventAddToFavorite", "add_to_favorite", "1234"}, {"eventCheckOut", "check_out", "gem"},
                {"eventCreateGameRole", "create_game_role", "r1"}, {"eventLogin", "login", "wechat"},
                {"eventUpdateLevel", "update_level", "60"}, {"eventQuest", "quest", "cw"},
                {"eventViewContent", "view_content", "sword"}};
        for (String[] event : events) {
            call(event[0], values);
            // recorded() rebuilds the list on every call, so its last entry is the line the call
            // just logged.
            String last = recorded().get(recorded().size() - 1);
            assertTrue(last, last.startsWith("event " + event[1] + " {") && last.contains("\"" + event[2] + "\""));
            assertEquals("0:", answers.last());
        }
    }

    @Test
    public void eventV3AndUserIdAreRecorded() throws Exception {
        call("init", "{\"appId\":\"app1\"}");
        call("eventV3", "{\"event\":\"custom\",\"params\":{\"k\":1}}");
        call("eventV3", "{\"event\":\"custom\"}");
        call("setUserUniqueID", "{\"uniqueId\":\"u1\"}");
        assertEquals(List.of("0:", "0:", "0:", "0:"), answers.list);
        // subList(1, …) skips the init line. The eventV3 call without params answers 0: but logs
        // nothing, so four answers go with two logged lines.
        assertEquals(List.of("event custom {\"k\":1}", "user u1"), recorded().subList(1, recorded().size()));
    }
}
