/*
 * Gates app start on location access, then checks for a newer app build before sending the user
 * on. onCreate calls permission(), which either asks for coarse location (the answer arrives in
 * onRequestPermissionsResult) or goes straight to the same GPS check. With GPS on, initMethod
 * checks the network and asks VersionServiceImpl for version data, and invalidate decides between
 * an update prompt and jumpMain. jumpMain starts the AMap location client, whose fixes are written
 * into the shared Constant.latlng, and then opens the main or login screen depending on the cached
 * "is_login" flag.
 */
package com.solvitix.upun.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.entity.Version;
import com.solvitix.upun.entity.model.VersionModel;
import com.solvitix.upun.service.VersionServiceImpl;
import com.solvitix.upun.util.ApkUpdater;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.Constant;
import com.solvitix.upun.util.ModelWrapper;
import com.solvitix.upun.util.PublicMethod;

/**
 * 欢迎界面
 */

public class SplashActivity extends BaseActivity implements AMapLocationListener{
    /**
     * Used as the log tag when the GPS check passes after a permission grant.
     */
    private String tag = "---SplashActivity---";
    private VersionServiceImpl service;
    /**
     * Stays null until jumpMain calls initLocation.
     */
    public AMapLocationClient client;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * The service is built before permission() because that call can reach initMethod
     * synchronously, and initMethod uses the service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        service = new VersionServiceImpl(this);
        permission();

    }
    //初始化方法
    private void initMethod(){

        //判断网络
        if(PublicMethod.getType(getApplicationContext())==-1){
            // A getType result of -1 counts as no network: after the toast the method returns
            // without requesting the version, so nothing moves the user off the splash screen.
            Toast.makeText(this, R.string.login_is_network,Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only with location permission granted and GPS enabled; invalidate below handles
        // a VersionModel result.
        service.getVersion();//获取版本信息
    }
    //权限
    public void permission(){
        // Constant.requestCode is a shared static set to 1 before the request; the answer is
        // handled in onRequestPermissionsResult, which repeats the GPS check done in the else
        // branch here.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){//判断是否有定位权限
            Constant.requestCode = 1;
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, Constant.requestCode);
        }else{
            LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            // Only the GPS provider is tested, so network-based location being on does not let the
            // user through.
            boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!ok) {//判断gps是否开启
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.setTitle("提示");
                builder.setMessage("请开启您的GPS");
                // The dialog's only button closes it and finishes the activity, so the app exits
                // until GPS is on and it is launched again.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }

                });
                builder.create().show();
            }else {
                initMethod();//有定位权限，并且gps已开启则直接初始化
                Log.e("---------","----已开启---");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because one permission was requested; an empty array, as
        // when the request is interrupted, is treated the same as a denial.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ //判断是否已经赋予权限
            // Same GPS gate as in permission(): the dialog finishes the activity, and enabled GPS
            // continues to initMethod.
            LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!ok) {//判断gps是否开启
                AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
                builder.setTitle("提示");
                builder.setMessage("请开启您的GPS");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }

                });
                builder.create().show();

            }else {
                initMethod();
                Log.e(tag,"已开启");
            }

        }else{
            // Denial shows a toast and finishes, so the app cannot be entered without location
            // permission.
            Toast.makeText(this, "您拒绝了定位权限，无法进入APP", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    //定位
    public void initLocation(){
        //初始化client

        client = new AMapLocationClient(this);
        // A new client and option are made on each call; jumpMain calls this just before finishing
        // the splash.
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        client.setLocationListener(this);
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //定位时间间隔
        mLocationOption.setInterval(3000);
        // The option asks for high-accuracy mode with a 3000 ms interval before it is applied and
        // the client is started; fixes are delivered to onLocationChanged.
        mLocationOption.setOnceLocationLatest(true);
        client.setLocationOption(mLocationOption);
        client.startLocation();//启动定位
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each fix overwrites the shared Constant.latlng, which CustomerAdapter reads for its
        // arrive and leave actions; null fixes are ignored.
        if(amapLocation != null) {
            Double geoLat = amapLocation.getLatitude();
            Double geoLng = amapLocation.getLongitude();
            Constant.latlng.setLat(geoLat);
            Constant.latlng.setLng(geoLng);
        }
    }
    //检查是否存在新版本
    @Override
    public void invalidate(final ModelWrapper mw) {
        // The cast requires the wrapper's model to be a VersionModel.
        final VersionModel versionModel = (VersionModel) mw.getModel();
        Log.e("---",(versionModel.getCode() == 200 && versionModel.getData() != null)+"--"+versionModel.getCode()+"_"+versionModel.getData());
        // Only code 200 with non-null data leads to a version comparison; any other reply goes
        // straight to jumpMain.
        if(versionModel.getCode() == 200 && versionModel.getData() != null){
            final Version update = versionModel.getData();
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                // Server code "12" against installed versionCode 11 gives 12 > 11, so the prompt
                // is shown; "11" or lower goes to jumpMain. A code that is not an integer throws,
                // and the outer catch shows the busy toast without calling jumpMain.
                if(Integer.parseInt(update.getCode()) > packageInfo.versionCode){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                    builder.setTitle("版本提示");
                    builder.setMessage("您有新版本需要更新~");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // The bar runs from 0 to 100. It is handed to ApkUpdater.pBar before
                            // downFile and is not shown from this method.
                            ProgressDialog pd = new ProgressDialog(SplashActivity.this);
                            //设置当前的进度
                            pd.setProgress(0);
                            pd.setMax(100);//设置最大进度
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为长进度条
                            pd.setTitle(getResources().getString(R.string.splash_download));
                            pd.setMessage(getResources().getString(R.string.splash_wait));
                            pd.setCanceledOnTouchOutside(false);//设置点击整个dialog以外不会消失
                            try {
                                // Cancelling clears the down flag if the download thread is still
                                // alive, drops the thread reference, and dismisses the version
                                // dialog.
                                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface di) {
                                        if(ApkUpdater.getDownThread()!=null&&ApkUpdater.getDownThread().isAlive()){//如线程未结束，通知其结束
                                            ApkUpdater.setDownFlag(false);//终止下载
                                        }
                                        ApkUpdater.setDownThread(null);
                                        dialog.dismiss();
                                    }
                                });
                                //设置进度条对象
                                ApkUpdater.pBar = pd;
                                //下载APK
                                ApkUpdater.downFile(SplashActivity.this,update.getUrl());
                            } catch (Exception e) {
                                Toast.makeText(SplashActivity.this, "服务繁忙，请稍后", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });
                    // Declining the update continues into the app as if no update existed.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpMain();
                            dialog.cancel();
                        }
                    });
                    AlertDialog upDialog = builder.create();
                    // Not cancelable, so the back key cannot dismiss it; the user must pick
                    // confirm or cancel.
                    upDialog.setCancelable(false);
                    upDialog.show();
                }else{
                    jumpMain();
                }
            } catch (Exception e) {
                Toast.makeText(SplashActivity.this, "服务繁忙，请稍后", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else{
            jumpMain();
        }
    }
    /**
     * Location starts before the screen switch so Constant.latlng gets filled. The cached
     * "is_login" boolean picks MainActivity when true and LoginActivity otherwise, and finish
     * removes the splash from the back stack.
     */
    private void jumpMain(){
        initLocation();
        if(CacheUtil.getBoolean(SplashActivity.this, "is_login")) {
            this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }else{
            this.startActivity(new Intent(SplashActivity.this,LoginActivity.class));
        }

        this.finish();
    }
}
