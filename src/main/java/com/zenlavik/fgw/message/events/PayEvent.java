package com.zenlavik.fgw.message.events;

/**
 * 微信支付结果, state 为 PayResp 的 errCode
 */
public class PayEvent {

    private int state;

    public PayEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
