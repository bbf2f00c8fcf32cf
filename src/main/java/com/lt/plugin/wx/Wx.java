/*
 * Wraps the WeChat OpenSDK for share, login, pay, subscribe message, mini program launch and
 * customer service chat. getApi keeps one IWXAPI per app id in a static cache and registers only
 * the requested one. Each action gets an api through it, builds the SDK request, stores the
 * callback in WxCallbacks under a key per action, then sends. Setup or install failures in
 * getInstalledApi toast a message and call back with code 100.
 */
package com.lt.plugin.wx;

import android.content.Context;
import android.text.TextUtils;

import com.lt.plugin.drawable.IWx;
import com.lt.plugin.drawable.PluginUtils;
import com.lt.plugin.drawable.ResultCallback;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class Wx implements IWx {

	/**
	 * Shared by all instances and keyed by app id.
	 */
	private static final Map<String, IWXAPI> apiCache = new HashMap<>(2);

	/**
	 * Set once from the first non-null context; for example, package a.b gives a.b.WX_PAY_RESP.
	 */
	static String wxPayRespAction;

	static IWXAPI getApi(Context context, String appId) {
		// Kept so the failure toast shows the id the caller passed, not the default.
		String requestedAppId = appId;
		// Empty or null ids fall back to the fixed default id.
		if (TextUtils.isEmpty( appId ))
			appId = "YOUR_WX_APP_ID";
		if (TextUtils.isEmpty( appId ))
			return null;

		// Without a context only the cache is read: nothing is registered, and an uncached id
		// yields null.
		if (context == null) {
			return apiCache.get(appId);
		}

		if (wxPayRespAction == null) {
			wxPayRespAction = context.getPackageName() + ".WX_PAY_RESP";
		}

		// Every cached api is unregistered before the requested one registers, so one app id is
		// active at a time.
		for (IWXAPI api : apiCache.values()) {
			api.unregisterApp();
		}
		IWXAPI api;
		if (apiCache.containsKey(appId)) {
			api = apiCache.get(appId);
		} else {
			api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
		}

		// Only a successful registration records apiAppId, which getAppId returns, and caches the
		// api.
		if (api != null && api.registerApp(appId)) {
			WxCallbacks.apiAppId = appId;
			apiCache.put(appId, api);
			return api;
		}
		PluginUtils.toast(context, "微信 " + requestedAppId +  " 注册失败");
		return null;
	}

	@Override
	public String getAppId() {
		return WxCallbacks.apiAppId;
	}

	/**
	 * Both checks toast the message and, when a callback is given, report code 100 with it.
	 */
	private IWXAPI getInstalledApi(Context context, String appId, ResultCallback<Integer, String> callback) {
		IWXAPI api = getApi(context, appId);
		if (api == null) {
			String msg = context.getString(Strings.p_wx_no_config);
			PluginUtils.toast(context, msg);
			if (callback != null)
				callback.onResult(100, msg);
			return null;
		}

		if (!api.isWXAppInstalled()) {
			String msg = context.getString(Strings.p_wx_not_install);
			PluginUtils.toast(context, msg);
			if (callback != null)
				callback.onResult(100, msg);
			return null;
		}
		return api;
	}

	@Override
	public boolean isInstalled(Context context) {
		IWXAPI api = getApi(context, null);
		return api != null && api.isWXAppInstalled();
	}

	@Override
	public void share(ShareParams sp, Context context, ResultCallback<Integer, String> callback) {
		// Goes through getApi, so there is no install check, and a null api returns without
		// calling back.
		IWXAPI api = getApi(context, null);
		if (api != null) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The millisecond timestamp keeps transactions distinct between calls.
			req.transaction = "ltapp" + System.currentTimeMillis();
			req.scene = sp.toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			WXMediaMessage.IMediaObject wxMedia = null;
			Object medium = sp.media;
			if (medium instanceof ShareParams.TextMedia) {
				WXTextObject obj = new WXTextObject();
				obj.text = ((ShareParams.TextMedia) medium).text;
				wxMedia = obj;
			} else if (medium instanceof ShareParams.WebpageMedia) {
				WXWebpageObject obj = new WXWebpageObject();
				obj.webpageUrl = ((ShareParams.WebpageMedia) medium).webpageUrl;
				wxMedia = obj;
			} else if (medium instanceof ShareParams.ImageMedia) {
				WXImageObject obj = new WXImageObject();
				obj.imageData = ((ShareParams.ImageMedia) medium).imageData;
				wxMedia = obj;
			} else if (medium instanceof ShareParams.MusicMedia) {
				ShareParams.MusicMedia musicMedia = (ShareParams.MusicMedia) medium;
				WXMusicObject obj = new WXMusicObject();
				// The low-band urls reuse the normal ones, since ShareParams carries a single url
				// each.
				obj.musicDataUrl = obj.musicLowBandDataUrl = musicMedia.musicDataUrl;
				obj.musicUrl = obj.musicLowBandUrl = musicMedia.musicUrl;
				obj.songAlbumUrl = musicMedia.albumUrl;
				obj.songLyric = musicMedia.lyric;
				wxMedia = obj;
			} else if (medium instanceof ShareParams.VideoMedia) {
				WXVideoObject obj = new WXVideoObject();
				obj.videoUrl = obj.videoLowBandUrl = ((ShareParams.VideoMedia) medium).videoUrl;
				wxMedia = obj;
			}
			else if (medium instanceof ShareParams.MiniProgramMedia) {
				ShareParams.MiniProgramMedia miniProgramMedia = (ShareParams.MiniProgramMedia) medium;
				WXMiniProgramObject obj = new WXMiniProgramObject();
				obj.webpageUrl = miniProgramMedia.webpageUrl;
				obj.miniprogramType = miniProgramMedia.miniprogramType; // 正式版:0，测试版:1，体验版:2
				obj.userName = miniProgramMedia.userName;     // 小程序原始id
				obj.path = miniProgramMedia.path;            //小程序页面路径
				obj.withShareTicket = miniProgramMedia.withShareTicket;
				wxMedia = obj;

				// Overrides the toTimeline choice made above.
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else
				return;
			WXMediaMessage mediaMessage = new WXMediaMessage(wxMedia);
			req.message = mediaMessage;
			mediaMessage.title = sp.title;
			mediaMessage.description = sp.description;
			if (sp.thumbnail != null)
				mediaMessage.setThumbImage(sp.thumbnail);

			// Registered only after the media is resolved, so unsupported media leaves no callback
			// behind; a failed sendReq only toasts.
			WxCallbacks.register( "cb_Share", callback );
			if (!api.sendReq(req)) {
				PluginUtils.toast(context, Strings.p_wx_send_failed);
			}
		}
	}

	@Override
	public void login(Context context, ResultCallback<Integer, String> callback) {
		IWXAPI api = getInstalledApi(context, null, callback);
		if (api == null)
			return;
		SendAuth.Req req = new SendAuth.Req();
		// Requests the user info scope; state is the current time in milliseconds.
		req.scope = "snsapi_userinfo";
		req.state = String.valueOf(System.currentTimeMillis());

		WxCallbacks.register( "cb_Login", callback );
		if (!api.sendReq(req)) {
			PluginUtils.toast(context, Strings.p_wx_send_failed);
		}
	}

	@Override
	public void pay(PayParams params, Context context, ResultCallback<Integer, String> callback) {
		// Passes the payment's own app id, so paying can switch registration away from the default
		// id.
		IWXAPI api = getInstalledApi(context, params.appId, callback);
		if (api == null)
			return;
		PayReq req = new PayReq();
		req.appId = params.appId;
		req.partnerId = params.partnerId;
		req.prepayId = params.prepayId;
		req.nonceStr = params.nonceStr;
		req.timeStamp = params.timeStamp;
		req.packageValue = params.packageValue;
		req.sign = params.sign;
		// Tags the request as a payment.
		req.extData = "wxPay";

		WxCallbacks.register( "cb_Pay", callback );
		if (!api.sendReq(req)) {
			PluginUtils.toast(context, Strings.p_wx_send_failed);
		}
	}

	@Override
	public void subscribeMessage(SubscribeParams params, Context context, ResultCallback<Integer, String> callback) {
		IWXAPI api = getInstalledApi(context, null, callback);
		if (api == null)
			return;

		SubscribeMessage.Req req = new SubscribeMessage.Req();
		req.templateID = params.templateId; // 模板Id
		req.scene = params.scene;
		req.reserved = "";

		WxCallbacks.register( "cb_SubscribeMsg", callback );
		if (!api.sendReq(req)) {
			PluginUtils.toast(context, Strings.p_wx_send_failed);
		}
	}

	@Override
	public void launchMiniProgram(LaunchParams params, Context context, ResultCallback<Integer, String> callback) {
		IWXAPI api = getInstalledApi(context, null, callback);
		if (api == null)
			return;

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = params.userName;  //填小程序原始id
		req.path = params.path;                  //拉起小程序页面的可带参路径
			int miniprogramType = params.miniprogramType;
			// Out-of-range types fall back to 0: 5 or -1 become 0, while 2 stays 2.
			req.miniprogramType = (miniprogramType < 0 || miniprogramType > 2 ? 0 : miniprogramType);

		WxCallbacks.register( "cb_LaunchMiniProgram", callback );
		if (!api.sendReq(req)) {
			PluginUtils.toast(context, Strings.p_wx_send_failed);
		}
	}

	@Override
	public void openCustomerServiceChat(CustomerServiceParams params, Context context, ResultCallback<Integer, String> callback) {
		IWXAPI api = getInstalledApi(context, null, callback);
		if (api == null)
			return;

		WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
		req.corpId = params.corpId; // 企业ID
		req.url = params.url; // 客服URL

		WxCallbacks.register( "cb_OpenCustomerServiceChat", callback );
		if (!api.sendReq(req)) {
			PluginUtils.toast(context, Strings.p_wx_send_failed);
		}
	}
}
