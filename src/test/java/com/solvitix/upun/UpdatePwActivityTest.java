/*
 * Drives the password-change screen. submit builds the screen on the first call of a test, caching
 * sales id 7 first; on every call it resets toasts, fills the old, new and confirm fields, and
 * taps the button. The tests check the posted form and the close on success, then the empty,
 * mismatch and refused cases.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solvitix.upun.activity.UpdatePwActivity;
import com.solvitix.upun.util.CacheUtil;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdatePwActivityTest extends AppTest {

    /**
     * Kept across submit calls within one test, so later submits type into the same activity.
     */
    private UpdatePwActivity screen;

    private void submit(String old, String pw, String again) {
        if (screen == null) {
            CacheUtil.setInteger(RuntimeEnvironment.getApplication(), "s_id", 7);
            screen = Robolectric.buildActivity(UpdatePwActivity.class).setup().get();
        }
        // Reset so the latest toast comes from this submit.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_old_pw)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pw)).setText(pw);
        ((EditText) screen.findViewById(R.id.et_new_confim_pw)).setText(again);
        screen.findViewById(R.id.bt_update_password).performClick();
    }

    @Test
    public void changeSendsFormAndCloses() throws Exception {
        reply("{\"code\":200}");
        submit("old1", "new2", "new2");
        assertEquals(string(R.string.update_success), awaitToast());
        RecordedRequest r = request();
        assertEquals("/app/updatePassword", r.getPath());
        String body = r.getBody().readUtf8();
        for (String p : new String[] {"sales_id=7", "password=old1", "newpassword=new2", "againnewpassword=new2"}) {
            // Padding the body with & makes each field match whole: "&password=old1&" cannot match
            // inside "newpassword=old1".
            assertTrue(body, ("&" + body + "&").contains("&" + p + "&"));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyMismatchAndRefusalShowToasts() throws Exception {
        submit("old1", "", "new2");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Both the empty and the mismatched input are refused before any request is sent.
        submit("old1", "new2", "new3");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        reply("{\"code\":500}");
        submit("bad", "new2", "new2");
        assertEquals(string(R.string.update_fail), awaitToast());
        // After a refusal the screen stays open so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
