/*
 * Tests the location plug-in against Robolectric's location manager. Each host gets coarse and
 * fine location permission, and every simulated fix has longitude 116.4 and altitude 44, so only
 * latitude and provider vary. move sets a fix and idles the main looper so queued updates reach
 * the plug-in. answer parses the JSON after the code prefix.
 */
package com.lt.plugin.bdmaploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PBdMapLocTest {

    private final PBdMapLoc plugin = new PBdMapLoc();
    private final Answers answers = new Answers();
    private PluginHost host;
    private ShadowLocationManager device;

    @Before
    public void setUp() {
        host = Answers.host(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        device = shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
    }

    private void move(double latitude) {
        device.simulateLocation(fix(latitude));
        Answers.idle();
    }

    private static Location fix(double latitude) {
        return fix(LocationManager.GPS_PROVIDER, latitude);
    }

    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(116.4);
        location.setAltitude(44);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private JSONObject answer(int index) throws Exception {
        // substring(2) drops a one-digit code and its colon, e.g. "0:{...}" becomes "{...}".
        return new JSONObject(answers.list.get(index).substring(2));
    }

    @Test
    public void getCurrentPositionAnswersOnceWithTheDeviceFix() throws Exception {
        // The fix exists before the call, so the answer comes from it; the later move to 40.1 must
        // not add a second answer.
        device.simulateLocation(fix(39.9));
        plugin.getCurrentPosition(new JSONObject("{\"coorType\":\"BD09ll\"}"), host, answers);
        move(40.1);
        assertEquals(1, answers.list.size());
        JSONObject position = answer(0);
        assertTrue(position.getBoolean("success"));
        assertEquals(39.9, position.getDouble("latitude"), 1e-9);
        assertEquals(116.4, position.getDouble("longitude"), 1e-9);
        assertEquals(44, position.getDouble("altitude"), 1e-9);
        assertEquals("BD09ll", position.getString("coorType"));
        // For a GPS fix the test expects locType 61 and the requested coorType echoed back.
        assertEquals(61, position.getInt("locType"));
        // With GPS disabled, the network fix at 22.5 is answered with locType 161.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.5));
        plugin.getCurrentPosition(new JSONObject(), host, answers);
        assertTrue(answer(1).getBoolean("success"));
        assertEquals(161, answer(1).getInt("locType"));
        assertEquals(22.5, answer(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void watchAnswersEachFixUntilStop() throws Exception {
        // With watch set, every fix is answered until stop; the fix after stop (32) must not be.
        plugin.getCurrentPosition(new JSONObject("{\"watch\":true}"), host, answers);
        move(30);
        move(31);
        plugin.stop(new JSONObject(), host, answers);
        move(32);
        assertEquals(2, answers.list.size());
        assertEquals(31, answer(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void noFixARefusedPermissionOrAnInvalidActivityAnswersFailure() throws Exception {
        // With no fix at all the answer fails with locType 0.
        plugin.getCurrentPosition(new JSONObject(), host, answers);
        assertEquals(false, answer(0).getBoolean("success"));
        assertEquals(0, answer(0).getInt("locType"));
        device.simulateLocation(fix(39.9));
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        plugin.getCurrentPosition(new JSONObject(), host, answers);
        // A refused permission request gives locType 62, a diagnostic with code 62 and type 4, and
        // no latitude.
        Answers.answerPermission(host, false);
        JSONObject refused = answer(1);
        assertEquals(false, refused.getBoolean("success"));
        assertEquals(62, refused.getInt("locType"));
        assertEquals(62, refused.getJSONObject("diagnostic").getInt("code"));
        assertEquals(4, refused.getJSONObject("diagnostic").getInt("type"));
        assertTrue(refused.isNull("latitude"));
        // A destroyed activity gets the bare answer {"success": false}, exactly as written here.
        PluginHost gone = Robolectric.buildActivity(PluginHost.class).setup().destroy().get();
        plugin.getCurrentPosition(new JSONObject(), gone, answers);
        assertEquals("0:{\"success\": false}", answers.last());
    }
}
