/*
 * Signs a sales person in or restores their session. On success it caches the idcard, the sales id
 * and a login flag through CacheUtil, then calls invalidate(null) on the activity. login posts
 * credentials as a form, while getSale looks the person up by idcard instead. The "s_id" key
 * written here is what the customer and report services later read as the sales id.
 */
package com.solvitix.upun.service;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.entity.LoginUser;
import com.solvitix.upun.entity.Sale;
import com.solvitix.upun.entity.model.SaleModel;
import com.solvitix.upun.util.AddressUtil;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.GsonUtil;
import com.solvitix.upun.util.OkHttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;

public class LoginServiceImpl {

	private BaseActivity mActivity;
	private String tag = "---LoginServiceImpl---";

	public LoginServiceImpl(BaseActivity mActivity) {
		this.mActivity = mActivity;
	}

	public void login(String username, String password) {
		Map<String, String> map = new HashMap<String, String>();
		// Credentials are sent as form fields; neither is checked for null or blank here.
		map.put("username", username);
		map.put("password", password);
		OkHttp.postAsync(AddressUtil.LOGIN, map, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "登录时，抛异常" + e.getMessage());
				Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				Gson gson = GsonUtil.getGson();
				if (!StringUtils.isBlank(result)) {
					LoginUser user = gson.fromJson(result.toString(), LoginUser.class);
					// A reply with no code, or with a code other than 200, counts as a failed
					// login.
					if (user != null && user.getCode() != null && 200 == user.getCode()) {
						CacheUtil.setString(mActivity, "idCard", user.getIdcard());
						// These cache keys must match the ones read elsewhere; for example, the
						// other services send "s_id" as sales_id.
						CacheUtil.setInteger(mActivity, "s_id", user.getSales_id());
						CacheUtil.setBoolean(mActivity, "is_login", true);
						mActivity.invalidate(null);
					} else {
						Toast.makeText(mActivity, R.string.login_fail, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void getSale(String idCard) {
		String url = AddressUtil.SALE_MSG + "?idcard=" + idCard;
		Log.e(tag, url);
		OkHttp.getAsync(url, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "登录时，抛异常" + e.getMessage());
				Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				if (!StringUtils.isBlank(result)) {
					SaleModel model = GsonUtil.getGson().fromJson(result, SaleModel.class);
					// Unlike login, this path does not check the reply code: any reply with
					// non-null data is taken as the sales person. A reply without data ends with
					// no toast and no invalidate.
					if (model.getData() != null) {
						Sale sale = model.getData();
						CacheUtil.setString(mActivity, "idCard", sale.getIdcard());
						CacheUtil.setInteger(mActivity, "s_id", sale.getId());
						CacheUtil.setBoolean(mActivity, "is_login", true);
						mActivity.invalidate(null);
					}
				} else {
					Log.e(tag, "查询销售人员信息抛异常。");
					Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
