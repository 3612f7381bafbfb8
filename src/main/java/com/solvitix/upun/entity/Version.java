/*
 * New-version info in which code, version and url are all kept as strings and read through
 * getters.
 */
package com.solvitix.upun.entity;

/**
 * 新版本信息
 */
public class Version {
    private String code;
    private String version;
    private String url;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
