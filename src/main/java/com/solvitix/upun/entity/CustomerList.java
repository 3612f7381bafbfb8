/*
 * Read-only customer row with no setters, so its fields can only be filled by reflection, such as
 * Gson deserialization.
 */
package com.solvitix.upun.entity;

/**
 * 客户列表条目
 */
public class CustomerList {
    private Integer id;
    private String name;
    private String address;
    private String last_time;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLast_time() {
        return last_time;
    }
}
