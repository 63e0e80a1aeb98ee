/*
 * Checks the offline copy of the site: after storage permission the bundled zip is unpacked into
 * WWW on external storage and served from there, and a newer version named by package.json is
 * downloaded, unpacked and recorded only once.
 */
package com.zenlavik.fgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.zenlavik.fgw.web.VersionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineSiteTest {

    /**
     * The dispatcher reads this map at each request, so entries a test puts after setup are still
     * answered; unknown URLs get 404.
     */
    private final Map<String, MockResponse> portal = new HashMap<>();
    private final File www = new File(Environment.getExternalStorageDirectory(), "WWW");
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = TestHost.portal();
        // HTTPS requests reach the same server through a CONNECT tunnel and are answered with a
        // certificate this JVM is set to trust.
        TestHost.https(server);
        TestHost.route(server, portal);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Granted: the bundled site is unzipped to WWW and its files are served from there. */
    @Test
    public void grantedPermissionUnpacksBundledSiteAndServesIt() throws Exception {
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for the permission at start; the grant is replayed with the request's
        // own code.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(new File(Environment.getExternalStorageDirectory(), "webzip/1.0.10.zip").isFile());
        File style = new File(www, "css/style.css");
        assertTrue(style.isFile());
        WebView webview = activity.findViewById(R.id.webview);
        // The WebViewClient maps the https URL to the file under WWW and gives a MIME type by its
        // extension.
        WebResourceResponse response = shadowOf(webview).getWebViewClient()
                .shouldInterceptRequest(webview, "https://www.portal.example/css/style.css");
        assertEquals("text/css", response.getMimeType());
        assertEquals(new String(Files.readAllBytes(style.toPath()), StandardCharsets.UTF_8), readAll(response));
    }

    /** Refused: a toast, and no offline copy. */
    @Test
    public void refusedPermissionToasts() {
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        activity.onRequestPermissionsResult(WebActivity.FILE_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the work posted to the main looper, so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("存储权限被拒绝,可能影响体验", ShadowToast.getTextOfLatestToast());
        assertFalse(www.exists());
    }

    /** A new version is downloaded, unzipped to WWW, reloaded and stored; the same version is not. */
    @Test
    public void newSiteVersionIsDownloadedOnce() throws Exception {
        // 1.0.11 differs from the stored 1.0.10, so its zip is fetched from the zip folder under
        // the version's name.
        portal.put("https://www.portal.example/package.json", new MockResponse().setBody("{\"version\":\"1.0.11\"}"));
        portal.put("https://www.portal.example/zip/1.0.11.zip", new MockResponse().setBody(new Buffer().write(zip("index.html", "portal 1.0.11"))));
        assertEquals("1.0.10", VersionStore.getInstance().get());

        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        // The unzip and the store happen off the test thread, so the test polls until the stored
        // version changes.
        TestHost.assertEventually(() -> "1.0.11".equals(VersionStore.getInstance().get()));
        assertEquals("portal 1.0.11", new String(Files.readAllBytes(new File(www, "index.html").toPath()), StandardCharsets.UTF_8));
        WebView webview = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webview).wasClearCacheCalled());
        assertEquals("https://www.portal.example/#!/home", shadowOf(webview).getLastLoadedUrl());
        // The tunnel is opened once; the two requests after it travel inside and carry only paths.
        assertEquals("CONNECT www.portal.example:443 HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("/package.json", server.takeRequest().getPath());
        assertEquals("/zip/1.0.11.zip", server.takeRequest().getPath());

        Robolectric.setupActivity(WebActivity.class);
        // Expected to time out after five seconds: the three requests above plus this launch's
        // package.json make four, and a second download or a new tunnel would push the count past
        // four.
        assertFalse(TestHost.waitUntil(() -> server.getRequestCount() > 4));
        assertEquals("/package.json", server.takeRequest().getPath());
    }

    /**
     * Builds a one-entry zip in memory; closing the stream writes the zip's central directory, so
     * the bytes are complete only after the try block.
     */
    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String readAll(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads in 1 KiB chunks until read returns -1, then decodes as UTF-8 to compare with the
        // file's text.
        for (int n; (n = response.getData().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
