/*
 * Adapts an RxJava observer to BaseBean-wrapped responses. A code of 0 hands the bean to next. A
 * non-zero code and any stream error both end in the single onError(String) callback. The
 * subscription stored at subscribe time is disposed after a stream error or on completion.
 */
package com.zenlavik.fgw.base;

import android.util.Log;

import com.zenlavik.fgw.bean.BaseBean;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseBean<T>>{

    protected Disposable disposable;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        String msg;
        // HTTP status failures get one fixed message, and other throwables are logged and get a
        // second one, so subclasses never see the raw exception.
        if (e instanceof HttpException) {
            msg = "网络请求出错,";
        } else {
            if (e != null && e.getMessage() != null) {
                Log.e("cqs", e.getMessage());
            }
            msg = "网络出错";
        }
        onError(msg);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onNext(@NonNull BaseBean<T> baseBean) {
        // A non-zero code reports the server message but leaves the subscription open until a
        // stream error or completion.
        if (baseBean.getCode() == 0) {
            next(baseBean);
        } else {
            onError(baseBean.getMsg());
        }
    }

    @Override
    public void onComplete() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        complete();
    }

    public abstract void next(@NonNull BaseBean<T> bean);
    public abstract void complete();
    public abstract void onError(String msg);
}
