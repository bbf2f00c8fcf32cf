// Stand-in for Baidu's location SDK (not served): the members the location plug-in calls.
package com.baidu.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

/**
 * A fix taken from the device. Address, POI and description fields come from Baidu's servers in
 * the real SDK; here they stay empty.
 */
public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String coorType;
    private final Location location;

    /** location is null for a failed fix (TypeNone, TypeCriteriaException). */
    public BDLocation(int locType, String coorType, Location location) {
        this.locType = locType;
        this.coorType = coorType;
        this.location = location;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "gps location";
            case TypeNetWorkLocation:
                return "network location";
            case TypeOffLineLocation:
                return "offline location";
            case TypeCriteriaException:
                return "no location criteria: the location permission was not given";
            default:
                return "no location";
        }
    }

    public String getCoorType() {
        return coorType;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public double getAltitude() {
        return location == null ? 0 : location.getAltitude();
    }

    public String getAdCode() {
        return "";
    }

    public String getStreetNumber() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getCountryCode() {
        return "";
    }

    public List<Poi> getPoiList() {
        return Collections.emptyList();
    }

    public String getLocationDescribe() {
        return "";
    }

    public String getLocationID() {
        return "";
    }
}
