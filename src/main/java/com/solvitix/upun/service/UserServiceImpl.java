/*
 * Sends a password change for the cached sales user to the server and reports the result on the
 * activity this object was built with. The request is posted asynchronously. The callback shows a
 * toast on a network failure, a blank reply or any code other than 200, and it closes the activity
 * only when the JSON reply carries code 200.
 */
package com.solvitix.upun.service;

import android.util.Log;
import android.widget.Toast;

import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.util.AddressUtil;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.OkHttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UserServiceImpl {

    /**
     * Used as the toast context and closed after a successful change.
     */
    private BaseActivity mActivity;
    private String tag="---UserServiceImpl--";

    public UserServiceImpl(BaseActivity baseActivity) {
        this.mActivity = baseActivity;
    }

    /**
     * The arguments arrive in the order new, old, repeated, and each is sent under its own key.
     * Callers must not swap them, and this method never compares the new and repeated values.
     */
    public void updatePassword(String newpawd,String oldpawd,String againnewpawd) {
        Map<String,String> map = new HashMap<>();
        // The sales id is read from the cache and sent as text, so a user must already be cached
        // before this is called.
        map.put("sales_id",CacheUtil.getInteger(mActivity,"s_id").toString());
        map.put("password",oldpawd);
        map.put("newpassword",newpawd);
        map.put("againnewpassword",againnewpawd);
        OkHttp.postAsync(AddressUtil.UPDATE_PASSWORD, map, new OkHttp.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.e(tag,"修改密码时，抛异常"+e.getMessage());
                Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("recy", "post"+result.toString());
                // A blank body is treated as a failure before any parsing, so an empty reply never
                // reaches new JSONObject.
                if (StringUtils.isBlank(result)) {
                    Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    JSONObject json = new JSONObject(result);
                    // getInt throws when the reply has no numeric code. requestSuccess declares
                    // Exception, so that error is left to OkHttp.
                    int code = json.getInt("code");
                    if (code == 200) {
                        Toast.makeText(mActivity,R.string.update_success,Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    } else {
                        Toast.makeText(mActivity,R.string.update_fail,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
