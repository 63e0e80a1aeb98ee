/*
 * Runs as a plain program through main and reports by printing rather than asserting, so it fails
 * only when something throws, such as an activity setup.
 */
package com.zenlavik.fgw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavik.fgw.context.Token;
import com.zenlavik.fgw.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric: MainApplication, then the launcher LoginActivity,
 * and prints what the first screen shows. Then it plays WeChat's part with a login code, and starts
 * again with the token that the portal stand-in gave. Run by scripts/start.sh; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Robolectric needs its own runner, so main goes through JUnitCore instead of calling
        // start directly.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 on success and 1 otherwise, for the calling script.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("== " + login.getClass().getSimpleName() + " shows:");
        print(login.getWindow().getDecorView());

        System.out.println("== WeChat answers the login with a code");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-from-wechat";
        // The response is posted over EventCar, where the LoginActivity created above can pick it
        // up.
        Robolectric.setupActivity(WXEntryActivity.class).onResp(resp);
        report(login);

        System.out.println("== start again with the stored token " + Token.getInstance().get());
        report(Robolectric.setupActivity(LoginActivity.class));
    }

    private static void report(Activity login) {
        // Waits up to five seconds; if the screen does not finish, the latest toast is printed, or
        // null if none was shown.
        if (TestHost.waitUntil(login::isFinishing)) {
            System.out.println("  opens " + shadowOf(login).getNextStartedActivity().getComponent().getShortClassName());
        } else {
            System.out.println("  stays, toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // isShown also checks ancestors, and returning here skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Any TextView subclass, a Button included, prints its text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
