/*
 * Callback that the browser invokes with the zero-based page index on each page change.
 */
package com.solvitix.upun.select;

/**
 * 图片浏览翻页时回调当前位置
 */
public interface ImageSelectListener {
    void select(int position);
}
