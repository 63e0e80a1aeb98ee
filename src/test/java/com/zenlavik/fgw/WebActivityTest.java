/*
 * Exercises WebActivity as reached from the tourist entry: page loading, the JavaScript bridge for
 * token, re-login, sharing and WeChat pay, back handling and the image file chooser. Each test
 * calls the bridge object directly and reads the effects through the WebView's shadow and the
 * activity's started intents.
 */
package com.zenlavik.fgw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zenlavik.fgw.context.Token;
import com.zenlavik.fgw.web.WebMapper;
import com.zenlavik.fgw.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The dispatcher reads this map at each request, so a test can add routes after start has run.
     */
    private final Map<String, MockResponse> portal = new HashMap<>();
    private MockWebServer server;
    private WebActivity activity;
    private WebView webview;
    private ShadowWebView shadowWebView;
    /**
     * The object registered on the WebView under WEB_MAPPER_NAME, called here as the page would
     * call it.
     */
    private WebMapper bridge;

    /** As the app goes: the launcher, then its tourist entry. */
    @Before
    public void start() throws Exception {
        server = TestHost.portal();
        TestHost.route(server, portal);
        // With an empty token LoginActivity sends no check and the tourist click works at once, as
        // LoginActivityTest shows.
        Token.getInstance().set("");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.lin_tourist).performClick();
        // The tourist Intent is passed on, so WebActivity gets its FROM_SOURCE_KEY extra as in a
        // real launch.
        activity = Robolectric.buildActivity(WebActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        webview = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webview);
        bridge = (WebMapper) shadowWebView.getJavascriptInterface(WebMapper.WEB_MAPPER_NAME);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void loadsPortalWithRefererAgentAndBridge() {
        assertEquals("https://www.portal.example/#!/home", shadowWebView.getLastLoadedUrl());
        // The Referer is the bare host name, without a scheme.
        assertEquals("www.portal.example", shadowWebView.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(webview.getSettings().getUserAgentString().endsWith("/is_fagaiwei_th_app"));
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertTrue(shadowWebView.getJavascriptInterface(WebMapper.WEB_MAPPER_NAME) instanceof WebMapper);

        // The shadow reports canGoBack as true, so img_back takes the goBack path.
        shadowWebView.setCanGoBack(true);
        activity.findViewById(R.id.img_back).performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        activity.findViewById(R.id.img_more).performClick();
        assertEquals(1, shadowWebView.getReloadInvocations());
    }

    @Test
    public void bridgeGivesTokenAndReLoginClearsIt() {
        Token.getInstance().set("token-7");
        // loadData returns whatever Token holds at call time.
        assertEquals("token-7", bridge.loadData());

        bridge.reLogin();
        assertEquals("", Token.getInstance().get());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The share panel shows once the thumbnail is fetched, at once without imgUrl; each button hides it. */
    @Test
    public void shareShowsPanelAndButtonsHideIt() throws Exception {
        // The thumbnail is served over plain http from an image file in the repository's stubs
        // folder.
        portal.put("http://www.portal.example/img/share.png", new MockResponse()
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/portal/site/img/share.png")))));
        View panel = activity.findViewById(R.id.lin_bottom_share);
        assertFalse(panel.isShown());

        bridge.shareApp("{\"title\":\"portal\",\"desc\":\"home\",\"link\":\"http://www.portal.example/\","
                + "\"imgUrl\":\"http://www.portal.example/img/share.png\"}");
        // The panel waits for the thumbnail fetch, so the test polls.
        TestHost.assertEventually(panel::isShown);
        // shareThumb is private; reflection confirms that the fetched image was kept for the
        // share.
        Field thumb = WebActivity.class.getDeclaredField("shareThumb");
        thumb.setAccessible(true);
        assertNotNull(thumb.get(activity));
        activity.findViewById(R.id.txt_friend).performClick();
        assertFalse(panel.isShown());

        for (int button : new int[]{R.id.txt_friend_range, R.id.txt_cancel}) {
            // Without imgUrl there is nothing to fetch, so one idle of the main looper is enough
            // to show the panel.
            bridge.shareApp("{\"title\":\"portal\",\"link\":\"http://www.portal.example/\"}");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(panel.isShown());
            activity.findViewById(button).performClick();
            assertFalse(panel.isShown());
        }
    }

    /** WeChat's pay answer calls the page's function; an order without resutlWeixin or bad JSON toasts. */
    @Test
    public void payAnswerCallsPageFunction() {
        // fun names the page function that is called back with the result.
        bridge.wxPay("{\"fun\":\"payDone\",\"resutlWeixin\":{\"partnerid\":\"1900000109\",\"prepayid\":\"wx2014\","
                + "\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1414561699\",\"package\":\"Sign=WXPay\",\"paySign\":\"C380BEC2\"}}");
        PayResp resp = new PayResp();
        resp.errCode = -2;
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        // The pay answer travels from WXPayEntryActivity over EventCar as a PayEvent to
        // WebActivity, which loads a javascript: URL calling the named function with errCode as a
        // quoted string: -2 gives payDone('-2').
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertEquals("javascript:payDone('-2')", shadowWebView.getLastLoadedUrl());

        bridge.wxPay("{\"fun\":\"payDone\"}");
        bridge.wxPay("{not json");
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in all: the well-formed order above showed none, and each bad call showed
        // one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("订单数据异常", ShadowToast.getTextOfLatestToast());
    }

    /** Back goes back in the page first, then a toast, then the exit. */
    @Test
    public void backGoesBackThenToastsThenExits() {
        shadowWebView.setCanGoBack(true);
        // While the page can go back, back navigates inside the WebView.
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());

        shadowWebView.setCanGoBack(false);
        // The toast is posted, so the looper is idled before it is read.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        SecurityManager before = System.getSecurityManager();
        // The third press calls System.exit(0); this manager turns exit into a SecurityException
        // so the JVM survives, and its empty checkPermission lets everything else through,
        // including restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even on failure, so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
    }

    /** The picked image goes back to the page, null on cancel; the old chooser callback too. */
    @Test
    public void fileChooserHandsPickedImageBack() {
        // A one-slot array lets the lambda write the result.
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        Uri picked = Uri.parse("content://media/external/images/1");

        // Null params; the activity builds its own image chooser and starts it for a result.
        shadowWebView.getWebChromeClient().onShowFileChooser(webview, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowWebView.getWebChromeClient().onShowFileChooser(webview, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancel hands back null; received still held picked, so null shows the callback ran
        // again.
        assertNull(received[0]);

        // Starts as picked, so a null afterwards proves that the older single-Uri callback was
        // called.
        final Uri[] old = {picked};
        ((WebActivity.MyWebChromeClient) shadowWebView.getWebChromeClient()).openFileChooser(value -> old[0] = value, "image/*", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(old[0]);
    }
}
