/*
 * Static holder that hands an image list, a start position and an optional page listener to
 * ImageBrowseActivity, which reads them when it is created. Callers set these values first and
 * then call open. The values persist across openings until they are overwritten.
 */
package com.solvitix.upun.select;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 打开全屏图片浏览：先设置图片、位置和监听，再 open
 */
public class Mango {
    private static List<MultiplexImage> images;
    private static int position;
    private static ImageSelectListener selectListener;

    public static void setImages(List<MultiplexImage> list) {
        images = list;
    }

    public static void setPosition(int p) {
        position = p;
    }

    public static void setImageSelectListener(ImageSelectListener listener) {
        selectListener = listener;
    }

    static List<MultiplexImage> getImages() {
        return images;
    }

    static int getPosition() {
        return position;
    }

    static ImageSelectListener getImageSelectListener() {
        return selectListener;
    }

    /**
     * 打开浏览界面
     */
    public static void open(Context context) throws Exception {
        // No extras are attached; the activity takes everything from the static fields above.
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        context.startActivity(intent);
    }
}
