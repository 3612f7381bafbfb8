/*
 * Read-only report list row holding id, title, content and last_time, with getters and no setters.
 */
package com.solvitix.upun.entity;

/**
 * 日报列表条目
 */
public class ReportList {
    private Integer id;
    private String title;
    private String content;
    private String last_time;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLast_time() {
        return last_time;
    }
}
