/*
 * Drives the report-adding screen under Robolectric against a mock web server and checks the
 * multipart request it sends. start caches a sales id of 7 and passes customer id 5, and each test
 * then fills the form, goes through the permission and picker round trip or feeds a pick result
 * directly, submits, and reads the recorded body. The jpeg, unreadable and count helpers are
 * static so the update test can reuse them. The cases covered are a normal upload, a picture that
 * cannot be compressed, blank fields with denied storage, and refused or unparseable replies.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.activity.ReportAddActivity;
import com.solvitix.upun.ui.selector.MultiImageSelectorActivity;
import com.solvitix.upun.util.CacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class ReportAddActivityTest extends AppTest {
    /**
     * The same one-element array is granted on the application and passed to
     * onRequestPermissionsResult, so the permission granted matches the permission reported.
     */
    private final String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The 7 cached under s_id and the 5 passed as c_id come back in the uploaded form as sales_id
     * and customer_id, and as the c_id extra of the list screen opened afterwards.
     */
    private ReportAddActivity start() {
        CacheUtil.setInteger(RuntimeEnvironment.getApplication(), "s_id", 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportAddActivity.class).putExtra("c_id", 5);
        return Robolectric.buildActivity(ReportAddActivity.class, intent).setup().get();
    }

    /**
     * Writes a real 40x30 JPEG at quality 90 into the app's files directory and returns its
     * absolute path, so the screen has a decodable picture to compress.
     */
    static String jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Counts occurrences by splitting, where limit -1 keeps trailing empty pieces: "xAyA" split on
     * "A" gives x, y and an empty string, so 3 - 1 = 2. part is read as a regular expression, and
     * the strings passed here contain no special characters.
     */
    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void picturesAreCompressedAndUploadedInOneRequest() throws Exception {
        ReportAddActivity add = start();
        // The title field is prefilled with today's date as yyyy-MM-dd, which is 10 characters and
        // so gives the Content-Length of 10 checked for the title part.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((EditText) add.findViewById(R.id.et_report_add_title)).getText().toString());
        Application app = RuntimeEnvironment.getApplication();
        add.findViewById(R.id.tv_report_add_picture).performClick();
        // Before storage is granted, the first intent started for result is the permission request
        // itself, under request code 1.
        assertEquals(1, shadowOf(add).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(storage);
        // Only after the grant is reported does the screen open the picker, under request code 3.
        add.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        Intent picker = started.intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            picked.add(jpeg(name));
        }
        // Three picture paths come back under select_result, matched to the picker intent by
        // receiveResult.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        GridView grid = add.findViewById(R.id.gv_share_circle_picture);
        // The grid fills its cells after layout rather than immediately, so the test polls until
        // all three appear.
        await(() -> grid.getChildCount() == 3);
        // Deleting the second cell removes b.jpg and leaves a.jpg and c.jpg.
        grid.getChildAt(1).findViewById(R.id.bt_del).performClick();
        await(() -> grid.getChildCount() == 2);

        ((EditText) add.findViewById(R.id.et_report_add_content)).setText("visited");
        reply("{\"code\":200}");
        // Clearing drops the permission and picker intents, so awaitStarted returns the screen
        // opened by the submit.
        shadowOf(add).clearNextStartedActivities();
        add.findViewById(R.id.tv_report_add).performClick();
        Intent list = awaitStarted(add);
        assertEquals(ReportActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(5, list.getIntExtra("c_id", 0));
        assertTrue(add.isFinishing());

        RecordedRequest request = request();
        String body = request.getBody().readUtf8();
        assertEquals("/app/saveCallreportAndFiles", request.getPath());
        // One request carries both the fields and every picture.
        assertEquals(1, server.getRequestCount());
        assertEquals(2, count(body, "name=\"files\"; filename="));
        // Both kept pictures are sent, yet neither a.jpg nor c.jpg appears, so each went under
        // another file name as a compressed copy.
        assertFalse(body.contains("a.jpg") || body.contains("c.jpg"));
        // Each form part carries a Content-Length header, here 1 for the single digit 5.
        assertTrue(body.contains("name=\"customer_id\"\r\nContent-Length: 1\r\n\r\n5"));
        assertTrue(body.contains("name=\"sales_id\"\r\nContent-Length: 1\r\n\r\n7"));
        assertTrue(body.contains("name=\"content\"\r\nContent-Length: 7\r\n\r\nvisited"));
        assertTrue(body.contains("name=\"title\"\r\nContent-Length: 10\r\n\r\n" + today));
        // The remark part is present even though the field was never filled, so only its name is
        // checked.
        assertTrue(body.contains("name=\"remark\""));
    }

    /**
     * With invalid image data disallowed, decoding these plain-text bytes fails, which is what
     * forces the compression step to fail for n.jpg.
     */
    static String unreadable() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "n.jpg");
        Files.write(file.toPath(), "not a picture".getBytes());
        return file.getPath();
    }

    @Test
    public void pictureThatFailsToCompressIsUploadedAsPicked() throws Exception {
        ReportAddActivity add = start();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(jpeg("a.jpg"), unreadable()));
        // Request code 3 is the code the picker was started with, so calling onActivityResult
        // directly skips the permission and picker steps.
        shadowOf(add).callOnActivityResult(3, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        ((EditText) add.findViewById(R.id.et_report_add_content)).setText("visited");
        reply("{\"code\":200}");
        add.findViewById(R.id.tv_report_add).performClick();
        awaitStarted(add);
        String body = request().getBody().readUtf8();
        assertEquals(2, count(body, "name=\"files\"; filename="));
        // The picture that failed compression still counts among the two file parts and is sent
        // under its own name with its raw bytes.
        assertTrue(body.contains("filename=\"n.jpg\"") && body.contains("not a picture"));
    }

    @Test
    public void blankFieldsAndDeniedStorageAreRefused() throws Exception {
        ReportAddActivity add = start();
        EditText title = add.findViewById(R.id.et_report_add_title);
        // A title of a single space is refused just like an empty one, and the title is checked
        // before the content.
        title.setText(" ");
        add.findViewById(R.id.tv_report_add).performClick();
        assertEquals(string(R.string.report_add_value_title), ShadowToast.getTextOfLatestToast());
        title.setText("t");
        add.findViewById(R.id.tv_report_add).performClick();
        assertEquals(string(R.string.report_add_value_content), ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server.
        assertEquals(0, server.getRequestCount());

        add.findViewById(R.id.tv_report_add_picture).performClick();
        assertEquals(1, shadowOf(add).getNextStartedActivityForResult().requestCode);
        // Storage was never granted in this test, and a denial opens no picker and shows only the
        // denial message.
        add.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertEquals("您拒绝了相册权限，无法上传图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrUnreadableReplyToastsOnMainThreadAndCloses() throws Exception {
        // A code of 500 and a body that is not JSON each lead to a different toast.
        String[][] cases = {{"{\"code\":500}", string(R.string.report_add_service_fail)},
                {"oops", string(R.string.operation_fail)}};
        for (String[] c : cases) {
            // Reset so the latest toast belongs to the current case, not to the previous loop
            // pass.
            ShadowToast.reset();
            ReportAddActivity add = start();
            ((EditText) add.findViewById(R.id.et_report_add_content)).setText("visited");
            reply(c[0]);
            add.findViewById(R.id.tv_report_add).performClick();
            // A second tap while the first request is still pending is answered with the repeat
            // toast and does not send again.
            add.findViewById(R.id.tv_report_add).performClick();
            assertEquals(string(R.string.report_add_repeat), ShadowToast.getTextOfLatestToast());
            // Unlike the update screen, this screen finishes even when the reply is a refusal.
            await(() -> add.isFinishing());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(add).getNextStartedActivity());
            // No pictures were picked, so the body has no files part at all.
            assertFalse(request().getBody().readUtf8().contains("name=\"files\""));
        }
    }
}
