/*
 * Compresses one image file to a JPEG in the app's cache on a shared background thread and reports
 * the result on the main thread. Each instance holds a file, an index and a listener. launch calls
 * onStart on the caller's thread and then queues compress. compress reads the bounds, decodes with
 * a power-of-two sample size, scales the long side down to at most 1280, applies the EXIF rotation
 * and writes at quality 60. Any throwable goes to onError instead. All instances share one queue,
 * so their tasks run one after another.
 */
package com.solvitix.upun.util.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片压缩：Luban.get(context).load(file).putGear(3).setCompressListener(index, listener).launch()
 * 每次 get 都是新的实例，压缩结果写到 cacheDir/luban 下的新文件
 */
public class Luban {
    //一张一张地压缩，避免同时解码多张大图
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "luban");
            // Daemon, so a queued compression never keeps the process alive.
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    /**
     * Goes into the output name, so files written in the same millisecond still differ when their
     * indexes differ.
     */
    private int index;
    private OnCompressListener listener;

    private Luban(Context context) {
        // The application context avoids holding an Activity while a task waits in the queue.
        this.context = context.getApplicationContext();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    //只用到三档，压缩参数见 compress
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setCompressListener(int index, OnCompressListener listener) {
        this.index = index;
        this.listener = listener;
        return this;
    }

    public void launch() {
        // Runs before queueing, so load and setCompressListener must already have been called.
        listener.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(compress(), null);
                } catch (Throwable e) {
                    post(null, e);
                }
            }
        });
    }

    //把结果送回主线程
    private void post(final File result, final Throwable e) {
        // Each launch ends in exactly one onSuccess or onError, run on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(e);
                }
            }
        });
    }

    private File compress() throws IOException {
        //三档：长边不超过1280，质量60(只用到三档)
        int maxSide = 1280;
        int quality = 60;
        String path = file.getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A non-positive size means the file could not be decoded as an image.
        if (width <= 0 || height <= 0) {
            throw new IOException("can not decode image: " + path);
        }
        int longSide = Math.max(width, height);
        int sample = 1;
        // Doubles sample while the halved long side stays at or above 1280: for 4000 px,
        // 4000/2=2000 continues and 4000/4=1000 stops, so sample is 2 and the decoded long side is
        // about 2000.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // A new Options clears inJustDecodeBounds for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new IOException("can not decode image: " + path);
        }

        //缩放到长边 maxSide 以内，并按 EXIF 旋转
        Matrix matrix = new Matrix();
        int bitmapLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (bitmapLong > maxSide) {
            // Continuing the example, 2000 px gives a scale of 1280/2000 = 0.64, bringing the long
            // side to 1280.
            float scale = (float) maxSide / bitmapLong;
            matrix.postScale(scale, scale);
        }
        int degree = readDegree(path);
        if (degree != 0) {
            // Added after the scale, so createBitmap applies both in one pass.
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, which must not be recycled while it is
            // still the bitmap in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        File dir = new File(context.getCacheDir(), "luban");
        dir.mkdirs();
        // Timestamp plus index keeps names distinct; the files accumulate in cacheDir/luban and
        // nothing here deletes them.
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        // try-with-resources closes the stream even if writing throws.
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        // Frees the pixels once they are written; only the file is returned.
        bitmap.recycle();
        return out;
    }

    /**
     * Opens a new stream on each call, because decodeStream consumes it and both the bounds pass
     * and the real decode need one.
     */
    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    //读取照片的旋转角度
    private static int readDegree(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which maps to no rotation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations land here as well and get no rotation.
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Any failure while reading EXIF falls back to no rotation.
            return 0;
        }
    }
}
