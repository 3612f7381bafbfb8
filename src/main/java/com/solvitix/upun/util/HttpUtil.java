/*
 * Hands out one shared OkHttpClient, built when the class loads and rebuilt on access only if the
 * field is null.
 */
package com.solvitix.upun.util;

import okhttp3.OkHttpClient;

/**
    singleton 单例
 */
public class HttpUtil {
    private static OkHttpClient okHttpClient=new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient=new OkHttpClient();
        }
        return okHttpClient;
    }
}
