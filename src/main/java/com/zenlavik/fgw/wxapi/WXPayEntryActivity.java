/*
 * Inherits the Intent handling and replaces onResp: only a PayResp goes on, reduced to its
 * errCode, and any other response, login included, just closes the screen.
 */
package com.zenlavik.fgw.wxapi;

import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.message.events.PayEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 微信支付的回调页面, 由微信SDK打开
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        // 支付结果交给 WebActivity 回调网页
        if (baseResp instanceof PayResp) {
            EventCar.getDefault().post(new PayEvent(baseResp.errCode));
        }
        finish();
    }
}
