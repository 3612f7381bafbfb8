/*
 * Report detail with an id, title, content, remark and an imgs string, made Serializable so it can
 * travel in a Bundle between pages.
 */
package com.solvitix.upun.entity;

import java.io.Serializable;

/**
 * 日报详情，经 Bundle 传给详情和修改页面
 */
public class ReportDetail implements Serializable {
    /**
     * Fixed so that a serialized instance still reads back after compatible edits to this class.
     */
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String title;
    private String content;
    private String remark;
    private String imgs;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgs() {
        return imgs;
    }
}
