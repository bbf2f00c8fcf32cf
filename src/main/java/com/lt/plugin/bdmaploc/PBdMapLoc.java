/*
 * Exposes the Baidu location SDK as plugin calls. getCurrentPosition checks the activity, asks for
 * coarse and fine location permission, and then replaces any existing client and listener with
 * fresh ones configured from the arguments before starting. Each fix arrives in LocationReceiver,
 * which turns it into a JSON result and sends it through the stored callback. Address and POI
 * details are added only on success, along with the latest diagnostic message. In one-shot mode
 * the receiver stops the client after the first result; in watch mode results keep coming until
 * stop is called. The client and receiver fields are shared across calls and replaced on each new
 * request.
 */
package com.lt.plugin.bdmaploc;

import android.Manifest;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.lt.plugin.drawable.IPlugin;
import com.lt.plugin.drawable.PluginActivity;
import com.lt.plugin.drawable.PluginCallback;
import com.lt.plugin.drawable.PluginHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百度定位
 */
public class PBdMapLoc implements IPlugin {

    // 定位客户端
    private LocationClient client = null;
    private LocationReceiver receiver = null;

    public synchronized void getCurrentPosition(JSONObject arg, final PluginActivity context, final PluginCallback callback) {
        // Watch mode decides three things: auto-notify, whether the receiver stops after one
        // result, and the flag passed to sendResult.
        final boolean watch = arg.optBoolean("watch", false);

        if (!PluginHelper.isActivityValid(context)) {
            // With an invalid activity, a failure result is sent at once and no permission is
            // requested.
            PluginHelper.sendResult(0, "{\"success\": false}", callback, watch);
            return;
        }

        // Privacy agreement is set before the client is created in the permission callback.
        LocationClient.setAgreePrivacy(true);
        context.requestPermission(new PluginActivity.PermissionCallback() {
            @Override
            public void onGranted(boolean isAllow) {
                // The previous session is stopped and its listener unregistered, so only the
                // newest callback receives results.
                if (client != null) {
                    client.stop();
                    if (receiver != null) {
                        client.unRegisterLocationListener(receiver);
                    }
                }
                // 声明LocationClient类
                try {
                    // If construction throws, the same failure JSON as for an invalid activity is
                    // sent.
                    client = new LocationClient(context.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginHelper.sendResult(0, "{\"success\": false}", callback, watch);
                    return;
                }
                // 设置监听函数
                receiver = new LocationReceiver();
                client.registerLocationListener(receiver);
                // The callback is attached before start(), so the first result already has
                // somewhere to go.
                receiver.setCallback(callback);

                // 对定位的配置
                LocationClientOption option = new LocationClientOption();

                String coorType = arg.optString("coorType");
                // Only these three coordinate types are accepted, case-insensitively. Anything
                // else, including a missing key (optString gives ""), keeps the SDK default.
                if ("BD09ll".equalsIgnoreCase(coorType) || "BD09".equalsIgnoreCase(coorType) || "WGS84".equalsIgnoreCase(coorType)) {
                    option.setCoorType(coorType);
                }

                if (watch) {
                    // Asks the SDK to keep delivering fixes instead of a single result.
                    option.setOpenAutoNotifyMode();
                }
                receiver.setWatch(watch);

                // These switches request the altitude, address, description and POI data that the
                // success branch reads.
                option.setOpenGps(true);
                option.setIsNeedAltitude(true);
                option.setIsNeedAddress(true);
                option.setIsNeedLocationDescribe(true);
                option.setIsNeedLocationPoiList(true);

                client.setLocOption(option);

                // 开始定位
                client.start();
            }
        }, R.string.plugin_bdmap_loc_perm_no, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public synchronized void stop(JSONObject arg, PluginActivity context, PluginCallback callback) {
        // This only stops the client. It neither unregisters the receiver nor answers the
        // callback; the next getCurrentPosition does the unregistering.
        stopLocation();
    }

    // 停止定位
    public void stopLocation() {
        // client stays null until a permission grant has created one.
        if (null != client) {
            client.stop();
        }
    }

    // 定位接口监听函数
    private class LocationReceiver extends BDAbstractLocationListener {

        /**
         * Holds the latest diagnostic message until the next location result, which attaches it
         * and then clears it.
         */
        private JSONObject diagnostic = null;
        private PluginCallback callback;
        private boolean watch;

        /**
         * 定位诊断信息
         */
        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, final String diagnosticMessage) {
            // Each message replaces the previous one, so only the last diagnostic before a fix is
            // reported.
            diagnostic = new JSONObject();
            try {
                diagnostic.put("code", locType);
                diagnostic.put("type", diagnosticType);
                diagnostic.put("description", diagnosticMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            boolean success = false;
            JSONObject result = new JSONObject();
            try {

                int locType = location.getLocType();

                // Only GPS, offline and network fixes count as success. Any other type sends just
                // the status fields.
                success = locType == BDLocation.TypeGpsLocation
                        || locType == BDLocation.TypeOffLineLocation
                        || locType == BDLocation.TypeNetWorkLocation;

                result.put("success", success);
                result.put("locType", locType);
                result.put("locTypeDescription", location.getLocTypeDescription());

                // With no diagnostic since the last result, putting null leaves the key out of the
                // JSON.
                result.put("diagnostic", diagnostic);
                if (success) {
                    result.put("coorType", location.getCoorType());
                    result.put("latitude", location.getLatitude());
                    result.put("longitude", location.getLongitude());
                    result.put("altitude", location.getAltitude());
                    result.put("adCode", location.getAdCode());
                    result.put("streetNumber", location.getStreetNumber());
                    result.put("street", location.getStreet());
                    result.put("district", location.getDistrict());
                    result.put("city", location.getCity());
                    result.put("cityCode", location.getCityCode());
                    result.put("province", location.getProvince());
                    result.put("country", location.getCountry());
                    result.put("countryCode", location.getCountryCode());
                    JSONArray poiArr = new JSONArray();
                    List<Poi> list = location.getPoiList();
                    // A null or empty POI list still yields an empty "poi" array.
                    if (null != list && list.size() > 0) {
                        for (Poi poi : list) {
                            JSONObject item = new JSONObject();
                            item.put("id", poi.getId());
                            item.put("name", poi.getName());
                            item.put("reliability", poi.getRank());
                            poiArr.put(item);
                        }
                    }
                    result.put("locationDescribe", location.getLocationDescribe());
                    result.put("poi", poiArr);

                    result.put("locationID", location.getLocationID());
                }
            } catch (Exception e) {
                // If building fails partway, the result still holds the fields added so far and is
                // sent anyway.
                e.printStackTrace();
            }
            // Sent for both successful and failed fixes.
            PluginHelper.sendResult(0, result.toString(), callback, watch);

            // Clearing here stops a stale diagnostic from being attached to the next fix in watch
            // mode.
            diagnostic = null;
            if (!watch) {
                // One-shot mode stops after the first result, whether or not it succeeded.
                client.stop();
            }
        }

        void setCallback(PluginCallback callback) {
            this.callback = callback;
        }

        void setWatch(boolean watch) {
            this.watch = watch;
        }
    }
}
