// Stand-in for Huawei's ScanKit (not served): the members the scan plug-in calls.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/** A decoded code; it travels in the scan activity's result as the "SCAN_RESULT" extra. */
public class HmsScan implements Parcelable {
    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel source) {
            return new HmsScan(source.readString());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
