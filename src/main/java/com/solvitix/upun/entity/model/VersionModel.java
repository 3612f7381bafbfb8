/*
 * Version check response envelope: an int code plus the Version data, which stays null if never
 * set.
 */
package com.solvitix.upun.entity.model;

import com.solvitix.upun.entity.Version;

/**
 * 版本接口返回
 */
public class VersionModel {
    private int code;
    private Version data;

    public int getCode() {
        return code;
    }

    public Version getData() {
        return data;
    }
}
