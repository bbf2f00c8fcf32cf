/*
 * Runs the plug-ins as a page would, with no device: it grants every permission the manifest
 * requests, gives the location manager one GPS fix, builds a resumed PluginHost and registers the
 * plug-ins under their simple class names. Each line of the calls file is split into plug-in,
 * method and JSON. call finds the public method by name, builds one argument per parameter type,
 * invokes it and drains the main looper. It then prints the recorded callbacks, then the return
 * value, then the newest toast, all under one label.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.lt.plugin.ITTStat;
import com.lt.plugin.PluginHost;
import com.lt.plugin.audiorecorder.AudioRecorder;
import com.lt.plugin.bdmaploc.PBdMapLoc;
import com.lt.plugin.drawable.IPushPlugin;
import com.lt.plugin.drawable.PluginHelper;
import com.lt.plugin.gtpush.GtPush;
import com.lt.plugin.notification.PNotification;
import com.lt.plugin.scan.Scan;
import com.lt.plugin.ttstat.TTStat;
import com.lt.plugin.wx.Wx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the host under Robolectric. It starts a PluginHost, creates the plug-ins as the
 * host does at start-up, then calls plug-in methods by name with JSON, one call a line of the file
 * named by -Dcalls ("PluginClass method json"), and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device: the user allows what the app asks for, and the location has a fix
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        // The fix is already known when a location plug-in first asks, so it can answer at once
        // instead of waiting for an update.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setAltitude(44);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // setup() takes the activity through create, start and resume, so plug-ins get a host that
        // is ready to show UI and request permissions.
        PluginHost host = Robolectric.buildActivity(PluginHost.class).setup().get();

        // Keyed by simple class name, so the first word of a call line must match it exactly, for
        // example "Wx" or "TTStat"; two plug-ins with the same simple name would leave only the
        // later one.
        Map<String, Object> plugins = new LinkedHashMap<>();
        for (Object plugin : new Object[]{new AudioRecorder(), new PNotification(), new PBdMapLoc(),
                new GtPush(), new Wx(), new Scan(), new TTStat()}) {
            plugins.put(plugin.getClass().getSimpleName(), plugin);
            if (plugin instanceof ITTStat) {
                ((ITTStat) plugin).initialize(host);
            }
            // A push plug-in is both initialised and registered with PluginHelper; if several
            // implemented IPushPlugin, the last one in the array would stay registered.
            if (plugin instanceof IPushPlugin) {
                ((IPushPlugin) plugin).init(host);
                PluginHelper.setPushPlugin((IPushPlugin) plugin);
            }
        }

        // Without -Dcalls the path is example/calls.txt, resolved against the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // The limit of three keeps spaces inside the JSON, e.g. "Wx login {\"a\": 1}" splits
            // into "Wx", "login" and "{\"a\": 1}".
            String[] parts = line.trim().split("\\s+", 3);
            // An empty line splits to a single empty string, so it is skipped here together with
            // lines starting with "#".
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            // An unknown plug-in name gives null here, which call reports as having no such
            // method; a line without JSON gets "{}".
            call(host, plugins.get(parts[0]), parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
        }
    }

    private static void call(PluginHost host, Object plugin, String name, String methodName, String json)
            throws Exception {
        String label = name + "." + methodName + " -> ";
        Method method = null;
        // getMethods lists only public methods, inherited ones included; with overloads the last
        // match in that list wins, and Object's own methods are excluded.
        for (Method m : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getDeclaringClass() != Object.class) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println(label + "no such plug-in method");
            return;
        }
        List<String> answers = new ArrayList<>();
        Object[] args = new Object[method.getParameterCount()];
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Malformed JSON throws here and ends the whole run, since exceptions are not caught.
            if (types[i] == JSONObject.class) {
                args[i] = new JSONObject(json);
            } else if (types[i].isInstance(host)) {
                args[i] = host;
            } else if (types[i].isInterface()) {
                // Each call on the proxy is recorded as its arguments, e.g. callback(0, "ok",
                // false) becomes "[0, ok, false]"; equals and hashCode go to the answers list, and
                // toString gives "callback".
                args[i] = Proxy.newProxyInstance(HostExample.class.getClassLoader(), new Class<?>[]{types[i]},
                        (proxy, m, a) -> {
                            if (m.getDeclaringClass() == Object.class) {
                                return m.getName().equals("toString") ? "callback" : m.invoke(answers, a);
                            }
                            answers.add(Arrays.toString(a));
                            return null;
                        });
            } else {
                // Any other parameter type, such as a params class with public fields, is filled
                // by Gson from the same JSON.
                args[i] = new Gson().fromJson(json, types[i]);
            }
        }
        // The count taken before the call means only toasts shown by this call are reported.
        int toasts = ShadowToast.shownToastCount();
        // An exception inside the plug-in comes back wrapped in InvocationTargetException and
        // stops the run.
        Object returned = method.invoke(plugin, args);
        // what the call left for the main thread, and for a few seconds more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The return value is listed after the callbacks the call produced; a null result prints
        // as "returned null".
        if (method.getReturnType() != void.class) {
            answers.add("returned " + returned);
        }
        if (answers.isEmpty()) {
            System.out.println(label + "no answer");
        }
        for (String answer : answers) {
            System.out.println(label + answer);
        }
        // Only the latest toast's text is printed, even if the call showed several.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println(label + "toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
