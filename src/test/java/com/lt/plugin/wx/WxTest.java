/*
 * Runs the plugin against the WeChat open SDK, with an app named com.tencent.mm installed in the
 * shadow package manager, so requests really leave through activity starts or content provider
 * queries. sent() reads a request back from the extras of the started WeChat activity. answer()
 * and deliver() build a response bundle, send it with MMessageActV2 from a context that reports
 * the WeChat package, resolve the started intent and build the entry activity. That entry
 * activity's handling produces the answer the tests check. WeChatProvider records the requests the
 * SDK makes through a provider query.
 */
package com.lt.plugin.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.lt.plugin.Answers;
import com.lt.plugin.PluginHost;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxTest {

    private final Wx plugin = new Wx();
    private final Answers answers = new Answers();
    private PluginHost host;

    @Before
    public void setUp() {
        host = Answers.host();
        // WeChat is on the device
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(host.getPackageManager()).installPackage(weChat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher activity with a MAIN/LAUNCHER filter lets WeChat itself be started; sent()
        // skips past that start.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    /** The request that the SDK sent WeChat. */
    private <T extends BaseReq> T sent(T req) {
        // One second of main-looper time lets any posted send run before started activities are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent;
        do { // past WeChat's own start
            intent = shadowOf(host.getApplication()).getNextStartedActivity();
        } while (intent.getExtras() == null);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // fromBundle fills the caller's empty request of the expected type, so a test can read
        // fields such as scope or prepayId back.
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** WeChat answers as WeChat does: it starts the app's entry activity (the pay entry for pay). */
    private void answer(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Pay responses go to this package's wxapi.WXPayEntryActivity. Every other response passes
        // null and so goes to the SDK's default entry.
        deliver(bundle, resp instanceof PayResp ? host.getPackageName() + ".wxapi.WXPayEntryActivity" : null);
    }

    /** entry null: the SDK's default, <package>.wxapi.WXEntryActivity. */
    private void deliver(Bundle bundle, String entry) {
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.getPackageName();
        args.targetClassName = entry;
        // The response is addressed to this app's package, and its content names the plugin's
        // current app id; after pay, that is the order's appId.
        args.content = "weixin://sendresp?appid=" + plugin.getAppId();
        args.bundle = bundle;
        // The context reports com.tencent.mm as its package, so the response is sent under
        // WeChat's package.
        Context weChat = new ContextWrapper(host.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        // Resolves the started intent through the package manager, then builds the activity class
        // named by the resolved entry's targetActivity with that intent. setup() runs its
        // lifecycle so it handles the response.
        ActivityInfo entryInfo = host.getPackageManager().resolveActivity(intent, 0).activityInfo;
        try {
            Robolectric.buildActivity(Class.forName(entryInfo.targetActivity).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            // If the target class cannot be loaded, the test fails with an assertion error instead
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void shareSendsEachMediaToAChatOrTheTimeline() {
        ShareParams.TextMedia text = new ShareParams.TextMedia();
        text.text = "hi";
        ShareParams.WebpageMedia page = new ShareParams.WebpageMedia();
        page.webpageUrl = "https://example.org";
        ShareParams.ImageMedia image = new ShareParams.ImageMedia();
        image.imageData = new byte[]{1, 2, 3};
        ShareParams.MusicMedia music = new ShareParams.MusicMedia();
        music.musicUrl = "https://example.org/song";
        ShareParams.VideoMedia video = new ShareParams.VideoMedia();
        video.videoUrl = "https://example.org/video";
        ShareParams.MiniProgramMedia mini = new ShareParams.MiniProgramMedia();
        mini.webpageUrl = "https://example.org";
        mini.userName = "gh_1";
        // media and kinds are read together: the share of media[i] must produce a request whose
        // media object is of type kinds[i].
        Object[] media = {text, page, image, music, video, mini};
        Class<?>[] kinds = {WXTextObject.class, WXWebpageObject.class, WXImageObject.class, WXMusicObject.class,
                WXVideoObject.class, WXMiniProgramObject.class};
        for (int i = 0; i < media.length; i++) {
            ShareParams params = new ShareParams();
            params.media = media[i];
            params.title = "title";
            // Every share asks for the timeline. The five kinds at indexes 0 to 4 go to the
            // timeline, but the mini program at index 5 is sent to a chat session.
            params.toTimeline = true;
            params.thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            plugin.share(params, host, answers);
            SendMessageToWX.Req req = sent(new SendMessageToWX.Req());
            assertEquals(kinds[i], req.message.mediaObject.getClass());
            assertEquals(i < 5 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
            // Each share gets one answer, so six answers result, the last being code 0 with a null
            // value.
            answer(new SendMessageToWX.Resp(), 0);
        }
        assertEquals(6, answers.list.size());
        assertEquals("0:null", answers.last());
    }

    @Test
    public void loginAnswersTheAuthCode() {
        plugin.login(host, answers);
        // Login sends an auth request with scope snsapi_userinfo, and answers with the code from
        // the response.
        assertEquals("snsapi_userinfo", sent(new SendAuth.Req()).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        answer(resp, 0);
        assertEquals("0:code-1", answers.last());
    }

    @Test
    public void payRegistersTheOrdersAppIdAndAnswers() {
        PayParams params = new PayParams();
        params.appId = "wx-order";
        params.partnerId = "partner";
        params.prepayId = "prepay-1";
        params.nonceStr = "nonce";
        params.timeStamp = "1700000000";
        params.packageValue = "Sign=WXPay";
        params.sign = "sign";
        plugin.pay(params, host, answers);
        // pay switches the plugin's app id to the order's appId before sending, and the PayReq
        // carries that id.
        assertEquals("wx-order", plugin.getAppId());
        PayReq req = sent(new PayReq());
        assertEquals("prepay-1", req.prepayId);
        assertEquals("wx-order", req.appId);
        answer(new PayResp(), 0);
        assertEquals("0:null", answers.last());
    }

    /** WeChat's provider, through which the SDK hands it these requests. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * The list is static so the test can read what the provider instance created by
         * Robolectric recorded.
         */
        static final List<String> requests = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each entry is the last path segment, then a space, then the selection args as
            // Arrays.toString prints them. The launch assertion below, for instance, looks for
            // gh_1, null, 0 inside those args.
            requests.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            // Every query is answered with an empty cursor that has a single result column.
            return new MatrixCursor(new String[]{"result"});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void assertRequested(String request, String value) {
        String last = WeChatProvider.requests.get(WeChatProvider.requests.size() - 1);
        // The last request must start with the given segment name plus a space and must contain
        // the given text somewhere in its args.
        assertTrue(last, last.startsWith(request + " ") && last.contains(value));
    }

    @Test
    public void subscribeLaunchMiniProgramAndCustomerServiceSendTheirRequests() {
        // Registers the provider under the authority com.tencent.mm.sdk.comm.provider so that the
        // SDK's queries reach it.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        SubscribeParams subscribe = new SubscribeParams();
        subscribe.templateId = "tpl";
        plugin.subscribeMessage(subscribe, host, answers);
        assertRequested("openTypeWebview", "tpl");
        // WeChat answers a subscription inside a message it shows the app
        ShowMessageFromWX.Req shown = new ShowMessageFromWX.Req();
        shown.message = new WXMediaMessage();
        // The subscription result comes back in the messageExt of a shown message. Its
        // action=confirm becomes the answer 0:confirm.
        shown.message.messageExt = "weixin://subscribemessage?wx_internal_resptype=subscribemessage&ret=0"
                + "&template_id=tpl&scene=0&action=confirm&reserved=";
        Bundle subscribed = new Bundle();
        shown.toBundle(subscribed);
        deliver(subscribed, null);

        LaunchParams launch = new LaunchParams();
        launch.userName = "gh_1";
        launch.miniprogramType = 5;
        plugin.launchMiniProgram(launch, host, answers);
        assertRequested("launchWXMiniprogram", "gh_1, null, 0");
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.extMsg = "back";
        // The launch response's extMsg becomes the answer value, which is 0:back.
        answer(launched, 0);

        CustomerServiceParams chat = new CustomerServiceParams();
        chat.corpId = "corp";
        chat.url = "https://work.example.org/kf";
        plugin.openCustomerServiceChat(chat, host, answers);
        assertRequested("openCustomerServiceChat", "corp, https://work.example.org/kf");
        // errCode -2 passes through as the answer code, with a null value.
        answer(new WXOpenCustomerServiceChat.Resp(), -2);
        assertEquals(List.of("0:confirm", "0:back", "-2:null"), answers.list);
    }

    @Test
    public void isInstalledAndGetAppId() {
        assertTrue(plugin.isInstalled(host));
        assertEquals("YOUR_WX_APP_ID", plugin.getAppId());
        // Once the package is removed, isInstalled answers false.
        shadowOf(host.getPackageManager()).removePackage("com.tencent.mm");
        assertFalse(plugin.isInstalled(host));
    }

    @Test
    public void withoutWeChatEachRequestAnswers100() {
        // Without the package, each of the five requests answers code 100 with the
        // p_wx_not_install text, even with empty params. The same text shows as the latest toast.
        shadowOf(host.getPackageManager()).removePackage("com.tencent.mm");
        plugin.login(host, answers);
        plugin.pay(new PayParams(), host, answers);
        plugin.subscribeMessage(new SubscribeParams(), host, answers);
        plugin.launchMiniProgram(new LaunchParams(), host, answers);
        plugin.openCustomerServiceChat(new CustomerServiceParams(), host, answers);
        String notInstalled = host.getString(Strings.p_wx_not_install);
        assertEquals(List.of("100:" + notInstalled, "100:" + notInstalled, "100:" + notInstalled,
                "100:" + notInstalled, "100:" + notInstalled), answers.list);
        assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
    }
}
