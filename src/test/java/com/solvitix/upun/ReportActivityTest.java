/*
 * Checks the report list that ReportActivity shows for the customer passed as c_id. Clicking a
 * row's detail or edit button fetches /app/getCallreportAndImgs for that report. Only then does it
 * start the detail or edit screen, with the parsed ReportDetail in the "bundle" extra. A refused
 * reply only gives a toast. Paging and refresh reuse CustomerActivityTest's helpers.
 */
package com.solvitix.upun;

import static com.solvitix.upun.CustomerActivityTest.page;
import static com.solvitix.upun.CustomerActivityTest.refresh;
import static com.solvitix.upun.CustomerActivityTest.row;
import static com.solvitix.upun.CustomerActivityTest.toBottom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.activity.ReportAddActivity;
import com.solvitix.upun.activity.ReportDetailActivity;
import com.solvitix.upun.activity.ReportUpdateActivity;
import com.solvitix.upun.entity.ReportDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReportActivityTest extends AppTest {
    /**
     * Reply for report 9; its title and imgs are checked after they reach the started screen.
     */
    private static final String DETAIL = "{\"code\":200,\"data\":{\"id\":9,\"title\":\"T9\",\"content\":\"C\",\"remark\":\"R\",\"imgs\":\"u/a.jpg\"}}";
    private ReportActivity reports;
    private RecyclerView list;

    private void start(String firstPage) throws Exception {
        reply(firstPage);
        // c_id 5 becomes customer_id=5 in the list query.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("c_id", 5);
        reports = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        list = reports.findViewById(R.id.rcv_report_list);
        assertEquals("/app/getCustomerCallreport?customer_id=5&page=1&limit=10", request().getPath());
    }

    /**
     * Queues DETAIL before the click because the screen opens only after the detail reply arrives.
     * The row built from page(9, 1) asks for report id 9.
     */
    private Intent open(View row, int button, Class<?> screen) throws Exception {
        reply(DETAIL);
        row.findViewById(button).performClick();
        assertEquals("/app/getCallreportAndImgs?callreport_id=9", request().getPath());
        Intent started = awaitStarted(reports);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static ReportDetail detail(Intent started) {
        return (ReportDetail) started.getBundleExtra("bundle").getSerializable("detail");
    }

    @Test
    public void rowOpensDetailAndEdit() throws Exception {
        start(page(9, 1));
        View row = row(list, 0);
        assertEquals("R9", ((TextView) row.findViewById(R.id.tv_report_item_title)).getText().toString());
        assertEquals("T9", detail(open(row, R.id.tv_report_item_detail, ReportDetailActivity.class)).getTitle());
        // The same row is clicked again, so a second detail request and reply are needed.
        Intent edit = open(row, R.id.tv_report_item_update, ReportUpdateActivity.class);
        assertEquals("u/a.jpg", detail(edit).getImgs());
        // The edit screen also gets the customer id, and opening it finishes the list.
        assertEquals(5, edit.getIntExtra("c_id", 0));
        assertTrue(reports.isFinishing());
    }

    @Test
    public void bottomLoadsNextPageAndEmptyRefreshShowsHint() throws Exception {
        start(page(1, 10));
        row(list, 0);
        // 10 + 3 = 13 rows after page 2 arrives.
        reply(page(11, 3));
        toBottom(list);
        assertEquals("/app/getCustomerCallreport?customer_id=5&page=2&limit=10", request().getPath());
        await(() -> list.getAdapter().getItemCount() == 13);
        // An empty first page on refresh clears the list and shows the empty hint.
        reply("{\"code\":200,\"data\":[]}");
        refresh(reports.findViewById(R.id.swl_report_list));
        assertEquals("/app/getCustomerCallreport?customer_id=5&page=1&limit=10", request().getPath());
        await(() -> reports.findViewById(R.id.tv_report_item_is_null).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refusedDetailToastsAddOpensFormAndBackCloses() throws Exception {
        start(page(9, 1));
        // Code 500 on the detail request gives a toast and starts no screen.
        reply("{\"code\":500}");
        row(list, 0).findViewById(R.id.tv_report_item_detail).performClick();
        assertEquals(string(R.string.operation_fail), awaitToast());
        // Add passes the customer id on and finishes the list.
        reports.findViewById(R.id.iv_report_add).performClick();
        Intent add = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(5, add.getIntExtra("c_id", 0));
        assertTrue(reports.isFinishing());
    }

    @Test
    public void backCloses() throws Exception {
        start(page(9, 1));
        reports.findViewById(R.id.iv_report_list_back).performClick();
        assertTrue(reports.isFinishing());
    }
}
