/*
 * Retrofit declarations. The two login calls resolve against the client's base URL and return
 * BaseBean-wrapped JSON. The @Url calls take a full address and return the raw body for the caller
 * to read or stream to disk.
 */
package com.zenlavik.fgw.net;

import com.zenlavik.fgw.bean.BaseBean;
import com.zenlavik.fgw.bean.LoginBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UrlService {

    @GET("web/weChat/wxlogin")
    Observable<BaseBean<LoginBean>> login(@Query("code")String code, @Query("state") String state);

    @GET("web/weChat/valildateToken")
    Observable<BaseBean<Object>> checkToken(@Query("accessToken")String token);

    @GET
    Observable<ResponseBody> getVersion(@Url String url);

    @GET
    Observable<ResponseBody> downloadWebResource(@Url String url);

    @GET
    Observable<ResponseBody> getPic(@Url String url);

}
