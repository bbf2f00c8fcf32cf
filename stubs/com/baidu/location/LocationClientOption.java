// Stand-in for Baidu's location SDK (not served): the members the location plug-in calls.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "WGS84";
    boolean autoNotify;
    boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Reports each new location until the client stops. */
    public void setOpenAutoNotifyMode() {
        autoNotify = true;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // Altitude always comes with a fix; address, description and POIs are the servers' part.
    public void setIsNeedAltitude(boolean need) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }
}
