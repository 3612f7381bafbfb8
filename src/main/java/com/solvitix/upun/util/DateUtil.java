/*
 * Formats a Date with a new SimpleDateFormat on each call, so no formatter state is shared between
 * threads.
 */
package com.solvitix.upun.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * pattern 为空时按 yyyy-MM-dd 格式化
     */
    public static String dateToString(Date date, String pattern) {
        // A null pattern falls back to DATE_PATTERN.
        return new SimpleDateFormat(pattern == null ? DATE_PATTERN : pattern, Locale.CHINA).format(date);
    }
}
