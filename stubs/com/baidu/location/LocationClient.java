// Stand-in for Baidu's location SDK (not served): the members the location plug-in calls.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes from Android's LocationManager (GPS, else the network provider) and reports them
 * to the registered listeners as BDLocation.
 */
public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener updates;

    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("the privacy agreement has not been accepted");
        }
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Reports the last known fix, or a failed one; in auto-notify mode it then reports each new
     * location until stop. Without a location permission it reports the diagnostic (type 4) and
     * a TypeCriteriaException location, as the SDK does.
     */
    public void start() {
        stop();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocDiagnosticMessage(BDLocation.TypeCriteriaException, 4,
                        "no location permission was given: ask the user to allow location for the app");
            }
            deliver(new BDLocation(BDLocation.TypeCriteriaException, option.coorType, null));
            return;
        }
        String provider = option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Location last = locationManager.getLastKnownLocation(provider);
        if (option.autoNotify) {
            updates = this::report;
            locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
            if (last != null) {
                report(last);
            }
        } else {
            report(last);
        }
    }

    public void stop() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    private void report(Location location) {
        int type = BDLocation.TypeNone;
        if (location != null) {
            type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        }
        deliver(new BDLocation(type, option.coorType, location));
    }

    private void deliver(BDLocation bdLocation) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
