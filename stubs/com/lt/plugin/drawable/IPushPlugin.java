// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.content.Context;

public interface IPushPlugin {
    void init(Context context);

    void dispatchEvent(String json);
}
