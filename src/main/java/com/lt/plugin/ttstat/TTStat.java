/*
 * Wraps an analytics SDK (AppLog and GameReportHelper) for the plugin host. It initializes the SDK
 * once, either from app resources or from JSON sent by the page, and then forwards page events to
 * the SDK. initWithConfig is the single path to initialization: it may first ask for phone-state
 * permission and re-enter itself, and it sets the initialized flag only after the SDK call. Every
 * event method first calls checkInitialized, which answers with error code 1 until that flag is
 * set. The method then parses the JSON into a parameter object, passes its fields to the SDK and
 * replies with code 0.
 */
package com.lt.plugin.ttstat;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.lt.plugin.ITTStat;
import com.lt.plugin.PairCallback;
import com.lt.plugin.PluginHost;
import com.lt.plugin.PluginSupport;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResponseCallback;
import com.lt.plugin.ttstat.params.AccessAccountParams;
import com.lt.plugin.ttstat.params.AddCartParams;
import com.lt.plugin.ttstat.params.AddToFavoriteParams;
import com.lt.plugin.ttstat.params.CheckoutParams;
import com.lt.plugin.ttstat.params.CreateRoleParams;
import com.lt.plugin.ttstat.params.InitParams;
import com.lt.plugin.ttstat.params.LoginParams;
import com.lt.plugin.ttstat.params.PaymentChannelParams;
import com.lt.plugin.ttstat.params.PurchaseParams;
import com.lt.plugin.ttstat.params.QuestParams;
import com.lt.plugin.ttstat.params.RegisterParams;
import com.lt.plugin.ttstat.params.UniqueIdParams;
import com.lt.plugin.ttstat.params.UpdateLevelParams;
import com.lt.plugin.ttstat.params.ViewContentParams;

import org.json.JSONObject;

public class TTStat implements ITTStat {

    /**
     * Set once AppLog.init has run and never reset, so later init attempts are ignored; it stays
     * false while a permission check is pending.
     */
    private boolean initialized = false;

    @Override
    public void initialize(Context context) {
        // A null context leaves the SDK uninitialized and produces no reply.
        if (context == null) {
            return;
        }
        // Reads the app ID, channel, permission flag and vendor from resources; an empty app ID
        // makes initWithConfig return without initializing.
        InitParams config = new InitParams();
        config.appId = context.getString(R.string.p_ttstat_app_id);
        config.channel = context.getString(R.string.p_ttstat_channel);
        config.requestPermission = context.getResources().getBoolean(R.bool.p_ttstat_request_permission);
        config.vendor = context.getResources().getInteger(R.integer.p_ttstat_vendor);
        initWithConfig(context, config);
    }

    /**
     * Shared by initialize and init; it returns silently on every failed check, so callers cannot
     * tell whether setup happened.
     */
    public void initWithConfig(final Context context, final InitParams config) {
        // Repeat calls after a successful init return at once, so the first configuration wins.
        if (initialized) {
            return;
        }
        if (context == null || config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.appId)) {
            return;
        }
        // A context that is not a PluginHost skips the permission request and goes straight to SDK
        // setup.
        if (config.requestPermission && context instanceof PluginHost) {
            // The flag is cleared before asking, so the re-entry from the callback goes to SDK
            // setup instead of asking again.
            config.requestPermission = false;
            ((PluginHost) context).checkPermissions(new PairCallback<Boolean, Boolean>() {
                @Override
                public void callback(Boolean b, Boolean arg) {
                    // Both callback arguments are ignored, so initialization continues whether or
                    // not the permission was granted.
                    initWithConfig(context, config);
                }
            }, new String[]{"android.permission.READ_PHONE_STATE"});
            return;
        }
        // Defaults are written into the passed config object itself, so the caller's InitParams is
        // changed.
        if (TextUtils.isEmpty(config.channel)) {
            config.channel = "default";
        }
        // Vendor must be 0, 1 or 2; any other value, such as -1 or 5, becomes 0 before it reaches
        // setUriConfig.
        if (config.vendor < 0 || config.vendor > 2) {
            config.vendor = 0;
        }

        // Built from the checked appId and channel; play and logging are switched on for every
        // configuration.
        InitConfig initConfig = new InitConfig(config.appId, config.channel);
        initConfig.setUriConfig(config.vendor);
        initConfig.setEnablePlay(true);
        AppLog.setEnableLog(true);
        // Passes the application context instead of the given one, which may be the host activity.
        AppLog.init(context.getApplicationContext(), initConfig);
        // Set only after init returns; if AppLog.init throws, the flag stays false and a later
        // call can try again.
        initialized = true;
    }

    /**
     * 初始化SDK
     *
     * @param params   {
     *                 "appId": "xxxxxxxxxxx",
     *                 "channel"?: "default",
     *                 "vendor"?: 0
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void init(JSONObject params, PluginHost host, ResponseCallback callback) {
        InitParams config = PluginUtils.fromJson(params.toString(), InitParams.class);
        // Only appId is validated here; channel and vendor are fixed up inside initWithConfig.
        if (config == null || TextUtils.isEmpty(config.appId)) {
            PluginSupport.sendResult(1, "missing appId", callback);
            return;
        }
        initWithConfig(host, config);
        // Code 0 is sent as soon as initWithConfig returns, which also happens when it skipped
        // setup because the SDK was already initialized or is still waiting on the permission
        // check.
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * Returns true when the SDK is not ready, after sending code 1 with "has not been
     * initialized", and callers return at once on true. Example: eventLogin before init gets that
     * error reply and makes no SDK call.
     */
    private boolean checkInitialized(ResponseCallback callback) {
        if (initialized) {
            return false;
        }
        PluginSupport.sendResult(1, "has not been initialized", callback);
        return true;
    }

    /**
     * 注册事件
     *
     * @param params {
     *               "method":"wechat",
     *               "isSuccess":true
     *               }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventRegister(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        // The JSON is converted to a string and parsed again into RegisterParams, whose method and
        // isSuccess are passed in that order.
        RegisterParams r = PluginUtils.fromJson(params.toString(), RegisterParams.class);
        GameReportHelper.onEventRegister(r.method, r.isSuccess);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 支付事件
     *
     * @param params {
     *             "contentType": "item",
     *             "contentName": "legendary-sword",
     *             "contentId":"1234",
     *             "contentNumber": 2,
     *             "paymentChannel":"wechat",
     *             "currency":"CNY",
     *             "isSuccess":true,
     *             "currencyAmount":100
     *             }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventPurchase(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        PurchaseParams p = PluginUtils.fromJson(params.toString(), PurchaseParams.class);
        // Eight values are passed in the order the SDK call takes them: content type, name, id,
        // count, payment channel, currency, success flag and amount.
        GameReportHelper.onEventPurchase(p.contentType, p.contentName, p.contentId, p.contentNumber, p.paymentChannel, p.currency, p.isSuccess, p.currencyAmount);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 账号访问事件
     *
     * @param params {
     *             "accountType":"wechat",
     *             "isSuccess":true
     *             }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventAccessAccount(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        AccessAccountParams a = PluginUtils.fromJson(params.toString(), AccessAccountParams.class);
        // Account access reports only the account type and whether the access succeeded.
        GameReportHelper.onEventAccessAccount(a.accountType, a.isSuccess);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 通过指定支付渠道（例如微信、支付宝等其他方式）访问应用时
     *
     * @param params   {
     *                 "paymentChannel":"wechat",
     *                 "isSuccess":true
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventAccessPaymentChannel(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        PaymentChannelParams config = PluginUtils.fromJson(params.toString(), PaymentChannelParams.class);
        GameReportHelper.onEventAccessPaymentChannel(config.paymentChannel, config.isSuccess);
        // As in the other event methods, the reply is code 0 once the SDK call returns, and
        // nothing from the SDK is passed back.
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 添加购物车
     *
     * @param params   {
     *                 "contentType": "item",
     *                 "contentName": "legendary-sword",
     *                 "contentId":"1234",
     *                 "contentNumber": 2,
     *                 "isSuccess":true
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventAddCart(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        AddCartParams p = PluginUtils.fromJson(params.toString(), AddCartParams.class);
        // Adding to the cart takes five fields: content type, name, id, count and success flag.
        GameReportHelper.onEventAddCart(p.contentType, p.contentName, p.contentId, p.contentNumber, p.isSuccess);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 添加收藏
     *
     * @param params   {
     *                 "contentType": "item",
     *                 "contentName": "legendary-sword",
     *                 "contentId":"1234",
     *                 "contentNumber": 2,
     *                 "isSuccess":true
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventAddToFavorite(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        AddToFavoriteParams p = PluginUtils.fromJson(params.toString(), AddToFavoriteParams.class);
        // Same five fields, in the same order, as eventAddCart.
        GameReportHelper.onEventAddToFavorite(p.contentType, p.contentName, p.contentId, p.contentNumber, p.isSuccess);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 发起结算
     *
     * @param params   {
     *                 "contentType": "item",
     *                 "contentName": "legendary-sword",
     *                 "contentId":"1234",
     *                 "contentNumber": 2,
     *                 "isVirtualCurrency":true
     *                 "virtualCurrency": "钻石",
     *                 "currency":"CNY",
     *                 "isSuccess":true,
     *                 "currencyAmount":100
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventCheckOut(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        CheckoutParams p = PluginUtils.fromJson(params.toString(), CheckoutParams.class);
        // Checkout adds isVirtualCurrency and virtualCurrency to the purchase-style fields and has
        // no payment channel.
        GameReportHelper.onEventCheckOut(p.contentType, p.contentName, p.contentId, p.contentNumber, p.isVirtualCurrency, p.virtualCurrency, p.currency, p.isSuccess, p.currencyAmount);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 创建角色事件
     *
     * @param params   只用于游戏统计
     *                 {
     *                 "gameRoleId":"123456"
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventCreateGameRole(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        CreateRoleParams r = PluginUtils.fromJson(params.toString(), CreateRoleParams.class);
        // Only gameRoleId is forwarded.
        GameReportHelper.onEventCreateGameRole(r.gameRoleId);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 登录事件
     *
     * @param params   只用于游戏统计
     *                 {
     *                 "method":"wechat",
     *                 "isSuccess":true
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventLogin(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        LoginParams p = PluginUtils.fromJson(params.toString(), LoginParams.class);
        // Login reports the method and success flag, with the same shape as eventRegister.
        GameReportHelper.onEventLogin(p.method, p.isSuccess);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 更新用户等级数据
     *
     * @param params   只用于游戏统计
     *                 {
     *                 "level":"60"
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventUpdateLevel(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        UpdateLevelParams r = PluginUtils.fromJson(params.toString(), UpdateLevelParams.class);
        // level is passed through as parsed; the doc comment shows it as a string.
        GameReportHelper.onEventUpdateLevel(r.level);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 任务
     *
     * @param params   只用于游戏统计
     *                 {
     *                 "questId":"",
     *                 "questType":"",
     *                 "questName":"cw",
     *                 "questNo":"01",
     *                 "isSuccess":true,
     *                 "description":""
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventQuest(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        QuestParams r = PluginUtils.fromJson(params.toString(), QuestParams.class);
        // Six quest fields are passed in order: id, type, name, number, success flag and
        // description.
        GameReportHelper.onEventQuest(r.questId, r.questType, r.questName, r.questNo, r.isSuccess, r.description);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 浏览页面
     *
     * @param params   {
     *                 "contentType": "column",
     *                 "contentName": "music-column",
     *                 "contentId":"xxxxx"
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventViewContent(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        ViewContentParams p = PluginUtils.fromJson(params.toString(), ViewContentParams.class);
        // Viewing content reports only type, name and id, with no count or success flag.
        GameReportHelper.onEventViewContent(p.contentType, p.contentName, p.contentId);
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 自定义事件
     *
     * @param params   {
     *                 "event":"login",
     *                 "params":{}
     *                 }
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void eventV3(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        // Reads event and params directly from the JSON instead of a parameter class; optString
        // gives an empty string when event is absent, and optJSONObject gives null when params is
        // missing or not an object.
        String event = params.optString("event");
        JSONObject p = params.optJSONObject("params");
        // When either value is missing no event is sent, yet the reply is still code 0. Example:
        // {"event":"login"} with no params reports success but logs nothing.
        if (!TextUtils.isEmpty(event) && p != null) {
            AppLog.onEventV3(event, p);
        }
        PluginSupport.sendResult(0, "", callback);
    }

    /**
     * 设置用户唯一标识
     *
     * @param params   用户唯一标识参数
     * @param host     活动实例
     * @param callback 调用结束后回调
     */
    public void setUserUniqueID(JSONObject params, PluginHost host, ResponseCallback callback) {
        if (checkInitialized(callback)) {
            return;
        }
        UniqueIdParams r = PluginUtils.fromJson(params.toString(), UniqueIdParams.class);
        // Passes uniqueId from the parsed params to AppLog.setUserUniqueID.
        AppLog.setUserUniqueID(r.uniqueId);
        PluginSupport.sendResult(0, "", callback);
    }

}
