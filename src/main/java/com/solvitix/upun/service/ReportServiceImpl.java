/*
 * Loads, shows, creates and edits call reports for the activity it is built with. List and detail
 * lookups go through the OkHttp helper's callbacks. Their results are either handed to invalidate
 * or used to open ReportDetailActivity or ReportUpdateActivity, with the parsed ReportDetail in a
 * bundle. Creating and updating build a multipart request of form fields plus one "files" part per
 * local path. Each sends it with a fresh OkHttpClient and returns to the UI thread before toasting
 * or starting ReportActivity with the customer id.
 */
package com.solvitix.upun.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solvitix.upun.R;
import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.activity.ReportDetailActivity;
import com.solvitix.upun.activity.ReportUpdateActivity;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.entity.ReportDetail;
import com.solvitix.upun.entity.model.ReportListModel;
import com.solvitix.upun.util.AddressUtil;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.Constant;
import com.solvitix.upun.util.GsonUtil;
import com.solvitix.upun.util.MimeUtil;
import com.solvitix.upun.util.ModelWrapper;
import com.solvitix.upun.util.OkHttp;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ReportServiceImpl {

	private BaseActivity mActivity;
	private String tag = "--ReportServiceImpl--";

	public ReportServiceImpl(BaseActivity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * For customerId 5 and page 1, the URL ends in ?customer_id=5&page=1&limit= followed by
	 * Constant.limit. A 200 reply has its data wrapped in a ModelWrapper and passed to invalidate.
	 */
	public void getReportList(int customerId, int page) {
		String url = AddressUtil.REPORT_LIST + "?customer_id=" + customerId + "&page=" + page + "&limit="
				+ Constant.limit;
		Log.e("---", url);
		OkHttp.getAsync(url, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "查询日报列表--抛异常" + e.getMessage());
				Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				if (!StringUtils.isBlank(result)) {
					ReportListModel model = GsonUtil.getGson().fromJson(result, ReportListModel.class);
					// A code other than 200 is reported by toast, and nothing is passed to
					// invalidate.
					if (200 != model.getCode()) {
						Log.e(tag, "后台抛异常~");
						Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					} else {
						ModelWrapper wrapper = new ModelWrapper();
						wrapper.setModel(model.getData());
						mActivity.invalidate(wrapper);
					}
				} else {
					Log.e(tag, "后台返回null");
					Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Fetches one report and opens ReportDetailActivity. The parsed ReportDetail is passed under
	 * the key "detail", inside a Bundle extra named "bundle".
	 */
	public void getReportDetail(int r_id) {
		String url = AddressUtil.REPORT_DETAIL_IMAGE + "?callreport_id=" + r_id;
		Log.e("--url--", url);
		OkHttp.getAsync(url, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "查询日报详情--抛异常" + e.getMessage());
				Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				if (!StringUtils.isBlank(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (200 != code) {
						Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					} else {
						// The data field is taken out as a JSON string and then parsed by Gson
						// into the same ReportDetail shape that the update screen also receives.
						ReportDetail rep = GsonUtil.getGson().fromJson(json.getString("data"), ReportDetail.class);
						Intent intent = new Intent(mActivity, ReportDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", rep);
						intent.putExtra("bundle", bundle);
						mActivity.startActivity(intent);
					}
				} else {
					Log.e(tag, "后台返回null");
					Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sends the same request as getReportDetail. Here the result opens ReportUpdateActivity and
	 * also passes c_id as an int extra next to the bundle.
	 */
	public void jumpReportUpdate(int r_id, int c_id) {
		String url = AddressUtil.REPORT_DETAIL_IMAGE + "?callreport_id=" + r_id;
		OkHttp.getAsync(url, new OkHttp.DataCallBack() {
			@Override
			public void requestFailure(Request request, IOException e) {
				Log.e(tag, "查询日报详情--抛异常" + e.getMessage());
				Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestSuccess(String result) throws Exception {
				if (!StringUtils.isBlank(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (200 != code) {
						Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					} else {
						ReportDetail rep = GsonUtil.getGson().fromJson(json.getString("data"), ReportDetail.class);
						Intent intent = new Intent(mActivity, ReportUpdateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", rep);
						intent.putExtra("bundle", bundle);
						intent.putExtra("c_id", c_id);
						mActivity.startActivity(intent);
					}
				} else {
					Log.e(tag, "后台返回null");
					Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void addReport(String title, String content, String remark, Integer c_id, List<String> fileNames) {
		// The sales id is read from the "s_id" cache entry written at login. Both sid and c_id
		// must be non-null, since toString is called on them.
		Integer sid = CacheUtil.getInteger(mActivity, "s_id");
		// File parts are added first and the text fields after, so the form order is files,
		// customer_id, sales_id, content, title, remark.
		MultipartBody.Builder builder = getRequestBody(fileNames);
		Log.e("---", "--" + sid.toString() + "---" + c_id.toString());
		builder.addFormDataPart("customer_id", c_id.toString());
		builder.addFormDataPart("sales_id", sid.toString());
		builder.addFormDataPart("content", content);
		builder.addFormDataPart("title", title);
		builder.addFormDataPart("remark", remark);
		// Gives the anonymous callback a final int copy of c_id to capture for the ReportActivity
		// extra.
		final int newCid = c_id;
		Request request = new Request.Builder().url(AddressUtil.REPORT_PICTURE_SAVE).post(builder.build()).build();

		// A new client per call bypasses the OkHttp helper. Its callbacks therefore run on an
		// OkHttp worker thread and must post any UI work themselves.
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.e(tag, "--保存日报抛异常啦---" + e.getMessage());
				// okhttp 在子线程回调，提示和页面跳转回到主线程
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				// The body is read here on the worker thread, because reading it blocks and the
				// body can be consumed only once. Only the resulting string is handed to the UI
				// thread.
				final String result = response.body().string();
				Log.e("--成功啦--", "------" + result);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								Log.e("----", "----" + code);
								// A non-200 code or a parse error shows a toast, but the activity
								// finishes below in either case. Only code 200 also starts
								// ReportActivity for the customer.
								if (200 != code) {
									Log.e("--", "11111111");
									Toast.makeText(mActivity, R.string.report_add_service_fail, Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(mActivity, ReportActivity.class);
									intent.putExtra("c_id", newCid);
									mActivity.startActivity(intent);
								}
							} catch (Exception e) {
								Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
								Log.e("--ssss--", e.getMessage());
								e.printStackTrace();
							}
							mActivity.finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Adds one "files" part per path, named after the file and typed by MimeUtil. An empty list
	 * yields a builder holding only the fields the caller adds. The builder is returned unbuilt so
	 * callers can append their form fields.
	 */
	private MultipartBody.Builder getRequestBody(List<String> fileNames) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		for (int i = 0; i < fileNames.size(); i++) {
			File file = new File(fileNames.get(i));
			String fileType = MimeUtil.getMimeType(file);
			builder.addFormDataPart("files", file.getName(),
					RequestBody.create(MediaType.parse(fileType), file));
		}
		return builder;
	}

	/**
	 * Sends the edited report as multipart: new files from fileNames, the report and customer ids,
	 * the text fields, and delNames as the single deleteFiles field.
	 */
	public void updateReport(String title, String content, Integer r_id, Integer c_id, final String remark,
			List<String> fileNames, final String delNames) {
		Log.e(tag, "fileNames.size()=" + fileNames.size() + "---delNames=" + delNames + "---,r_id.toString()="
				+ r_id.toString());
		MultipartBody.Builder builder = getRequestBody(fileNames);
		builder.addFormDataPart("callreport_id", r_id.toString());
		builder.addFormDataPart("content", content);
		builder.addFormDataPart("title", title);
		builder.addFormDataPart("remark", remark);
		builder.addFormDataPart("customer_id", c_id.toString());
		builder.addFormDataPart("deleteFiles", delNames);
		// Gives the callback a final int copy of c_id to capture.
		final int newCid = c_id;
		Request request = new Request.Builder().url(AddressUtil.REPORT_UPDATE_IMAGE).post(builder.build()).build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		Log.e("----", "--" + request.url());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.e(tag, "--修改日报抛异常啦---" + e.getMessage());
				// okhttp 在子线程回调，提示和页面跳转回到主线程
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				// As in addReport, the body is read once on the worker thread before switching to
				// the UI thread.
				final String result = response.body().string();
				Log.e("--成功--", "------" + result);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Here an empty body also counts as a failure, a case addReport does not
						// check.
						if (result == null || "".equals(result)) {
							Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								Log.e("----", "----" + code);
								// Unlike addReport, the activity finishes only on code 200. After
								// a non-200 code or a parse error it stays open behind the failure
								// toast.
								if (200 != code) {
									Toast.makeText(mActivity, R.string.report_u_service_fail, Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(mActivity, ReportActivity.class);
									intent.putExtra("c_id", newCid);
									mActivity.startActivity(intent);
									mActivity.finish();
								}
							} catch (Exception e) {
								Toast.makeText(mActivity, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
								Log.e("--ssss--", e.getMessage());
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}
}
