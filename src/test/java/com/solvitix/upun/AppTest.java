package com.solvitix.upun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: a MockWebServer on the address that upun.base.url (set by surefire) names,
 * answering app/ calls with the queued replies in order and other paths (pictures, the APK) with
 * the files served, or 404; and waits for the app's asynchronous replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Protected so subclasses can read things such as getRequestCount.
     */
    protected MockWebServer server = new MockWebServer();
    /**
     * Each /app/ request takes one entry. If a test triggers more calls than it queued, the extra
     * calls get 404 after the poll times out.
     */
    private final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
    /**
     * Concurrent map because dispatch runs on the server's thread while tests write from the test
     * thread.
     */
    private final Map<String, MockResponse> files = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The five second poll lets a reply queued just after the call still be used.
                // files.get gives null for an unserved path, which falls through to 404.
                MockResponse response = request.getPath().startsWith("/app/")
                        ? replies.poll(5, TimeUnit.SECONDS) : files.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // Only the port is taken from the property; the host is always loopback.
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.parse(System.getProperty("upun.base.url")).port());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void reply(String json) {
        replies.add(new MockResponse().setBody(json));
    }

    protected void serve(String path, MockResponse response) {
        files.put(path, response);
    }

    /** The next app/ call that reached the server; with pictures, any request. */
    protected RecordedRequest request(boolean pictures) throws InterruptedException {
        while (true) {
            // Returns null if nothing was recorded within five seconds, which fails the test
            // below.
            RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
            if (r == null) {
                throw new AssertionError("no request reached the server");
            }
            // Skipped non-app requests are consumed, so a later request(true) cannot see them.
            if (pictures || r.getPath().startsWith("/app/")) {
                return r;
            }
        }
    }

    protected RecordedRequest request() throws InterruptedException {
        return request(false);
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    protected static void await(Condition condition) throws Exception {
        // Ten second deadline. The condition is checked after each idle, so it is checked at least
        // once even if the deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper, so callbacks posted from background
            // threads are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Gives the app's worker threads time to post their results between polls.
            Thread.sleep(20);
        }
    }

    protected static String awaitToast() throws Exception {
        // Tests call ShadowToast.reset first when an earlier toast must not satisfy this.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent awaitStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // A one-element array because a lambda cannot assign a local. getNextStartedActivity
        // removes the intent it returns, so it has to be kept here.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * holds may throw, so conditions can call helpers that throw checked exceptions.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }
}
