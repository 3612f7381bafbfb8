/*
 * Drives the report-editing screen. start parses a ReportDetail with id 9, three server pictures
 * and old field values, then passes it with customer id 5. The tests check that the fields are
 * prefilled and that an edit uploads only newly picked local pictures, compressed, along with the
 * names of dropped server pictures. They also check that a pick that cannot be compressed is sent
 * as is, that a refused edit keeps the screen open, and that blank fields send nothing to the API.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.activity.ReportUpdateActivity;
import com.solvitix.upun.entity.ReportDetail;
import com.solvitix.upun.util.AddressUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReportUpdateActivityTest extends AppTest {

    private ReportUpdateActivity start() {
        ReportDetail detail = new Gson().fromJson("{\"id\":9,\"title\":\"old title\",\"content\":\"old content\","
                + "\"remark\":\"old remark\",\"imgs\":\"upload/a.jpg, upload/b.jpg,upload/c.jpg\"}", ReportDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportUpdateActivity.class)
                .putExtra("bundle", bundle).putExtra("c_id", 5);
        return Robolectric.buildActivity(ReportUpdateActivity.class, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editUploadsOnlyNewPicturesWithDeletedNames() throws Exception {
        ReportUpdateActivity edit = start();
        assertEquals("old title", text(edit, R.id.et_report_u_title));
        assertEquals("old content", text(edit, R.id.et_report_u_content));
        assertEquals("old remark", text(edit, R.id.et_report_update_remark));
        GridView grid = edit.findViewById(R.id.gv_report_update_picture);
        await(() -> grid.getChildCount() == 3);
        // Deleting the first cell drops a.jpg and leaves b.jpg and c.jpg.
        grid.getChildAt(0).findViewById(R.id.bt_del).performClick();
        await(() -> grid.getChildCount() == 2);

        // Storage is granted up front, so the first intent started for result is the picker
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.tv_report_update_picture).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        String base = AddressUtil.BASE_URL + "upload/";
        // The picker is preselected with the full URLs, BASE_URL plus upload/ plus name, of only
        // the server pictures still shown.
        assertEquals(Arrays.asList(base + "b.jpg", base + "c.jpg"), picker.getStringArrayListExtra("default_list"));
        // The pick keeps c.jpg, drops b.jpg and adds a new local file, so the grid stays at two
        // cells.
        ArrayList<String> result = new ArrayList<>(Arrays.asList(base + "c.jpg", ReportAddActivityTest.jpeg("new.jpg")));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        await(() -> grid.getChildCount() == 2);

        reply("{\"code\":200}");
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.tv_report_update).performClick();
        Intent list = awaitStarted(edit);
        assertEquals(ReportActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(5, list.getIntExtra("c_id", 0));
        assertTrue(edit.isFinishing());

        RecordedRequest request = request();
        String body = request.getBody().readUtf8();
        assertEquals("/app/updateCallreportAndFiles", request.getPath());
        // Only new.jpg is uploaded, because the kept server picture c.jpg is not sent again.
        assertEquals(1, ReportAddActivityTest.count(body, "name=\"files\"; filename="));
        // new.jpg is sent under another name, as a compressed copy.
        assertFalse(body.contains("new.jpg"));
        // deleteFiles joins bare names with a comma and no space: a.jpg removed with the delete
        // button and b.jpg dropped in the picker give 11 characters.
        assertTrue(body.contains("name=\"deleteFiles\"\r\nContent-Length: 11\r\n\r\na.jpg,b.jpg"));
        // callreport_id is the id 9 taken from the passed detail.
        assertTrue(body.contains("name=\"callreport_id\"\r\nContent-Length: 1\r\n\r\n9"));
        assertTrue(body.contains("name=\"customer_id\"\r\nContent-Length: 1\r\n\r\n5"));
    }

    @Test
    public void newPictureThatFailsToCompressIsUploadedAsPicked() throws Exception {
        ReportUpdateActivity edit = start();
        String base = AddressUtil.BASE_URL + "upload/";
        // All three server pictures are kept, so the unreadable file is the only new one.
        ArrayList<String> result = new ArrayList<>(Arrays.asList(base + "a.jpg", base + "b.jpg", base + "c.jpg",
                ReportAddActivityTest.unreadable()));
        shadowOf(edit).callOnActivityResult(3, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        reply("{\"code\":200}");
        edit.findViewById(R.id.tv_report_update).performClick();
        assertTrue(awaitStarted(edit) != null && edit.isFinishing());
        // The file that failed compression is uploaded under its own name.
        assertTrue(request().getBody().readUtf8().contains("filename=\"n.jpg\""));
    }

    @Test
    public void refusedEditToastsAndStays() throws Exception {
        ReportUpdateActivity edit = start();
        reply("{\"code\":500}");
        edit.findViewById(R.id.tv_report_update).performClick();
        assertEquals(string(R.string.report_u_service_fail), awaitToast());
        // On a refusal this screen stays open and starts nothing, unlike the add screen.
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
        String body = request().getBody().readUtf8();
        assertFalse(body.contains("name=\"files\""));
        // The unchanged title is sent, and "old title" is 9 characters.
        assertTrue(body.contains("name=\"title\"\r\nContent-Length: 9\r\n\r\nold title"));
    }

    @Test
    public void blankContentOrTitleIsRefusedWithoutRequest() throws Exception {
        ReportUpdateActivity edit = start();
        EditText content = edit.findViewById(R.id.et_report_u_content);
        content.setText(" ");
        edit.findViewById(R.id.tv_report_update).performClick();
        // Content is checked before title here, the reverse of the add screen.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("c");
        ((EditText) edit.findViewById(R.id.et_report_u_title)).setText(" ");
        edit.findViewById(R.id.tv_report_update).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // Requests are drained with a 500 ms wait each. Other paths, such as picture fetches, are
        // allowed, but none may reach the /app/ API.
        for (RecordedRequest r; (r = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(r.getPath().startsWith("/app/"));
        }
    }
}
