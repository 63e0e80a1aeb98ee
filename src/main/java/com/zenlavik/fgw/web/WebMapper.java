/*
 * Provides methods meant to be called from JavaScript in the WebView. Through them a page reads
 * the current token, forces a new login, hands share data to the event bus and passes payment data
 * to WXLoginHelper. WEB_MAPPER_NAME holds the name the object is exposed under.
 */
package com.zenlavik.fgw.web;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zenlavik.fgw.LoginActivity;
import com.zenlavik.fgw.WebActivity;
import com.zenlavik.fgw.bean.ShareContent;
import com.zenlavik.fgw.context.Token;
import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.third.WXLoginHelper;

/**
 * webview 压入js脚本 通信桥梁类
 */

public class WebMapper {

    private WebActivity context;

    public static final String WEB_MAPPER_NAME = "hywaDataTh";

    public WebMapper(WebActivity context) {
        this.context = context;
    }

    @JavascriptInterface
    public String loadData() {
        return Token.getInstance().get();
    }

    @JavascriptInterface
    public void reLogin() {
        // The token is cleared before the login screen opens, and the web activity is then
        // finished so that it does not stay on the back stack.
        Token.getInstance().set(null);
        // 跳转到登陆界面
        LoginActivity.actionStart(context);
        context.finish();

    }

    @JavascriptInterface
    public void shareApp(String data) {
        Gson gson = new Gson();
        // data must be JSON matching ShareContent; the parsed object is posted as an event for
        // other code to handle.
        ShareContent shareContent = gson.fromJson(data, ShareContent.class);
        EventCar.getDefault().post(shareContent);
    }

    @JavascriptInterface
    public void wxPay(String data) {
        WXLoginHelper.pay(data);
    }

}
