/*
 * Immutable carrier for a function name, fixed at construction and returned as given.
 */
package com.zenlavik.fgw.message.events;

/**
 * 网页支付完成后要回调的js函数名
 */
public class PayJsCallbackEvent {

    private String funName;

    public PayJsCallbackEvent(String funName) {
        this.funName = funName;
    }

    public String getFunName() {
        return funName;
    }
}
