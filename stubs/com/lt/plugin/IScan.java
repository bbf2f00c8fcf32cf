// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import com.lt.plugin.scan.ScanOptions;

public interface IScan {
    void handleScan(PluginHost host, ScanOptions options, ResultCallback<String> callback,
                    PairCallback<PluginHost, ResultCallback<String>> pairCallback);

    String decodeBitmap(Context context, Bitmap bitmap);
}
