/*
 * Keeps a static reference to the running Application for app-wide access, and sets up story file
 * paths when the app starts.
 */
package com.solvitix.upun;

import android.app.Application;

import com.solvitix.upun.util.AppFileHelper;

public class MyApplication extends Application {

    private static MyApplication context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = MyApplication.this;

        AppFileHelper.initStoryPath();
    }

    public static MyApplication getMyApplication() {
        return context;
    }
}
