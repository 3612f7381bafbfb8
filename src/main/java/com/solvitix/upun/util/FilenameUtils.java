/*
 * Detects a Windows host by checking whether the platform's file path separator is the backslash;
 * the class holds no state and cannot be instantiated.
 */
package com.solvitix.upun.util;

import java.io.File;

/**
 * 路径 工具类 ，获取当前系统
 */
public class FilenameUtils {
    private static final char WINDOWS_SEPARATOR = '\\';//window的L路径分隔符
    private static final char SYSTEM_SEPARATOR = File.separatorChar;//系统的路径分隔符

    private FilenameUtils() {

    }

    /**
     * 是否为 Windows 系统
     */
    public static boolean isSystemWindows() {
        return SYSTEM_SEPARATOR == WINDOWS_SEPARATOR;
    }

}
