/*
 * Sends the customer HTTP calls for a BaseFragmentActivity. One call pages the sales person's
 * customers into the activity's invalidate method, and the other posts a location for one
 * customer. Both run asynchronously through the OkHttp helper's callbacks. HTTP errors, blank
 * bodies and non-200 codes end in a toast rather than anything returned to the caller. addLocation
 * relies on the "s_id" value that LoginServiceImpl caches at login.
 */
package com.solvitix.upun.service;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseFragmentActivity;
import com.solvitix.upun.entity.model.CustomerListModel;
import com.solvitix.upun.util.AddressUtil;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.Constant;
import com.solvitix.upun.util.GsonUtil;
import com.solvitix.upun.util.Latlng;
import com.solvitix.upun.util.ModelWrapper;
import com.solvitix.upun.util.OkHttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CustomerServiceImpl {

	/**
	 * The activity is used both as the toast context, through its activity field, and as the
	 * receiver of results, through invalidate.
	 */
	private BaseFragmentActivity mActivity;
	private String tag = "---CustomerServiceImpl----";

	public CustomerServiceImpl(BaseFragmentActivity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Fetches one page of this sales person's customers, with page size Constant.limit.
	 */
	public void getCustomerList(int myId, int page) {
		// The query string is built by hand; for myId 7 and page 2 it ends in
		// ?page=2&sales_id=7&limit= followed by Constant.limit.
		String url = AddressUtil.CUSTOMER_LIST + "?page=" + page + "&sales_id=" + myId + "&limit=" + Constant.limit;
		OkHttp.getAsync(url, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "查询销售的客户信息是，抛异常：" + e.getMessage());
				Toast.makeText(mActivity.activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				if (!StringUtils.isBlank(result)) {
					Gson gson = GsonUtil.getGson();
					ModelWrapper wrapper = new ModelWrapper();
					// The body is parsed as a CustomerListModel. Only a code of 200 passes its
					// data on to invalidate, wrapped in a ModelWrapper.
					CustomerListModel list = gson.fromJson(result, CustomerListModel.class);
					if (200 == list.getCode()) {
						wrapper.setModel(list.getData());
						mActivity.invalidate(wrapper);
					} else {
						Toast.makeText(mActivity.activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity.activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void addLocation(Latlng loc, Integer type, Integer customerId) {
		// The sales id comes from the value cached under "s_id" at login, so this call assumes a
		// login has already succeeded.
		Integer salesId = CacheUtil.getInteger(mActivity.activity, "s_id");
		Map<String, String> map = new HashMap<String, String>();
		// customerId and type must be non-null, since toString is called on both of them.
		map.put("customer_id", customerId.toString());
		map.put("sales_id", salesId.toString());
		map.put("longitude", String.valueOf(loc.getLng()));
		map.put("latitude", String.valueOf(loc.getLat()));
		map.put("type", type.toString());
		OkHttp.postAsync(AddressUtil.SAVE_LOCATION, map, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "新增定位时，抛异常" + e.getMessage());
				Toast.makeText(mActivity.activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				if (!StringUtils.isBlank(result)) {
					// Only the code field of the reply is read. The outcome is shown by toast, and
					// the activity is not invalidated.
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (200 == code) {
						Toast.makeText(mActivity.activity, R.string.customer_location_save_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity.activity, R.string.customer_location_save_fail, Toast.LENGTH_SHORT)
								.show();

					}
				} else {
					Toast.makeText(mActivity.activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
