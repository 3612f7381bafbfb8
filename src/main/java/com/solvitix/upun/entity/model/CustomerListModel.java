/*
 * Customer list response envelope. code is a primitive int, so it stays 0 if never set, and data
 * stays null.
 */
package com.solvitix.upun.entity.model;

import com.solvitix.upun.entity.CustomerList;

import java.util.List;

/**
 * 客户列表接口返回
 */
public class CustomerListModel {
    private int code;
    private List<CustomerList> data;

    public int getCode() {
        return code;
    }

    public List<CustomerList> getData() {
        return data;
    }
}
