/*
 * Registers each page with AppActivityManager from onCreate until onDestroy so that a global
 * finish can reach it, and provides an empty invalidate hook that subclasses override to receive
 * data.
 */
package com.solvitix.upun.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solvitix.upun.util.AppActivityManager;
import com.solvitix.upun.util.ModelWrapper;

/**
 * 页面基类：登记到 AppActivityManager，服务类通过 invalidate 把数据交回页面
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 接收服务类返回的数据，需要的页面重写
     */
    public void invalidate(ModelWrapper modelWrapper) {
    }
}
