package com.zenlavik.fgw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Points the app's HTTP at a local server, as Config's hosts stay, and waits for the app's background work. */
final class TestHost {

    static MockWebServer portal() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Answers each request by its URL as a proxy is asked for it; 404 for others. */
    static void route(MockWebServer server, final Map<String, MockResponse> responses) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = responses.get(request.getRequestLine().split(" ")[1]);
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    static void assertEventually(BooleanSupplier condition) {
        assertTrue("timed out", waitUntil(condition));
    }
}
