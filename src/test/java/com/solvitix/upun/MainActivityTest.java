/*
 * Checks MainActivity's two bottom tabs: each click swaps the fragment in fl_main_content and
 * swaps the icon and text colour of both tabs. The me tab is also checked for the cached idCard,
 * the password-change screen and logout. start queues an empty customer page because the customer
 * tab loads its list as soon as the activity is set up.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitix.upun.activity.CustomerActivity;
import com.solvitix.upun.activity.LoginActivity;
import com.solvitix.upun.activity.MainActivity;
import com.solvitix.upun.activity.OneselfActivity;
import com.solvitix.upun.activity.UpdatePwActivity;
import com.solvitix.upun.util.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        reply("{\"code\":200,\"data\":[]}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity m) {
        // Fragment transactions commit asynchronously. Executing the pending ones makes
        // findFragmentById reflect the last tab click.
        m.getSupportFragmentManager().executePendingTransactions();
        return m.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
    }

    private static void assertTab(MainActivity m, int icon, int text, int res, int color) {
        // Robolectric's drawable shadow reports the resource id the icon was created from. The
        // text is checked by its current colour.
        assertEquals(res, shadowOf(((ImageView) m.findViewById(icon)).getDrawable()).getCreatedFromResId());
        assertEquals(m.getColor(color), ((TextView) m.findViewById(text)).getCurrentTextColor());
    }

    @Test
    public void tabsSwapFragmentAndHighlight() throws Exception {
        MainActivity m = start();
        assertTrue(shown(m) instanceof CustomerActivity);
        assertTab(m, R.id.iv_main_customer, R.id.tv_main_customer, R.mipmap.tab_discover_click, R.color.color_bottom_text_click);
        assertTab(m, R.id.iv_main_oneself, R.id.tv_main_oneself, R.mipmap.tab_me, R.color.color_main_bottom_text_init);

        m.findViewById(R.id.ll_main_oneself).performClick();
        assertTrue(shown(m) instanceof OneselfActivity);
        assertTab(m, R.id.iv_main_customer, R.id.tv_main_customer, R.mipmap.tab_discover, R.color.color_main_bottom_text_init);
        assertTab(m, R.id.iv_main_oneself, R.id.tv_main_oneself, R.mipmap.tab_me_click, R.color.color_bottom_text_click);

        // Going back to the customer tab creates the customer fragment again, which sends another
        // list request, so another reply is queued.
        reply("{\"code\":200,\"data\":[]}");
        m.findViewById(R.id.ll_main_customer).performClick();
        assertTrue(shown(m) instanceof CustomerActivity);
        assertTab(m, R.id.iv_main_customer, R.id.tv_main_customer, R.mipmap.tab_discover_click, R.color.color_bottom_text_click);
    }

    @Test
    public void meTabShowsIdCardOpensPasswordChangeAndLogsOut() throws Exception {
        // Seeds the cache so the me tab has an idCard to show and logout has something to clear.
        CacheUtil.setString(app, "idCard", "ID42");
        CacheUtil.setBoolean(app, "is_login", true);
        MainActivity m = start();
        m.findViewById(R.id.ll_main_oneself).performClick();
        shown(m);
        assertEquals("ID42", ((TextView) m.findViewById(R.id.tv_idCard)).getText().toString());

        m.findViewById(R.id.rl_update_div).performClick();
        assertEquals(UpdatePwActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // A second activity kept open so the test can see that logout finishes it as well.
        UpdatePwActivity pw = Robolectric.buildActivity(UpdatePwActivity.class).setup().get();

        m.findViewById(R.id.bt_oneself_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertTrue(pw.isFinishing());
        // Logout leaves idCard as an empty string and is_login false.
        assertEquals("", CacheUtil.getString(app, "idCard"));
        assertFalse(CacheUtil.getBoolean(app, "is_login"));
    }
}
