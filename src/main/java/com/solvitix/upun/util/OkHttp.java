/*
 * Wraps the client from HttpUtil in asynchronous GET and form POST helpers, and posts every
 * callback to the main thread through one Handler. The response body is read on the network
 * thread. An IOException while reading it, or any exception thrown by requestSuccess, is delivered
 * to requestFailure instead.
 */
package com.solvitix.upun.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步请求封装，回调在主线程执行
 */
public class OkHttp {
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread loads
     * this class.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public interface DataCallBack {
        void requestFailure(Request request, IOException e);

        void requestSuccess(String result) throws Exception;
    }

    public static void getAsync(String url, DataCallBack callBack) {
        enqueue(new Request.Builder().url(url).build(), callBack);
    }

    public static void postAsync(String url, Map<String, String> params, DataCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each map entry becomes one form field, and FormBody URL-encodes both names and
            // values.
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callBack);
    }

    private static void enqueue(final Request request, final DataCallBack callBack) {
        HttpUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.requestFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String result;
                try {
                    // Reading here, on the background thread, keeps the UI thread from blocking on
                    // the network; string() consumes the body.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callBack.requestSuccess(result);
                        } catch (Exception e) {
                            Log.e("OkHttp", "处理返回数据异常", e);
                            // Wrapping gives callers a single failure path; for example, a parse
                            // error inside requestSuccess arrives as an IOException whose cause is
                            // that error.
                            callBack.requestFailure(request, new IOException(e));
                        }
                    }
                });
            }
        });
    }
}
