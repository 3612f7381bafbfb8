/*
 * Report list response envelope pairing a primitive int code with the report rows; data stays null
 * if never set.
 */
package com.solvitix.upun.entity.model;

import com.solvitix.upun.entity.ReportList;

import java.util.List;

/**
 * 日报列表接口返回
 */
public class ReportListModel {
    private int code;
    private List<ReportList> data;

    public int getCode() {
        return code;
    }

    public List<ReportList> getData() {
        return data;
    }
}
