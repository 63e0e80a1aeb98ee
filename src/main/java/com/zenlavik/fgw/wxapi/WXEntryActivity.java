/*
 * Callback screen that passes each incoming Intent to WXLoginHelper with itself as handler,
 * forwards login results over EventCar and closes after any request or response.
 */
package com.zenlavik.fgw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.third.WXLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录、分享的回调页面, 由微信SDK打开
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXLoginHelper.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest Intent when this screen is reused.
        setIntent(intent);
        WXLoginHelper.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 登录授权结果交给 LoginActivity
        if (baseResp instanceof SendAuth.Resp) {
            // The post is synchronous, so observers see the response before finish runs; other
            // response types are dropped.
            EventCar.getDefault().post(baseResp);
        }
        finish();
    }
}
