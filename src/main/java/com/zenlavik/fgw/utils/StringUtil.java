/*
 * Helpers that test whether a URL ends like a web asset and split URLs into path and query.
 */
package com.zenlavik.fgw.utils;

public class StringUtil {

    //判断是否为资源
    public static boolean isWebResource(String formatString) {
        // Only the trailing characters are checked, so a URL ending in a query string fails the
        // match.
        return formatString.matches("^.*(png|jpeg|gif|jpg|js|css|svg|ttf|woff|eot|html)$");
    }

    //分割url并拼接资源名
    public static String splitResourcePath(String url) {
        String[] result = url.split("/");
        StringBuilder filePath = new StringBuilder();
        for (int i = 3; i < result.length; i++) {
            filePath.append("/");
            filePath.append(result[i]);
        }
        return filePath.toString();
    }

    //分割带参数
    public static String[] splitHtmlAndParams(String url) {
        if (url.contains("?")) {
            return url.split("\\?");
        }
        return new String[]{url};
    }
}
