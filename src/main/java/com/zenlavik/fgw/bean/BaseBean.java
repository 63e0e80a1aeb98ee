/*
 * Generic response envelope with getters only, so Gson fills code, msg and data by reflection.
 */
package com.zenlavik.fgw.bean;

/**
 * 后台接口的统一返回: code 为 0 表示成功
 */
public class BaseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
