/*
 * Stores one token string in private SharedPreferences behind a lazily built singleton. The
 * preferences are bound once, on the first getInstance call, so MainApplication.context must be
 * set before then; otherwise get and set always throw.
 */
package com.zenlavik.fgw.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavik.fgw.MainApplication;

public class Token {

    private SharedPreferences sp;
    private final String tokenId = "tokenId";

    private static class TokenHolder {
        public static Token token = new Token();
    }

    private Token() {
        if (MainApplication.context != null) {
            sp = MainApplication.context.getSharedPreferences("token", Context.MODE_PRIVATE);
        }
    }

    public static Token getInstance() {
        return TokenHolder.token;
    }

    public String get() {
        if (sp == null) {
            throw new RuntimeException("初始化SharedPreferences时Context没有赋值");
        }
        // Returns an empty string when no token has been saved.
        return sp.getString(tokenId, "");
    }

    public boolean set(String token) {
        if (sp == null) {
            throw new RuntimeException("初始化SharedPreferences时Context没有赋值");
        }
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(tokenId, token).commit();
    }
}
