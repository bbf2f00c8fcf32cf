// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.content.Context;

import com.lt.plugin.wx.CustomerServiceParams;
import com.lt.plugin.wx.LaunchParams;
import com.lt.plugin.wx.PayParams;
import com.lt.plugin.wx.ShareParams;
import com.lt.plugin.wx.SubscribeParams;

public interface IWx {
    String getAppId();

    boolean isInstalled(Context context);

    void share(ShareParams params, Context context, ResultCallback<Integer, String> callback);

    void login(Context context, ResultCallback<Integer, String> callback);

    void pay(PayParams params, Context context, ResultCallback<Integer, String> callback);

    void subscribeMessage(SubscribeParams params, Context context, ResultCallback<Integer, String> callback);

    void launchMiniProgram(LaunchParams params, Context context, ResultCallback<Integer, String> callback);

    void openCustomerServiceChat(CustomerServiceParams params, Context context, ResultCallback<Integer, String> callback);
}
