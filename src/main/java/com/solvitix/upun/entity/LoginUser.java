/*
 * Login response with a result code, an idcard string and the salesperson id, exposed through
 * getters only.
 */
package com.solvitix.upun.entity;

/**
 * 登录返回
 */
public class LoginUser {
    private Integer code;
    private String idcard;
    private Integer sales_id;

    public Integer getCode() {
        return code;
    }

    public String getIdcard() {
        return idcard;
    }

    public Integer getSales_id() {
        return sales_id;
    }
}
