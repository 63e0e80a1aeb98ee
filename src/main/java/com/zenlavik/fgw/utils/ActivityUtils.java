/*
 * Keeps a static list of live activities by hooking application lifecycle callbacks, so exitApp
 * can finish all of them. getInstance must be given an application before
 * registerActivityLifecycleCallbacks is called. Only activities created after registration are
 * tracked.
 */
package com.zenlavik.fgw.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;

public class ActivityUtils {

    private static final String TAG = "ActivityUtils";
    private Application application;

    private static LinkedList<Activity> activities = new LinkedList<>();
    private static ActivityUtils instance = new ActivityUtils();

    private ActivityUtils() {}

    public static ActivityUtils getInstance(Application application) {
        // Each call replaces the stored application on the one shared instance.
        instance.application = application;
        return instance;
    }

    /**
     * Each call adds another listener, so calling it twice would add every new activity to the
     * list twice.
     */
    public void registerActivityLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // 监听到 Activity创建事件 将该 Activity 加入list
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added at creation and removed at destruction, so the list holds the activities
                // that have not yet been destroyed.
                activities.add(activity);

            }

            // 监听到 Activity销毁事件 将该Activity 从list中移除
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exitApp() {
        Log.d(TAG, "正逐步退出容器内所有Activity");
        for (Activity activity : activities) {
            Log.d(TAG, "退出---》" + activity.getLocalClassName());
            activity.finish();
        }
    }

}
