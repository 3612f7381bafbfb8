package com.solvitix.upun.select;

/**
 * 浏览器里的一张图片：本地路径或网络地址
 */
public class MultiplexImage {
    private String path;
    //图片类型，调用方传1（普通图片）
    private int type;

    public MultiplexImage(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
