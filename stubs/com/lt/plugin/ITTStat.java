// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

import android.content.Context;

public interface ITTStat {
    /** Called by the host at start-up. */
    void initialize(Context context);
}
