/*
 * Static Android helpers that read device state for callers. getType classifies the active
 * connection as 1 (Wi-Fi), 0 (mobile) or -1. getLatLng checks location permission, picks an
 * enabled provider, logs the last known fix and requests one more update. That update reaches the
 * single static locationListener, which getLatLng calls share. isListNull parses a JSON reply and
 * empties the caller's list in place when its data field reads [null].
 */
package com.solvitix.upun.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

/**
 * 公共方法类 ， 获取一些信息等
 */

public class PublicMethod {

    /**
     * 网络类型：1 为 WIFI，0 为移动网络，其他或无网络为 -1
     */
    public static int getType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Stays -1 for connected types other than Wi-Fi and mobile, such as Ethernet; the Wi-Fi
        // constant is 1 and the mobile constant is 0.
        int result = -1;
        // With no active network, for example in airplane mode, the method returns -1 before any
        // type is read.
        if (networkInfo == null) {
            return -1;
        }
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            result = ConnectivityManager.TYPE_WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            result = ConnectivityManager.TYPE_MOBILE;
        }
        return result;
    }

    /**
     * 获取位置经纬度  --未完成
     */
    public static String getLatLng(Activity context) {
        //获取位置服务 LocationManager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        //判断权限 如果没打开手机定位权限
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "请开启定位服务", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Only enabled providers are listed; the two branches below choose nothing, so the
        // provider actually used comes from getBestProvider.
        List<String> list = locationManager.getProviders(true);
        //获取位置
        if (list.contains(LocationManager.GPS_PROVIDER)) {
            //是否为 GPS 位置控制器
        } else if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            //是否为 网络位置控制器
        }
        // These settings guide the provider choice made by getBestProvider below.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
        criteria.setAltitudeRequired(false);//无海拔
        criteria.setBearingRequired(false);//无方向
        criteria.setCostAllowed(false);//无 费用
        criteria.setPowerRequirement(Criteria.POWER_LOW);//低能耗
        //自动获取最新的位置控制器
        String provider = locationManager.getBestProvider(criteria, true);
        // With location services off no provider is enabled: the same toast, and null.
        if (provider == null) {
            Toast.makeText(context, "请开启定位服务", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The cached fix may be null when the provider has none yet; here it is only logged.
        Location location = locationManager.getLastKnownLocation(provider);
        Log.e("----", location + "=location--");
        // 单次更新，位置监听器收到后自动移除
        locationManager.requestSingleUpdate(provider, locationListener, null);
        // Callers get null without permission or provider and an empty string otherwise. The
        // fix reaches locationListener, which only logs it.
        return "";
    }

    /**
     * One listener object shared by every getLatLng call; it receives the requested update and
     * provider on or off events, and each callback only logs.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.e("---", "22222222222222" + location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
            Log.e("---", "33333333333");

        }

        @Override
        public void onProviderDisabled(String s) {
            Log.e("---", "00000000000");

        }
    };

    /**
     * 接口返回值判断是否为空，\"[null]\"为空时清空列表
     */
    public static List isListNull(String data, List mList) throws Exception {
        // Throws a JSONException when data is not a JSON object or has no data key; Android's
        // getString turns a non-string value into its JSON text, so an array holding one null
        // reads as [null].
        JSONObject jsonObject = new JSONObject(data);
        String data1 = jsonObject.getString("data");
        Log.e("---", "--" + data1.getClass());
        // Only the exact text [null] counts as empty; [] or any other content leaves the list as
        // it was.
        if (data1.equals("[null]")) {
            // Empties the caller's list in place, so the returned reference is that same list, now
            // with no elements.
            mList.removeAll(mList);
        }
        return mList;
    }


}
