/*
 * Salesperson record with a numeric id and an idcard string, read through getters only.
 */
package com.solvitix.upun.entity;

/**
 * 销售人员
 */
public class Sale {
    private Integer id;
    private String idcard;

    public Integer getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }
}
