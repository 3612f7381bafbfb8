/*
 * Maps a file's extension to a MIME type, falling back to application/octet-stream.
 */
package com.solvitix.upun.util;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按文件后缀取 MIME 类型，上传文件用
 */
public class MimeUtil {
    public static String getMimeType(File file) {
        String name = file.getName();
        // Takes the lowercased text after the last dot; with no dot, lastIndexOf gives -1, so the
        // whole name is used, for example README becomes readme.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "application/octet-stream" : type;
    }
}
