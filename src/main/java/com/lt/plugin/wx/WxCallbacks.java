package com.lt.plugin.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lt.plugin.drawable.ResultCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands WeChat's answers to the callbacks that Wx registered, one pending callback a request kind.
 * It is the app's WeChat entry activity: the manifest names it <package>.wxapi.WXEntryActivity
 * and .wxapi.WXPayEntryActivity, WeChat starts it with the answer, and it shows nothing.
 */
public class WxCallbacks extends Activity implements IWXAPIEventHandler {

	// The app id registered last; WeChat answers for it.
	static String apiAppId;

	private static final Map<String, ResultCallback<Integer, String>> callbacks = new HashMap<>();

	static synchronized void register(String name, ResultCallback<Integer, String> callback) {
		callbacks.put(name, callback);
	}

	private static synchronized ResultCallback<Integer, String> take(String name) {
		return callbacks.remove(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	// Only the api registered for apiAppId can read the answer; without it the answer is dropped.
	private void handle(Intent intent) {
		IWXAPI api = Wx.getApi(null, apiAppId);
		if (api != null)
			api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Calls the answer's callback once with its errCode and the text the caller needs: the auth
	 * code for login, the action for a subscription, the extMsg of a mini program, else errStr.
	 */
	@Override
	public void onResp(BaseResp resp) {
		String name;
		String text = resp.errStr;
		switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				name = "cb_Share";
				break;
			case ConstantsAPI.COMMAND_SENDAUTH:
				name = "cb_Login";
				text = ((SendAuth.Resp) resp).code;
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				name = "cb_Pay";
				break;
			case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
				name = "cb_SubscribeMsg";
				text = ((SubscribeMessage.Resp) resp).action;
				break;
			case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
				name = "cb_LaunchMiniProgram";
				text = ((WXLaunchMiniProgram.Resp) resp).extMsg;
				break;
			case ConstantsAPI.COMMAND_OPEN_CUSTOMER_SERVICE_CHAT:
				name = "cb_OpenCustomerServiceChat";
				break;
			default:
				return;
		}
		ResultCallback<Integer, String> callback = take(name);
		if (callback != null)
			callback.onResult(resp.errCode, text);
	}
}
