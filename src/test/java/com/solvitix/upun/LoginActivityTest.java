/*
 * Checks the login screen and LoginServiceImpl against the mock server. A code 200 reply to
 * /app/login must cache idCard, s_id and is_login, open MainActivity and finish the login screen.
 * Blank fields, a refused code, an unparsable body and a missing network must open nothing. login
 * sets up the activity, fills both fields and clicks. Replies are queued before the click because
 * the request goes out asynchronously.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.solvitix.upun.activity.LoginActivity;
import com.solvitix.upun.activity.MainActivity;
import com.solvitix.upun.service.LoginServiceImpl;
import com.solvitix.upun.util.CacheUtil;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Application context used to read back what CacheUtil stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private LoginActivity login(String name, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_username)).setText(name);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.bt_login).performClick();
        return a;
    }

    @Test
    public void loginCachesUserAndOpensMain() throws Exception {
        // The reply's idcard and sales_id end up cached as idCard and s_id.
        reply("{\"code\":200,\"idcard\":\"ID42\",\"sales_id\":7}");
        LoginActivity a = login("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        // Recorded requests stay queued on the server, so the request can be read after the
        // activity start has been awaited.
        RecordedRequest r = request();
        assertEquals("/app/login", r.getPath());
        String body = r.getBody().readUtf8();
        assertTrue(body, body.contains("username=zhangsan") && body.contains("password=123456"));
        assertEquals("ID42", CacheUtil.getString(app, "idCard"));
        assertEquals(7, (int) CacheUtil.getInteger(app, "s_id"));
        assertTrue(CacheUtil.getBoolean(app, "is_login"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void blankFieldsWrongPasswordAndBadReplyAreRefused() throws Exception {
        // A whitespace-only name counts as blank. It is refused synchronously with a toast and
        // never reaches the server, so the request count stays 0.
        LoginActivity a = login("  ", "123456");
        assertEquals(string(R.string.username_pw_isnoll), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        reply("{\"code\":401}");
        // Clears the earlier toast so awaitToast waits for the new one. The password field still
        // holds 123456.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.et_username)).setText("zhangsan");
        a.findViewById(R.id.bt_login).performClick();
        assertEquals(string(R.string.login_fail), awaitToast());

        ShadowToast.reset();
        // A body that is not JSON ends in operation_fail instead of a crash.
        reply("not json");
        a.findViewById(R.id.bt_login).performClick();
        assertEquals(string(R.string.operation_fail), awaitToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(CacheUtil.getBoolean(app, "is_login"));
    }

    @Test
    public void noNetworkShowsToastAndLoginWorksOnceItIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no active network, the toast appears during setup.
        assertEquals(string(R.string.login_is_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        reply("{\"code\":200,\"idcard\":\"ID42\",\"sales_id\":7}");
        ((EditText) a.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) a.findViewById(R.id.et_password)).setText("123456");
        a.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
    }

    @Test
    public void getSaleRestoresLogin() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        reply("{\"code\":200,\"data\":{\"id\":9,\"idcard\":\"ID9\"}}");
        // getSale looks the user up by idcard, and the reply's data.id becomes s_id 9.
        new LoginServiceImpl(a).getSale("ID9");
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        assertEquals("/app/getSalesMsg?idcard=ID9", request().getPath());
        assertEquals("ID9", CacheUtil.getString(app, "idCard"));
        assertEquals(9, (int) CacheUtil.getInteger(app, "s_id"));
        assertTrue(CacheUtil.getBoolean(app, "is_login"));
    }
}
