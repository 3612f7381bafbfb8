/*
 * Fragment base that captures its host activity on attach and keeps it registered with
 * AppActivityManager until detach. onCreateView hands view creation entirely to the subclass's
 * initView, ignoring the inflater and container.
 */
package com.solvitix.upun.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvitix.upun.util.AppActivityManager;
import com.solvitix.upun.util.ModelWrapper;

/**
 * Fragment 基类：activity 为宿主页面，initView 返回本页视图；宿主登记到 AppActivityManager，退出登录时一并关闭
 */
public abstract class BaseFragmentActivity extends Fragment {

    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so that onDetach unregisters the same instance it registered; each attach adds
        // one list entry and each detach removes one.
        activity = getActivity();
        AppActivityManager.addActivity(activity);
    }

    @Override
    public void onDetach() {
        AppActivityManager.removeActivity(activity);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    public abstract View initView();

    /**
     * 接收服务类返回的数据，需要的页面重写
     */
    public void invalidate(ModelWrapper modelWrapper) {
    }
}
