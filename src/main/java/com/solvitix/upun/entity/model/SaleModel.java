/*
 * Salesperson response envelope holding only the Sale under data, with no code field.
 */
package com.solvitix.upun.entity.model;

import com.solvitix.upun.entity.Sale;

/**
 * 销售人员接口返回
 */
public class SaleModel {
    private Sale data;

    public Sale getData() {
        return data;
    }
}
