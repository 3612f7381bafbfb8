/*
 * Checks that Mango's static image list, start position and select listener reach
 * ImageBrowseActivity. The test builds the viewer from the intent that Mango.open started. A swipe
 * must move the "n/total" index and report the new position to the listener.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solvitix.upun.select.ImageBrowseActivity;
import com.solvitix.upun.select.Mango;
import com.solvitix.upun.select.MultiplexImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MangoTest extends AppTest {

    @Test
    public void opensViewerAtPositionAndReportsSwipes() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String base = System.getProperty("upun.base.url");
        // The URLs point at the mock server, which serves no such files, so the test relies only
        // on the list, not on image content.
        Mango.setImages(Arrays.asList(new MultiplexImage(base + "a.jpg", 1),
                new MultiplexImage(base + "b.jpg", 1), new MultiplexImage(base + "c.jpg", 1)));
        // Position is zero-based, so 1 shows as "2/3".
        Mango.setPosition(1);
        List<Integer> told = new ArrayList<>();
        Mango.setImageSelectListener(told::add);
        Mango.open(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the recorded intent, so the viewer is built from it here.
        ImageBrowseActivity viewer = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vp_image_browse);
        TextView index = viewer.findViewById(R.id.tv_image_browse_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        // Setting the page notifies the listener synchronously with 2, and the index becomes
        // "3/3".
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList(2), told);
        assertEquals("3/3", index.getText().toString());
    }
}
