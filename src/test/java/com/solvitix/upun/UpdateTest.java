/*
 * Checks UpdateDialog on its own: an anonymous subclass records which hook each button calls, and
 * the shown remark ends with the version name. It also checks that the download folder already
 * exists under the external files directory, or under the internal one when there is none.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvitix.upun.entity.Version;
import com.solvitix.upun.util.AppFileHelper;
import com.solvitix.upun.util.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateTest extends AppTest {

    @Test
    public void updateDialogShowsVersionAndCallsHooks() {
        List<String> calls = new ArrayList<>();
        Version version = new Gson().fromJson("{\"code\":\"2\",\"version\":\"2.0\"}", Version.class);
        // The overrides only record their calls, so the test sees exactly which hook each button
        // reaches.
        UpdateDialog dialog = new UpdateDialog(RuntimeEnvironment.getApplication(), R.style.AlertDialogCustom, version) {
            @Override
            public void confirmUpdate() {
                calls.add("confirm");
            }

            @Override
            public void cancelUpdate() {
                calls.add("cancel");
            }
        };
        dialog.show();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version_update_dialog_remark)).getText().toString().endsWith("2.0"));
        dialog.findViewById(R.id.tv_version_update_dialog_cancel).performClick();
        dialog.findViewById(R.id.tv_version_update_dialog_confirm).performClick();
        // Cancel then confirm gives exactly these two entries in click order, so each button
        // called only its own hook, once.
        assertEquals("[cancel, confirm]", calls.toString());
    }

    @Test
    public void appFoldersMadeAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The root is the external files directory when one exists and the internal files
        // directory otherwise.
        File root = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        assertEquals(new File(root, "CRupunFiles/download"), new File(AppFileHelper.DOWNLOAD_PATH));
        // The test never creates the folder, so it must already exist once the app is set up.
        assertTrue(new File(AppFileHelper.DOWNLOAD_PATH).isDirectory());
    }
}
