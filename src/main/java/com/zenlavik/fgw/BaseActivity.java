/*
 * Template for the app's activities: onCreate clears the fullscreen window flag, inflates the
 * layout id returned by setLayout, sets the status bar to the theme colour, and then calls
 * initView. Because of that order, subclasses can look up views in initView but not before it.
 */
package com.zenlavik.fgw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.zenlavik.fgw.utils.LogUtil;
import com.zenlavik.fgw.utils.StatusBarUtil;

/**
 * Activity的基类
 * 只负责加载layout， 清除全屏，初始化view
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelFullScreen(this);

        // 加载layout
        setContentView(setLayout());

        // 设置状态栏颜色
        StatusBarUtil.setStatusBarMode(this,true, R.color.color_theme);
        // 初始化
        initView();

        LogUtil.d("cqs", "onCreate()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("cqs", " onNewIntent() ");
    }

    /** 设置加载Layout */
    public abstract int setLayout();

    /** 初始化 */
    public abstract void initView();

    /**
     * 取消全屏
     * @param activity
     */
    public static void cancelFullScreen(Activity activity){
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * This is an unchecked cast. If the caller assigns the view to the wrong type, it fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    public <T> T $(int id){
        return (T) findViewById(id);
    }
}
