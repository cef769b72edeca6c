/*
 * Checks the server for a newer app version. When one exists, it either asks the user or goes
 * straight to downloading the apk, then opens the system installer on the file. check() sends the
 * current version name, and its response handler chooses between prompt() and download().
 * download() runs an AsyncTask that writes the file while a progress dialog is shown, and calls
 * install() on success. A date kept in shared preferences ties the calls together: declining an
 * automatic check stores today, so later automatic checks that day return early, and install()
 * clears that date.
 */
package com.nornetra.ejy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.data.VersionInfo;
import com.nornetra.ejy.dialog.DownUpdateDialog;
import com.nornetra.ejy.dialog.PromptDialog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 版本更新：查询新版本（version/getAppVersion），提示后下载 apk 到 /download/，交给安装程序。
 */
public class UpgradeUtils {

	/**
	 * @param autoDownload 有新版本时不提示直接下载
	 * @param mode 0 启动时自动检查（当天选过"否"就不再提示），1 手动检查（没有新版本也提示）
	 */
	public static void check(final Activity act, final boolean autoDownload, final int mode) {
		// Today as yyyy-MM-dd, compared as plain text with the stored refusal date, so only an
		// exact match for the same day skips the request.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (mode == 0 && today.equals(SharedPreferencesUtil.getUpdateTime(act))) {
			return;
		}
		final String versionName = HttpRequestUtils.getVersionName(act);
		BaseRequestUtils.getInstance().getAppVersion(act, versionName, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a manual check reports a failed request; an automatic check at startup
				// fails silently.
				if (mode == 1) {
					toast(act, "网络服务异常");
				}
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONObject resData = jsonObj.optJSONObject("resData");
					if ("0".equals(jsonObj.optString("resCode")) && resData != null) {
						String verid = resData.optString("versionId");
						// Versions are compared by removing the dots and comparing the resulting
						// integers, e.g. "2.1.3" becomes 213 and beats "2.1.0" at 210; a version
						// that is not numeric throws and ends in the catch below.
						if (Integer.parseInt(verid.replace(".", "")) > Integer.parseInt(versionName.replace(".", ""))) {
							VersionInfo info = new VersionInfo(verid, resData.optString("apkloadpath"),
									resData.optString("versionDate"), resData.optString("versionDesc"), resData.optString("flag"));
							if (autoDownload) {
								download(act, info);
							} else {
								prompt(act, info, mode, today);
							}
						} else if (mode == 1) {
							toast(act, BaseRequestUtils.getRrrCodeMsg("1050"));
						}
					} else if (mode == 1) {
						toast(act, BaseRequestUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void prompt(final Activity act, final VersionInfo info, final int mode, final String today) {
		// The response can arrive after the activity has started finishing; in that case no dialog
		// is shown.
		if (act.isFinishing()) {
			return;
		}
		// A one-element array lets the anonymous listener reach the dialog, which is only assigned
		// after the listener has been built.
		final PromptDialog[] dialog = new PromptDialog[1];
		dialog[0] = new PromptDialog(act, R.style.mycall, "发现新版本，是否选择更新？", "是", "否",
				new PromptDialog.MyDialogListener() {
					@Override
					public void ok() {
						dialog[0].dismiss();
						download(act, info);
					}

					@Override
					public void cancel() {
						dialog[0].dismiss();
						// Only an automatic check remembers the refusal; declining after a manual
						// check leaves the stored date, so the next startup asks again.
						if (mode == 0) {
							SharedPreferencesUtil.setUpdateTime(act, today);
						}
					}
				});
		dialog[0].show();
	}

	private static void download(final Activity act, VersionInfo info) {
		String url = info.getVerurl();
		// The saved name is the last path segment of the URL in lower case, e.g. ".../App_2.apk"
		// is written as "app_2.apk".
		final String apkName = url.substring(url.lastIndexOf("/") + 1).toLowerCase();
		final String dir = Environment.getExternalStorageDirectory() + "/download/";
		final DownUpdateDialog[] dialog = new DownUpdateDialog[1];
		final AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				new File(dir).mkdirs();
				InputStream in = null;
				OutputStream out = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
					conn.setConnectTimeout(6000);
					in = conn.getInputStream();
					out = new FileOutputStream(dir + apkName);
					// The content length is held as a float so that count / size is a fraction,
					// e.g. 1048576 of 4194304 bytes publishes 25.
					float size = conn.getContentLength();
					byte[] buf = new byte[4096];
					int count = 0;
					// The copy stops at end of stream or as soon as the task is cancelled from the
					// dialog's button.
					for (int n; (n = in.read(buf)) != -1 && !isCancelled(); ) {
						out.write(buf, 0, n);
						count += n;
						publishProgress((int) (count / size * 100));
					}
					return !isCancelled();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread, and dialog[0] is already set because the dialog is
				// created before execute().
				dialog[0].update(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				dialog[0].dismiss();
				if (ok) {
					SharedPreferencesUtil.setFristOpenApp(act, true);
					install(act, new File(dir + apkName));
				} else {
					toast(act, "下载失败");
				}
			}
		};
		// The dialog's button cancels the task with interruption. A cancelled AsyncTask skips
		// onPostExecute, so neither the installer nor the failure toast follows.
		dialog[0] = new DownUpdateDialog(act, R.style.MyDialog, new DownUpdateDialog.MyDialogListener() {
			@Override
			public void onClick(View v) {
				task.cancel(true);
				dialog[0].dismiss();
			}
		});
		// A touch outside the progress dialog does not close it.
		dialog[0].setCanceledOnTouchOutside(false);
		dialog[0].show();
		toast(act, "开始下载,请稍后...");
		// The URL reaches doInBackground as params[0].
		task.execute(url);
	}

	private static void install(Activity act, File apk) {
		// Clears the stored refusal date, so the next automatic check runs even if the user
		// declined earlier that day.
		SharedPreferencesUtil.setUpdateTime(act, "");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apk.getAbsolutePath()), "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

	private static void toast(Activity act, String msg) {
		Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
	}
}
