package com.solvitix.upun.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开全屏图片浏览：先设置图片、位置和监听，再 open
 */
public class Mango {
    private static List<MultiplexImage> images;
    private static int position;
    private static ImageSelectListener selectListener;

    public static void setImages(List<MultiplexImage> list) {
        images = list == null ? null : new ArrayList<>(list);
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
     * 打开浏览界面，没有图片时抛出异常
     */
    public static void open(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        if (images == null || images.isEmpty()) {
            throw new Exception("no images to browse");
        }
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //浏览结束后释放监听
    static void clear() {
        images = null;
        position = 0;
        selectListener = null;
    }
}
