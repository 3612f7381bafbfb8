package com.solvitix.upun.util;

/**
 * 常量
 */
public class Constant {
    //权限请求码
    public static int requestCode;
    //最近一次定位，SplashActivity 的定位监听写入
    public static Latlng latlng = new Latlng();
    //每页条数
    public static int limit = 10;
}
