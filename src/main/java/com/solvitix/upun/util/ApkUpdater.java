/*
 * Downloads an APK over HTTP on a background thread, shows progress in a shared ProgressDialog,
 * and then opens the system installer on the saved file. All state is static, and pBar must be set
 * before downFile runs. downFile picks the folder, shows the dialog and starts the thread.
 * handlerProgress polls the byte counters, and setDownFlag(false) stops the copy and closes the
 * dialog. downFail or setup runs the final step on the main thread through handler.
 */
package com.solvitix.upun.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solvitix.upun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApkUpdater {
    /**
     * Set by initPath for each download. setup rebuilds the install path from it, so it must not
     * change between the download and the install.
     */
    public static String downPath = "";
	/**
	 * Written by the download thread and read on the main thread without locking. totalSize comes
	 * from Content-Length, which is negative when the server gives none.
	 */
	private static double totalSize, downedSize;
	public static ProgressDialog pBar;
	/**
	 * Checked on every pass of the copy loop; once it is false, copying stops and the installer is
	 * not launched.
	 */
	private static boolean downFlag = true;
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, and
	 * that thread must be the main thread for the dialog and toast calls.
	 */
	private static Handler handler = new Handler();
	private static Thread downThread;

	public static Thread getDownThread() {
		return downThread;
	}

	public static void setDownThread(Thread downThread) {
		ApkUpdater.downThread = downThread;
	}

	public static boolean isDownFlag() {
		return downFlag;
	}

	/**
	 * Passing false is the cancel path: it stops the loop and also cancels the dialog.
	 */
	public static void setDownFlag(boolean flag) {
		downFlag = flag;
		pBar.cancel();
	}

	public static void downFile(final Context context, final String downloadURL) throws Exception {
		Log.e("----------","-------downFile----");
		// initPath runs first so that downPath is fixed before the thread reads it.
		initPath(context);
		pBar.show();
		// Reset so that a download cancelled earlier does not stop this one at once.
		downFlag = true;
		downThread = new Thread() {
			public void run() {
				// The file name is everything after the last slash, so ".../app/upun.apk" gives
				// "upun.apk".
				String fileName = downloadURL.substring(downloadURL
						.lastIndexOf("/") + 1);
				Log.e("33333333333333", fileName);
				BasicHttpParams httpParams = new BasicHttpParams();
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
						443));
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "utf8");
				// Each download gets a new client and connection manager, and the finally block
				// shuts the manager down.
				ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, registry);
				HttpClient httpClient = new DefaultHttpClient(manager, httpParams);
				HttpGet getFile = new HttpGet(downloadURL);
				InputStream inputFileStream = null;
				FileOutputStream outputFileStream = null;
				try {
					HttpResponse response = httpClient.execute(getFile);
					HttpEntity fileEntity = response.getEntity();
					totalSize = fileEntity.getContentLength();
					inputFileStream = fileEntity.getContent();
					Log.e("---", downPath);
					if (inputFileStream != null) {
						File apkPathFile = new File(downPath);
						if (!apkPathFile.exists()) {
							// mkdir creates only the last folder level, so the parent of downPath
							// must already exist.
							apkPathFile.mkdir();
						}
						File file = new File(downPath, fileName);
						outputFileStream = new FileOutputStream(file);
						byte[] byteArray = new byte[1024];
						int byteEntry;
						downedSize = 0;
						// This first message starts the polling loop, which reschedules itself
						// while downThread is alive.
						handlerProgress.sendEmptyMessage(0);
						while ((byteEntry = inputFileStream.read(byteArray)) != -1) {
							// Checked before each chunk of up to 1024 bytes is written, so a
							// cancel leaves a partial file on disk.
							if (!downFlag) {
								break;
							}
							outputFileStream.write(byteArray, 0, byteEntry);
							downedSize += byteEntry;
						}
					}
					outputFileStream.flush();
					if (outputFileStream != null) {
						outputFileStream.close();
					}

					handlerProgress.removeMessages(0);
					// The installer opens only when the copy ran to the end without a cancel.
					if (downFlag) {
						setup(context,fileName);
					}
				} catch (SocketTimeoutException e) {
					// All three catch blocks end the same way: the stack trace is printed and
					// downFail runs on the main thread.
					e.printStackTrace();
					downFail(context);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFail(context);
				} catch (IOException e) {
					e.printStackTrace();
					downFail(context);
				} finally {
					try {
						if (inputFileStream != null) {
							inputFileStream.close();
						}
						if (outputFileStream != null) {
							outputFileStream.close();
						}
						// Shutting down the manager releases its connections whether the download
						// finished or failed.
						httpClient.getConnectionManager().shutdown();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		downThread.start();

	}

	// Refreshes the progress bar every 300 ms while the download thread runs
	private static Handler handlerProgress = new Handler() {
		public void handleMessage(Message msg) {
			// For example, 512000 of 1024000 bytes gives 50.
			int apkProgress = (int) ((downedSize / totalSize) * 100);
			pBar.setProgress(apkProgress);
			pBar.setCanceledOnTouchOutside(false);
			// Rescheduling stops once the download thread has ended.
			if (downThread != null && downThread.isAlive()) {
				handlerProgress.sendEmptyMessageDelayed(0, 300);
			}
		}
	};

	// A failed download closes the progress dialog and tells the user, on the main thread
	private static void downFail(final Context context) {
		handler.post(new Runnable() {
			public void run() {
				pBar.dismiss();
				Toast.makeText(context, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Runs on handler's thread. It dismisses the dialog and starts an ACTION_VIEW intent with the
	 * APK MIME type, which opens the package installer. NEW_TASK is needed because context may not
	 * be an Activity.
	 */
	public static void setup(final Context context, final String fileName) {
		handler.post(new Runnable() {
			public void run() {
				pBar.dismiss();
				// The internal path already ends in "/", so this gives a doubled slash, which
				// java.io.File collapses to one.
				String newApkPath = ApkUpdater.downPath + "/" + fileName;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(newApkPath)),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Uses the shared download folder when external storage is mounted, otherwise CRupunFiles
	 * under the app's private files directory.
	 */
	public static void initPath(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ApkUpdater.downPath = AppFileHelper.DOWNLOAD_PATH;
		} else {
			ApkUpdater.downPath = context.getFilesDir().getAbsolutePath() + "/CRupunFiles/";
		}
	}

}
