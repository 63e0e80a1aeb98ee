/*
 * Drives LoginActivity through its tourist entry, the stored-token check, the WeChat code login
 * and the double-back exit, against a local server that TestHost makes the app's HTTP proxy.
 */
package com.zenlavik.fgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlavik.fgw.context.Token;
import com.zenlavik.fgw.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = TestHost.portal();
        // Token is a shared singleton, so it is reset to empty so that each test starts without a
        // stored token.
        Token.getInstance().set("");
    }

    @After
    public void stopServer() throws Exception {
        // Shutting down frees the port; the proxy system properties keep naming it until the next
        // portal call.
        server.shutdown();
    }

    /** Without a token: no request, the entries work at once. */
    @Test
    public void touristEntryOpensWebActivityAndFinishes() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        activity.findViewById(R.id.lin_tourist).performClick();
        // Zero requests shows that the tourist entry skips the server entirely.
        assertEquals(0, server.getRequestCount());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_SOURCE_TOURIST, next.getStringExtra(WebActivity.FROM_SOURCE_KEY));
        assertTrue(activity.isFinishing());
    }

    /** With a stored token: accepted opens WebActivity, refused toasts the server's msg. */
    @Test
    public void storedTokenIsCheckedWithServer() throws Exception {
        Token.getInstance().set("good-token");
        // Queued bodies are handed out in order, one per request: this code 0 answers the first
        // check and the code 99 below answers the second.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        LoginActivity accepted = Robolectric.setupActivity(LoginActivity.class);
        // The check completes asynchronously, so assertEventually idles the main looper for up to
        // five seconds until the screen finishes.
        TestHost.assertEventually(accepted::isFinishing);
        // Through a proxy the request line carries the absolute URL, so host, path and token
        // parameter are all checked at once.
        assertEquals("GET http://portal.example/web/weChat/valildateToken?accessToken=good-token HTTP/1.1",
                server.takeRequest().getRequestLine());
        Intent next = shadowOf(accepted).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_SOURCE_WEIXIN, next.getStringExtra(WebActivity.FROM_SOURCE_KEY));

        server.enqueue(new MockResponse().setBody("{\"code\":99,\"msg\":\"登录已失效\"}"));
        // Token is unchanged, so this second launch sends the same check and receives the queued
        // refusal.
        LoginActivity refused = Robolectric.setupActivity(LoginActivity.class);
        TestHost.assertEventually(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    /** WeChat's answer to the login reaches the server with its code; the token is saved. */
    @Test
    public void weChatLoginCodeLogsIn() {
        // Only this exact URL is answered; any other code or state gets 404, and the token would
        // stay unset.
        TestHost.route(server, Collections.singletonMap("http://portal.example/web/weChat/wxlogin?code=wx-code&state=1",
                new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"accessToken\":\"token-4\"}}")));
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.lin_weixin).performClick();

        // Plays WeChat's part: WXEntryActivity posts this response over EventCar, and
        // LoginActivity sends its code on to the server.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        entry.onResp(resp);
        assertTrue(entry.isFinishing());

        TestHost.assertEventually(activity::isFinishing);
        // The token from the login answer ends up in the shared Token.
        assertEquals("token-4", Token.getInstance().get());
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back twice on the login screen: a toast, then the exit. */
    @Test
    public void doubleBackToastsThenExits() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        // The first press only toasts; the second, with no delay in between, finishes the screen.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
