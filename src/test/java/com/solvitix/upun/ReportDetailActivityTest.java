/*
 * Opens the report detail screen with a ReportDetail parsed from JSON and passed inside a Bundle
 * under "bundle" and "detail". The test checks the title, content and remark text, that every path
 * listed in imgs is fetched from the mock server, and that tapping the second picture opens the
 * image viewer at position 2 of 2.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.solvitix.upun.activity.ReportDetailActivity;
import com.solvitix.upun.entity.ReportDetail;
import com.solvitix.upun.select.ImageBrowseActivity;
import com.solvitix.upun.util.GsonUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReportDetailActivityTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsReportWithServerPicturesAndPictureOpensViewer() throws Exception {
        ReportDetail detail = GsonUtil.getGson().fromJson(
                "{\"id\":9,\"title\":\"T\",\"content\":\"C\",\"remark\":\"R\",\"imgs\":\"u/a.png, u/b.png\"}", ReportDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class).putExtra("bundle", bundle);
        ReportDetailActivity a = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        assertEquals("T", text(a, R.id.tv_report_d_title));
        assertEquals("C", text(a, R.id.tv_report_d_content));
        assertEquals("R", text(a, R.id.tv_report_d_remark));
        // Advancing the main looper one second lets the grid lay out and start its picture loads
        // before the requests are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Set<String> paths = new HashSet<>();
        while (paths.size() < 2) { // a cell laid out again may ask for its picture twice
            paths.add(request(true).getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList("/u/a.png", "/u/b.png")), paths);
        GridView grid = a.findViewById(R.id.gv_report_picture_list);
        // Tapping the second cell's image passes that position to the viewer, which is shown as
        // "2/2" once the viewer is built from the started intent.
        grid.getChildAt(1).findViewById(R.id.iv_report_d_image).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), viewer.getComponent().getClassName());
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, viewer).setup().get();
        assertEquals("2/2", text(browse, R.id.tv_image_browse_index));
    }
}
