/*
 * Login payload whose accessToken Gson sets by reflection; read-only here.
 */
package com.zenlavik.fgw.bean;

public class LoginBean {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
