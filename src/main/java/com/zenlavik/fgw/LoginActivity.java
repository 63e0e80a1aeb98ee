/*
 * Login screen. If the server still accepts the stored token, it skips straight to WebActivity.
 * Otherwise the user chooses between WXLoginHelper sign-in and tourist entry, and both paths end
 * in WebActivity plus finish(). onCreate registers with EventCar and starts validateToken. onClick
 * ignores taps until checkFinish is true, which happens at once when there is no token, or in the
 * check's complete callback. The SendAuth.Resp delivered through update carries the code that
 * login exchanges for an access token, which is stored in Token before moving on.
 */
package com.zenlavik.fgw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlavik.fgw.base.BaseObserver;
import com.zenlavik.fgw.bean.BaseBean;
import com.zenlavik.fgw.bean.LoginBean;
import com.zenlavik.fgw.context.Token;
import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.message.Observer;
import com.zenlavik.fgw.net.RetrofitUtil;
import com.zenlavik.fgw.third.WXLoginHelper;
import com.zenlavik.fgw.ui.LoadingDialog;
import com.zenlavik.fgw.utils.ActivityUtils;
import com.zenlavik.fgw.utils.StatusBarUtil;
import com.zenlavik.fgw.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Observer{

    public static final String FROM_SOURCE_WEIXIN = "weixin";
    public static final String FROM_SOURCE_TOURIST = "tourist";

    private LinearLayout lin_weixin;
    private LinearLayout lin_tourist;

    /**
     * Gate for onClick. It is false while a token check is running, so taps are dropped while
     * validateToken may still redirect to WebActivity on its own.
     */
    private boolean checkFinish = false;
    private LoadingDialog loadingDialog;

    public static void actionStart(Context context){
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelFullScreen(this);
        setContentView(R.layout.activity_login);
        WXLoginHelper.regToWx(getApplicationContext());
        StatusBarUtil.setStatusBarMode(this,true, R.color.c_3FC746);

        lin_weixin = findViewById(R.id.lin_weixin);
        lin_tourist = findViewById(R.id.lin_tourist);

        lin_weixin.setOnClickListener(this);
        lin_tourist.setOnClickListener(this);

        loadingDialog = new LoadingDialog();
        EventCar.getDefault().register(this);
        validateToken();
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast. Example: presses at t and t+1500 ms exit the app; presses at t and t+2500
     * ms show the toast again and restart the timer.
     */
    long firstTime = 0;
    @Override
    public void onBackPressed() {
        if(System.currentTimeMillis() - firstTime < 2000){
            ActivityUtils.getInstance(getApplication()).exitApp();
        }else{
            Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            firstTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so this activity is removed from EventCar
        // before it is destroyed.
        EventCar.getDefault().unregister(this);
        super.onDestroy();
    }

    public static void cancelFullScreen(Activity activity){
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showLoadingIndicator() {
        // The isAdded check keeps the same dialog fragment from being shown twice when
        // validateToken and login both ask for the indicator.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(), "loading");
        }
    }

    private void closeLoadingIndicator() {
        // Dismissing only when added avoids acting on a dialog that was never shown.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    /** 验证token有效 */
    private void validateToken(){
        String token = Token.getInstance().get();
        // Reset before any work so that clicks during the network check are ignored.
        checkFinish = false;

        // With no saved token there is nothing to check. The buttons are enabled immediately and
        // no loading dialog appears.
        if(token == null || "".equals(token)){
            checkFinish = true;
            return;
        }

        showLoadingIndicator();
        RetrofitUtil.getInstance().checkToken(token)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onError(String message) {
                        ToastUtil.showLongToastCenter(message);
                    }

                    @Override
                    public void next(@NonNull BaseBean<Object> result) {
                        // 99 表示token失效
                        if(result.getCode() == 99){
                            // Clearing the stored token makes the next validateToken stop at the
                            // empty-token branch. The user stays on this screen to sign in again.
                            Token.getInstance().set("");
                            ToastUtil.showLongToastCenter("请重新登录");
                        }else{
                            // Any code other than 99 counts as a valid token, so the login screen
                            // is skipped.
                            WebActivity.actionStart(LoginActivity.this,FROM_SOURCE_WEIXIN);
                            finish();
                        }
                    }

                    @Override
                    public void complete() {
                        closeLoadingIndicator();
                        // checkFinish is set to true only here, so the buttons stay locked until
                        // this callback runs.
                        checkFinish = true;
                    }
                });
    }

    /**
     * 微信登录
     * @param code
     */
    private void login(String code){
        showLoadingIndicator();
        // The code comes from the SendAuth.Resp handled in update. The second argument "1" is
        // passed unchanged.
        RetrofitUtil.getInstance().login(code,"1").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LoginBean>() {
                    @Override
                    public void onError(String message) {
                        ToastUtil.showLongToastCenter(message);
                    }

                    @Override
                    public void next(@NonNull BaseBean<LoginBean> result) {
                        // The new access token is stored before leaving, so validateToken finds it
                        // on the next launch of this screen.
                        Token.getInstance().set(result.getData().getAccessToken());
                        WebActivity.actionStart(LoginActivity.this,FROM_SOURCE_WEIXIN);
                        finish();
                    }

                    @Override
                    public void complete() {
                        closeLoadingIndicator();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if(!checkFinish){
            return;
        }
        switch (view.getId()){
            case R.id.lin_weixin:
                // Starts the external sign-in. Its result arrives later through update, not here.
                WXLoginHelper.login();
                break;
            case R.id.lin_tourist:
                // Tourist entry opens the web page with no token exchange.
                WebActivity.actionStart(this,FROM_SOURCE_TOURIST);
                finish();
                break;
        }
    }

    @Override
    public void update(Object event) {
        // Every other event type posted on EventCar is ignored here.
        if(event instanceof SendAuth.Resp){
            SendAuth.Resp resp = (SendAuth.Resp)event;
            this.login(resp.code);
        }
    }
}
