/*
 * Wraps the WeChat open SDK for sign-in, web-page sharing and payment through one static IWXAPI.
 * regToWx must run first to create and register it. login and pay check for it, handleIntent
 * swallows the resulting failure, and sharing assumes it exists. Payment input is a JSON string
 * whose optional fun value is posted on the event bus before the payment request is sent.
 */
package com.zenlavik.fgw.third;

import android.content.Context;
import android.content.Intent;

import com.zenlavik.fgw.bean.ShareContent;
import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.message.events.PayJsCallbackEvent;
import com.zenlavik.fgw.utils.LogUtil;
import com.zenlavik.fgw.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginHelper {

    /**
     * Created once by regToWx and shared by every other method; it stays null until then.
     */
    private static IWXAPI api;

    public final static String APP_ID = "YOUR_WECHAT_APP_ID";

    public static void regToWx(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID, true);
            api.registerApp(APP_ID);
        }
    }

    /**
     * Does nothing before registration; the request asks for user-info scope with a fixed state
     * value.
     */
    public static void login() {
        if (api != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "1";
            api.sendReq(req);
        }
    }

    /**
     * Any exception, including one from an api that was never registered, is printed and dropped.
     */
    public static void handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        try {
            api.handleIntent(intent, iwxapiEventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享信息的接口，旨在分享web页面
     * @param content
     * @param scene
     */
    private static void shareApp(ShareContent content, int scene, byte[] bytes) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = content.getLink();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = content.getTitle();
        msg.description = content.getDesc();
        // The thumbnail is attached only when it has 1 to 30719 bytes; larger or empty data shares
        // the page without an image.
        if (bytes != null && bytes.length > 0 && bytes.length < (1024 * 30)) {
            msg.thumbData = bytes;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public static void shareToFriend(ShareContent content, byte[] bytes) {
        shareApp(content, SendMessageToWX.Req.WXSceneSession, bytes);
    }

    public static void shareToFriendRange(ShareContent content, byte[] bytes) {
        shareApp(content, SendMessageToWX.Req.WXSceneTimeline, bytes);
    }

    /**
     * Gives a per-request id: the type followed by the current epoch milliseconds, or just the
     * milliseconds when type is null.
     */
    private static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * 向微信发起支付请求
     */
    public static void pay(String jsonS) {
        if (api == null) {
            ToastUtil.showShortToastCenter("未登录不能进行此操作");
            return;
        }
        LogUtil.d("cqs", jsonS);
        try {
            JSONObject jsonObject = new JSONObject(jsonS);
            // The callback name is posted even when the payment part below is missing or
            // malformed.
            if (jsonObject.has("fun")) {
                String fun = jsonObject.getString("fun");
                PayJsCallbackEvent event = new PayJsCallbackEvent(fun);
                EventCar.getDefault().post(event);
            }
            // The nested object must hold every key read below; a missing one throws JSONException
            // and ends in the same toast as an unparsable string.
            if (jsonObject.has("resutlWeixin")) {
                JSONObject json = jsonObject.getJSONObject("resutlWeixin");

                PayReq request = new PayReq();
                request.appId = APP_ID;

                request.partnerId = json.getString("partnerid");
                request.prepayId = json.getString("prepayid");
                request.nonceStr = json.getString("noncestr");
                request.timeStamp = json.getString("timestamp");
                request.packageValue = json.getString("package");
                request.sign = json.getString("paySign");
                request.extData = "app data"; // optional
                api.sendReq(request);
            } else {
                ToastUtil.showShortToastCenter("订单数据异常");
                LogUtil.e("cqs", "json字符串为空或没有partnerid字段");
            }
        } catch (JSONException e) {
            ToastUtil.showShortToastCenter("订单数据异常");
            LogUtil.e("cqs", e.getMessage());
        }
    }

}
