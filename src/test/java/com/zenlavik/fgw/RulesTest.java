package com.zenlavik.fgw;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zenlavik.fgw.base.BaseObserver;
import com.zenlavik.fgw.bean.BaseBean;
import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.message.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Response;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void baseObserverSendsCodeZeroToNextAndTheRestToOnError() {
        final List<String> seen = new ArrayList<>();
        BaseObserver<Object> observer = new BaseObserver<Object>() {
            @Override
            public void next(BaseBean<Object> bean) {
                seen.add("next");
            }

            @Override
            public void complete() {
                seen.add("complete");
            }

            @Override
            public void onError(String msg) {
                seen.add(msg);
            }
        };
        Gson gson = new Gson();
        observer.onNext(gson.fromJson("{\"code\":0,\"msg\":\"ok\"}", BaseBean.class));
        observer.onNext(gson.fromJson("{\"code\":99,\"msg\":\"登录已失效\"}", BaseBean.class));
        observer.onError(new HttpException(Response.error(500, ResponseBody.create(null, ""))));
        observer.onError(new IOException("connection refused"));
        observer.onComplete();
        assertEquals(Arrays.asList("next", "登录已失效", "网络请求出错,", "网络出错", "complete"), seen);
    }

    @Test
    public void eventCarPostsToRegisteredObserversOnly() {
        List<Object> received = new ArrayList<>();
        Observer observer = received::add;
        EventCar.getDefault().register(observer);
        EventCar.getDefault().post("first");
        EventCar.getDefault().unregister(observer);
        EventCar.getDefault().post("second");
        assertEquals(Collections.singletonList("first"), received);
    }
}
