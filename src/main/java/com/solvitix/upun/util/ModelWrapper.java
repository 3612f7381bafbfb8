/*
 * Generic holder that passes one result of any type to a page's invalidate.
 */
package com.solvitix.upun.util;

/**
 * 数据包装类，服务类把接口返回的数据交给界面的 invalidate
 */
public class ModelWrapper<T> {
    private T model;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
