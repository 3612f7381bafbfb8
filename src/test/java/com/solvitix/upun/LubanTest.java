/*
 * Checks the Luban compressor on real files in the app's files directory. compress launches it at
 * gear 3 and expects onStart to have been recorded before launch returns. It then waits for a
 * second callback and returns the output file or the error. The result is replaced by "off main"
 * if that callback did not run on the main looper, as the listener's contract requires.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.solvitix.upun.util.luban.Luban;
import com.solvitix.upun.util.luban.OnCompressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

public class LubanTest extends AppTest {
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final List<Object> told = new ArrayList<>();

    private Object compress(File file) throws Exception {
        Luban.get(RuntimeEnvironment.getApplication()).load(file).putGear(3).setCompressListener(0, new OnCompressListener() {
            public void onStart() { told.add("start"); }
            public void onSuccess(File out) { told.add(onMain(out)); }
            public void onError(Throwable e) { told.add(onMain(e)); }
        }).launch();
        // Exactly one entry right after launch shows that success or error arrives later,
        // asynchronously.
        assertEquals(Arrays.asList("start"), told);
        await(() -> told.size() == 2);
        return told.get(1);
    }

    private static Object onMain(Object o) {
        // Looper.myLooper is the calling thread's looper, so a callback run on a worker thread is
        // caught here.
        return Looper.myLooper() == Looper.getMainLooper() ? o : "off main";
    }

    @Test
    public void bigPictureBecomesSmallerNewFile() throws Exception {
        File big = new File(dir, "big.jpg");
        // A 3000x2000 bitmap saved at quality 100 gives an input that must come out smaller.
        Bitmap bitmap = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(big)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        long size = big.length();
        File small = (File) compress(big);
        assertNotEquals(big, small);
        // The source file keeps its size, so compression writes a separate file.
        assertEquals(size, big.length());
        assertTrue(small.length() > 0 && small.length() < size);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(small)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Gear 3 scales the width to 1280 and keeps the 3:2 ratio: 1280 * 2000 / 3000 = 853.33,
        // stored as 853.
        assertEquals("1280x853", bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void undecodableFileGivesError() throws Exception {
        File bad = new File(dir, "bad.jpg");
        Files.write(bad.toPath(), "not a picture".getBytes());
        // By default Robolectric decodes any bytes as an image. Turning that off makes decoding
        // fail, so the error callback is reached.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertTrue(compress(bad) instanceof Throwable);
    }
}
