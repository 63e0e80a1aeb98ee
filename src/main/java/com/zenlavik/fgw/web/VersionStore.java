/*
 * Keeps one process-wide string, the stored web version, in a private SharedPreferences file named
 * "version", under a key with that same name. The holder class creates the single instance on the
 * first getInstance call, which needs MainApplication.context to be set by then.
 */
package com.zenlavik.fgw.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavik.fgw.MainApplication;

public class VersionStore {

    private SharedPreferences preferences;

    private final String key = "version";

    private VersionStore() {
        preferences = MainApplication.context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static VersionStore getInstance() {
        return VersionStoreHolder.versionStore;
    }

    private static class VersionStoreHolder {
        public static VersionStore versionStore = new VersionStore();
    }

    /**
     * 获取版本
     */
    public String get() {
        // Gives an empty string when no version has been saved.
        return preferences.getString(key, "");
    }

    /**
     * 记录版本
     */
    public boolean set(String remoteVersion) {
        // commit writes synchronously and reports whether the write succeeded.
        return preferences.edit().putString(key, remoteVersion).commit();
    }
}
