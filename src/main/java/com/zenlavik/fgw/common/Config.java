/*
 * Constants for the two base addresses, the bundled web content version, and a pay host that
 * reuses the bare host without a scheme.
 */
package com.zenlavik.fgw.common;

public class Config {

    public static final String QIANDUAN_BASE_HOST = "www.portal.example";
    public static final String QIANDUAN_BASE_URL = "http://" + QIANDUAN_BASE_HOST + "/";

    public static final String HOUTAI_BASE_URL = "http://portal.example/";

    public static final String CURRENT_WEB_VERSION = "1.0.10";

    public static final String H5_PAY_URL = QIANDUAN_BASE_HOST;
}
