/*
 * Immutable wrapper around one image path, which the browser passes straight to Glide.
 */
package com.solvitix.upun.select;

/**
 * 浏览器里的一张图片：本地路径或网络地址
 */
public class MultiplexImage {
    private String path;

    //type：图片类型，调用方传1（普通图片），浏览时不区分
    public MultiplexImage(String path, int type) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
