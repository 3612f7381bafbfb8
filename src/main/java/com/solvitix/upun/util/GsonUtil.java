/*
 * Holds one shared Gson instance, created when the class loads, for all callers.
 */
package com.solvitix.upun.util;

import com.google.gson.Gson;

/**
 * Gson 单例
 */
public class GsonUtil {
    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
