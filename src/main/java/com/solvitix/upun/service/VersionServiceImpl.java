/*
 * Asks the server for the current Android app version on behalf of the splash screen and hands the
 * parsed result back to it. The request is posted asynchronously with type=android. A network
 * failure or a blank reply only shows a toast. Otherwise the JSON body is mapped to VersionModel
 * with the shared Gson, wrapped in a ModelWrapper and passed to the activity's invalidate method.
 */
package com.solvitix.upun.service;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvitix.upun.R;
import com.solvitix.upun.activity.SplashActivity;
import com.solvitix.upun.entity.model.VersionModel;
import com.solvitix.upun.util.AddressUtil;
import com.solvitix.upun.util.GsonUtil;
import com.solvitix.upun.util.ModelWrapper;
import com.solvitix.upun.util.OkHttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;

public class VersionServiceImpl {

    /**
     * The field is typed as SplashActivity rather than a base activity because results are
     * delivered through its invalidate method.
     */
    private SplashActivity mActivity;
    private String tag="--VersionServiceImpl--";

    public VersionServiceImpl(SplashActivity homeActivity) {
        this.mActivity = homeActivity;
    }

    public void getVersion() {
        Map<String,String> map = new HashMap<>();
        // Only the platform type is sent; no user id goes with this request.
        map.put("type","android");
        Log.e("--",AddressUtil.VERSION);
        OkHttp.postAsync(AddressUtil.VERSION, map, new OkHttp.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.e(tag,"查询版本信息时，抛异常"+e.getMessage());
                Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("recy", "post"+result.toString());
                Gson gson = GsonUtil.getGson();
                // A blank reply never reaches invalidate, so in that case the splash screen gets
                // no callback, just as on a network failure.
                if (StringUtils.isBlank(result)) {
                    Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Gson maps fields by name, and any field missing from the reply keeps its
                    // default value.
                    VersionModel versionModel = gson.fromJson(result.toString(), VersionModel.class);
                    ModelWrapper<VersionModel> versionModelModelWrapper = new ModelWrapper<>();
                    versionModelModelWrapper.setModel(versionModel);
                    mActivity.invalidate(versionModelModelWrapper);
                }
            }
        });
    }

}
