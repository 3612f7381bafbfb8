/*
 * Builds the app root and download paths, preferring external app storage and falling back to
 * internal files when it is unavailable.
 */
package com.solvitix.upun.util;

import com.solvitix.upun.MyApplication;

import java.io.File;

/**
 * 应用目录，启动时创建
 */
public class AppFileHelper {
    //应用根目录
    public static String STORY_PATH;
    //APK 下载目录
    public static String DOWNLOAD_PATH;

    /**
     * Must run before the static paths are read, since both stay null until then.
     */
    public static void initStoryPath() {
        File root = MyApplication.getMyApplication().getExternalFilesDir(null);
        if (root == null) {
            root = MyApplication.getMyApplication().getFilesDir();
        }
        STORY_PATH = root.getAbsolutePath() + "/CRupunFiles/";
        DOWNLOAD_PATH = STORY_PATH + "download/";
        // mkdirs also creates the root folder on the way to the download folder.
        new File(DOWNLOAD_PATH).mkdirs();
    }
}
