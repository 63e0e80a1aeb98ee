/*
 * Unit checks of the app's building blocks: BaseObserver routing, EventCar delivery, StringUtil
 * URL splitting, the ZipUtils path check and VersionControlImpl's MIME mapping.
 */
package com.zenlavik.fgw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.google.gson.Gson;
import com.zenlavik.fgw.base.BaseObserver;
import com.zenlavik.fgw.bean.BaseBean;
import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.message.Observer;
import com.zenlavik.fgw.utils.StringUtil;
import com.zenlavik.fgw.utils.ZipUtils;
import com.zenlavik.fgw.web.VersionControlImpl;

import java.io.File;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Response;

/** The rules that the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void baseObserverSendsCodeZeroToNextAndTheRestToOnError() {
        final List<String> seen = new ArrayList<>();
        // Records every callback in order, so one list comparison covers both success and error
        // routing.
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
        // Code 0 reaches next; a nonzero code reaches onError with the server's msg, not a fixed
        // text.
        observer.onNext(gson.fromJson("{\"code\":99,\"msg\":\"登录已失效\"}", BaseBean.class));
        // An HttpException and a plain IOException map to two different fixed texts, as the
        // expected list shows.
        observer.onError(new HttpException(Response.error(500, ResponseBody.create(null, ""))));
        observer.onError(new IOException("connection refused"));
        observer.onComplete();
        assertEquals(Arrays.asList("next", "登录已失效", "网络请求出错,", "网络出错", "complete"), seen);
    }

    @Test
    public void eventCarPostsToRegisteredObserversOnly() {
        List<Object> received = new ArrayList<>();
        // Observer has a single method, so a method reference can implement it.
        Observer observer = received::add;
        EventCar.getDefault().register(observer);
        EventCar.getDefault().post("first");
        EventCar.getDefault().unregister(observer);
        EventCar.getDefault().post("second");
        // Only the message posted while registered arrives.
        assertEquals(Collections.singletonList("first"), received);
    }

    @Test
    public void stringUtilTellsResourcesAndSplitsPathAndParams() {
        // The .png and .js URLs count as resources; the hash route does not.
        assertTrue(StringUtil.isWebResource("http://www.portal.example/img/share.png"));
        assertTrue(StringUtil.isWebResource("http://www.portal.example/js/app.js"));
        assertFalse(StringUtil.isWebResource("http://www.portal.example/#!/home"));
        assertEquals("/css/style.css", StringUtil.splitResourcePath("http://www.portal.example/css/style.css"));
        // Splits at the question mark; without a query the array has one element.
        assertArrayEquals(new String[]{"http://www.portal.example/js/app.js", "v=2"},
                StringUtil.splitHtmlAndParams("http://www.portal.example/js/app.js?v=2"));
        assertArrayEquals(new String[]{"http://www.portal.example/js/app.js"},
                StringUtil.splitHtmlAndParams("http://www.portal.example/js/app.js"));
    }

    @Test
    public void zipEntryOutsideTargetIsRefused() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "evil.zip");
        // The entry name climbs one level, so it would land in the cache directory next to target.
        Files.write(zip.toPath(), OfflineSiteTest.zip("../evil.txt", "outside"));
        File target = new File(zip.getParentFile(), "target");
        try {
            ZipUtils.UnZipFolder(zip.getPath(), target.getPath());
            // fail throws an AssertionError, which the IOException catch below does not swallow.
            fail("an entry outside the target was unzipped");
        } catch (IOException e) {
            // The refusal must come before any byte is written outside target.
            assertFalse(new File(zip.getParentFile(), "evil.txt").exists());
        }
    }

    @Test
    public void versionControlServesWwwFilesWithTheirMimeTypes() throws Exception {
        File www = new File(Environment.getExternalStorageDirectory(), "WWW");
        www.mkdirs();
        // The contents don't matter here; the checks are on the MIME type chosen for each name.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.gif", "d.js", "e.html", "f.svg"}) {
            Files.write(new File(www, name).toPath(), new byte[]{1});
        }
        VersionControlImpl versionControl = new VersionControlImpl(RuntimeEnvironment.getApplication());
        assertEquals("image/jpeg", versionControl.getWebResourceResponseByStr("/a.jpg").getMimeType());
        assertEquals("image/jpeg", versionControl.getWebResourceResponseByStr("/b.jpeg").getMimeType());
        assertEquals("image/gif", versionControl.getWebResourceResponseByStr("/c.gif").getMimeType());
        assertEquals("text/javascript", versionControl.getWebResourceResponseByStr("/d.js").getMimeType());
        assertEquals("text/html", versionControl.getWebResourceResponseByStr("/e.html").getMimeType());
        // An existing .svg file still yields null, and so does a missing file.
        assertNull(versionControl.getWebResourceResponseByStr("/f.svg"));
        assertNull(versionControl.getWebResourceResponseByStr("/missing.png"));
    }
}
