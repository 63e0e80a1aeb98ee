/*
 * Declares the steps for installing the bundled web package locally and for serving its files to a
 * WebView.
 */
package com.zenlavik.fgw.web;

import android.webkit.WebResourceResponse;

public interface IVersionControl {
    /**
     * www目录是否存在
     */
    boolean existWWWDir();

    /**
     * 拷贝网页文件的zip包到sd卡对应的目录
     */
    void copyAssetsToSDCard();

    /**
     * 解压到www目录
     */
    void unzipToWWW();

    WebResourceResponse getWebResourceResponseByStr(String data);
}
