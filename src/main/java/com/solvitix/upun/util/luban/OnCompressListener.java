package com.solvitix.upun.util.luban;

import java.io.File;

/**
 * 压缩回调，都在主线程调用
 */
public interface OnCompressListener {
    //开始压缩
    void onStart();

    //压缩成功，返回新文件
    void onSuccess(File file);

    //压缩失败
    void onError(Throwable e);
}
