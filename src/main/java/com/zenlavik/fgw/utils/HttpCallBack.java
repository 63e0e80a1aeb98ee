package com.zenlavik.fgw.utils;

public interface HttpCallBack {
    /**
     * 当前下载进度回调
     * @param current 当前进度
     * @param total  总进度
     */
    void onLoading(long current, long total);
}
