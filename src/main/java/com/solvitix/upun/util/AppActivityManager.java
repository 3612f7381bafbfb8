/*
 * Static registry of activities added by the base classes. finishAllActivity calls finish on each
 * entry, iterating over a copy so that removals during the loop cannot disturb it, and then
 * empties the list.
 */
package com.solvitix.upun.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出登录时全部关闭
 */
public class AppActivityManager {
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
