/*
 * Tests the customer list that MainActivity shows, through real clicks and scrolls against the
 * mock server. start caches sales id 7 and queues the first page before setup, because setup sends
 * the first list request straight away. It then checks that request's query. The static helpers
 * page, row, toBottom and refresh are also used by ReportActivityTest.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvitix.upun.activity.MainActivity;
import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.Constant;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CustomerActivityTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    /**
     * Builds a code 200 reply holding n customers numbered from `from`. For example, page(5, 1)
     * gives one entry with id 5, name C5 and title R5; n = 0 gives an empty data array.
     */
    static String page(int from, int n) {
        StringBuilder s = new StringBuilder("{\"code\":200,\"data\":[");
        for (int i = from; i < from + n; i++) {
            s.append(i > from ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"C").append(i)
                    .append("\",\"address\":\"A\",\"last_time\":\"T\",\"title\":\"R").append(i).append("\"}");
        }
        return s.append("]}").toString();
    }

    private void start(String firstPage) throws Exception {
        // The cached s_id becomes sales_id=7 in the list query asserted below.
        CacheUtil.setInteger(RuntimeEnvironment.getApplication(), "s_id", 7);
        reply(firstPage);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rcv_customer_list);
        assertEquals("/app/getSalesCustomerMsg?page=1&sales_id=7&limit=10", request().getPath());
    }

    static View row(RecyclerView rv, int position) throws Exception {
        // Rows exist only after the asynchronous reply has been applied to the adapter, so this
        // waits for it first.
        await(() -> rv.getAdapter().getItemCount() > position);
        // Robolectric does not lay views out by itself. Measuring and laying out at 320x480 makes
        // the RecyclerView bind view holders; otherwise findViewHolderForAdapterPosition returns
        // null. The position must fit in that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 480);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void toBottom(RecyclerView rv) {
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Advances the main looper clock by five seconds so the smooth-scroll animation finishes
        // and the list's scroll listener sees the bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static void refresh(View swipe) throws Exception {
        // Reads the private listener by reflection and calls onRefresh directly, as a finished
        // swipe would, without faking touch events.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void firstPageListsCustomersAndRowOpensReports() throws Exception {
        start(page(5, 1));
        View row = row(list, 0);
        assertEquals("C5", ((TextView) row.findViewById(R.id.tv_customer_item_name)).getText().toString());
        row.findViewById(R.id.ll_customer_item).performClick();
        // The click starts the activity synchronously, so no await is needed here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("c_id", 0));
    }

    @Test
    public void bottomLoadsNextPageAndRefreshReloadsFirst() throws Exception {
        // A full first page of 10 lets scrolling request page 2. The page 2 reply is queued before
        // the scroll, and the list then holds 10 + 2 = 12 rows.
        start(page(1, 10));
        row(list, 0);
        reply(page(11, 2));
        toBottom(list);
        assertEquals("/app/getSalesCustomerMsg?page=2&sales_id=7&limit=10", request().getPath());
        await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, main.findViewById(R.id.ll_load_more).getVisibility());
        // A refresh replaces the list instead of appending, so the count drops to 1 rather than
        // growing to 13.
        reply(page(1, 1));
        refresh(main.findViewById(R.id.swl_customer_list));
        assertEquals("/app/getSalesCustomerMsg?page=1&sales_id=7&limit=10", request().getPath());
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void emptyFirstPageShowsHintAndRefusedReplyToasts() throws Exception {
        start("{\"code\":200,\"data\":[]}");
        View hint = main.findViewById(R.id.tv_customer_item_is_null);
        await(() -> hint.getVisibility() == View.VISIBLE);
        // A non-200 code is refused with the operation_fail toast, and the empty hint is hidden
        // again.
        reply("{\"code\":500}");
        refresh(main.findViewById(R.id.swl_customer_list));
        assertEquals(string(R.string.operation_fail), awaitToast());
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void arriveAndLeaveSendTheLastFix() throws Exception {
        start(page(5, 1));
        View row = row(list, 0);
        // The static Constant.latlng is set directly as the last location fix that arrive and
        // leave send.
        Constant.latlng.setLat(30.5);
        Constant.latlng.setLng(120.25);
        reply("{\"code\":200}");
        row.findViewById(R.id.tv_customer_item_arrive).performClick();
        assertEquals(string(R.string.customer_location_save_success), awaitToast());
        String body = request().getBody().readUtf8();
        // The body is form-encoded. Arrive sends type=0 and leave sends type=1.
        for (String field : new String[] {"customer_id=5", "sales_id=7", "longitude=120.25", "latitude=30.5", "type=0"}) {
            assertTrue(body, body.contains(field));
        }
        reply("{\"code\":500}");
        row.findViewById(R.id.tv_customer_item_leave).performClick();
        RecordedRequest leave = request();
        assertEquals("/app/saveLocation", leave.getPath());
        assertTrue(leave.getBody().readUtf8().contains("type=1"));
        // This compares the text instead of using awaitToast, because the earlier success toast is
        // still the latest one until the fail toast replaces it.
        await(() -> string(R.string.customer_location_save_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
