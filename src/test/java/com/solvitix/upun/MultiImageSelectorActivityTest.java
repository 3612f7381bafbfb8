/*
 * Runs the multi-image selector over a fake media store. Media is registered under MediaStore's
 * authority. It answers image queries with the gallery files newest first, and each call appends
 * the given path to gallery and returns a content uri numbered by the new size. Grid position 0 is
 * the camera cell, followed by images newest first, so with two files position 1 is newer and 2 is
 * older. Default paths from the intent start ticked, and done returns the picks as select_result.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.solvitix.upun.ui.selector.MultiImageSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MultiImageSelectorActivityTest extends AppTest {
    /**
     * A default path that is not in the gallery. It stays in the result ahead of anything picked.
     */
    private static final String URL = System.getProperty("upun.base.url") + "upload/a.jpg";
    /**
     * Static so the provider instance Robolectric creates can read it. It is cleared before each
     * test.
     */
    private static final List<File> gallery = new ArrayList<>();
    private File older;
    private File newer;

    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Added newest first, so the last file written is at the top of the grid.
            for (int i = gallery.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{gallery.get(i).getPath()});
            }
            // Any other uri gets null, even though the cursor has already been filled.
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) ? cursor : null;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            gallery.add(new File(path));
            Bundle out = new Bundle();
            // The id is the gallery size after the add, for example 3 for the first camera path.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.size()));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void makeGallery() throws Exception {
        gallery.clear();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        gallery.add(older = write(new File(dir, "older.jpg")));
        gallery.add(newer = write(new File(dir, "newer.jpg")));
        // Registered after the gallery is filled, so the first query sees both files.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private static File write(File f) throws Exception {
        // Three bytes are enough; the selector needs the files only to exist.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    private static MultiImageSelectorActivity open(int mode, String... defaults) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class);
        // Puts the camera cell at grid position 0.
        intent.putExtra("show_camera", true);
        intent.putStringArrayListExtra("default_list", new ArrayList<>(Arrays.asList(defaults)));
        // The tests use 1 for multiple picks and 0 for single mode, which returns on the first
        // pick.
        intent.putExtra("select_count_mode", mode);
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
    }

    private static void click(Activity a, int position) {
        GridView grid = a.findViewById(R.id.gv_selector_image);
        // Needs laid-out grid children, which setup has produced.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static boolean ticked(Activity a, int position) {
        GridView grid = a.findViewById(R.id.gv_selector_image);
        return ((CheckBox) grid.getChildAt(position).findViewById(R.id.cb_selector_check)).isChecked();
    }

    private static List<String> result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringArrayListExtra("select_result");
    }

    @Test
    public void picksFromGalleryStartingFromDefaults() {
        // older is a default, so its cell at position 2 starts ticked.
        MultiImageSelectorActivity a = open(1, URL, older.getPath());
        assertTrue(ticked(a, 2));
        // Clicking 2 unticks older and clicking 1 ticks newer. That leaves URL plus newer, shown
        // as 2 of the limit of 9.
        click(a, 2);
        click(a, 1);
        assertTrue(ticked(a, 1) && !ticked(a, 2));
        TextView done = a.findViewById(R.id.bt_selector_done);
        assertEquals("完成(2/9)", done.getText().toString());
        done.performClick();
        // Defaults come first, followed by new picks in click order.
        assertEquals(Arrays.asList(URL, newer.getPath()), result(a));
    }

    @Test
    public void cameraPhotoJoinsTheResult() throws Exception {
        MultiImageSelectorActivity a = open(1, URL);
        click(a, 0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result leaves the selector open with nothing added.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        click(a, 0);
        camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // Each camera open added one path to gallery: index 2 for the first, 3 for this one.
        // Writing the file before RESULT_OK makes it exist when the selector takes it.
        File photo = write(gallery.get(3));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(URL, photo.getAbsolutePath()), result(a));
    }

    @Test
    public void atMostNineAndSingleMode() {
        // Nine defaults fill the limit of 9. Ticking another image is refused with a toast, and
        // the camera cell opens nothing.
        String[] nine = new String[9];
        Arrays.fill(nine, URL);
        MultiImageSelectorActivity a = open(1, nine);
        click(a, 1);
        assertFalse(ticked(a, 1));
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        click(a, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        MultiImageSelectorActivity single = open(0, URL);
        // Single mode finishes on the first click with only that image. The default URL is not
        // part of the result.
        click(single, 2);
        assertEquals(Arrays.asList(older.getPath()), result(single));
    }
}
