/*
 * Single shared Retrofit client for the backend, built once at class load with Gson for JSON
 * bodies and RxJava 2 Observables; every method forwards straight to UrlService.
 */
package com.zenlavik.fgw.net;

import com.zenlavik.fgw.bean.BaseBean;
import com.zenlavik.fgw.bean.LoginBean;
import com.zenlavik.fgw.common.Config;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private static final RetrofitUtil instance = new RetrofitUtil();

    private final UrlService urlService;

    /**
     * Retrofit requires the base URL path to end in a slash, so a bad Config value throws here and
     * fails initialization of this class.
     */
    private RetrofitUtil() {
        urlService = new Retrofit.Builder()
                .baseUrl(Config.HOUTAI_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UrlService.class);
    }

    public static RetrofitUtil getInstance() {
        return instance;
    }

    public Observable<BaseBean<LoginBean>> login(String code, String state) {
        return urlService.login(code, state);
    }

    public Observable<BaseBean<Object>> checkToken(String token) {
        return urlService.checkToken(token);
    }

    /**
     * The URL-taking calls return the raw ResponseBody and leave parsing or saving to the caller;
     * nothing is sent until an Observable is subscribed, and the call runs on the subscribing
     * thread unless the caller schedules it elsewhere.
     */
    public Observable<ResponseBody> getVersion(String url) {
        return urlService.getVersion(url);
    }

    public Observable<ResponseBody> downloadWebResource(String url) {
        return urlService.downloadWebResource(url);
    }

    public Observable<ResponseBody> getPic(String url) {
        return urlService.getPic(url);
    }
}
