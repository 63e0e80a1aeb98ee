/*
 * Keeps a static handle to the application context. On first run, when no version is stored yet,
 * it seeds VersionStore with the web package version bundled in assets. It also registers activity
 * lifecycle tracking through ActivityUtils.
 */
package com.zenlavik.fgw;

import android.app.Application;
import android.content.Context;

import com.zenlavik.fgw.utils.ActivityUtils;
import com.zenlavik.fgw.utils.AssetOperation;
import com.zenlavik.fgw.web.VersionStore;

public class MainApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        VersionStore versionStore = VersionStore.getInstance();
        String version = versionStore.get();
        if(version == null || "".equals(version)){
            versionStore.set(AssetOperation.getAssetsVersion(this));
        }

        ActivityUtils.getInstance(this).registerActivityLifecycleCallbacks();
    }
}
