/*
 * Shows centered toasts by posting to a main-looper Handler, so a toast appears only when the main
 * looper runs the post; tests idle the looper before reading it.
 */
package com.zenlavik.fgw.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.zenlavik.fgw.MainApplication;

/**
 * 居中显示的Toast, 可在任意线程调用(如js桥接线程)
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShortToastCenter(String msg) {
        showToastCenter(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToastCenter(String msg) {
        showToastCenter(msg, Toast.LENGTH_LONG);
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them; MainApplication.context
     * must be set by the time the post runs.
     */
    private static void showToastCenter(final String msg, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MainApplication.context, msg, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
