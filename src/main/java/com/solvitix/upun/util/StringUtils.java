/*
 * Treats a null or zero-size list as empty and, only in that case, shows the reminder as a short
 * toast when it is non-null and non-empty.
 */
package com.solvitix.upun.util;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
 * 列表判空工具类
 */

public class StringUtils {


    /**
     * 判断列表是否为空
     */
    public static boolean checkListEmpty(List mList, String reMind, Context context) {
        if (mList == null || mList.size() == 0) {
            if (reMind != null && !reMind.isEmpty()) {
                Toast.makeText(context, reMind, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return false;
        }
    }

}
