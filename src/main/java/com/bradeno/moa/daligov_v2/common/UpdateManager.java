/*
 * Checks the server for a newer build and, if the user agrees, downloads it and starts the
 * installer. checkAppUpdate fetches the version reply on a worker thread, and parseVersion stores
 * versionCode, versionName and downloadUrl in fields. A Handler on the calling thread then
 * compares versionCode with the installed one to decide whether to show the notice dialog.
 * Accepting shows the progress dialog, creates mHandler and starts downloadApk, whose thread
 * shares progress, interceptFlag and apkFilePath with that handler and posts DOWN_UPDATE,
 * DOWN_OVER or DOWN_FAIL. A successful check must fill the fields before a download starts, since
 * the file name and address come from them.
 */
package com.bradeno.moa.daligov_v2.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.api.ApiClient;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新工具包：检查服务器上的版本，有新版本时下载并安装
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private static UpdateManager updateManager;

	private Context mContext;
	private AppContext appContext;
	// 下载进度对话框
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private int progress;
	// 取消下载
	private boolean interceptFlag;

	// 服务器上的版本
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	// 下载的安装包
	private String apkFilePath;

	private Handler mHandler;

	/**
	 * One shared instance is created on first use. Each checkAppUpdate call replaces its context,
	 * and dialogs are built on the latest one.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 
	 * @param context
	 * @param isShowMsg
	 *            是否显示"已是最新版本"及失败的提示
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		this.appContext = (AppContext) context.getApplicationContext();
		// new Handler() binds to the calling thread's Looper, so checkAppUpdate must be called
		// from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// For example, a server code of 12 against an installed 11 shows the dialog,
					// while 11 against 11 only shows a toast when isShowMsg is true. Any exception
					// while fetching or parsing arrives as what 0.
					if (versionCode > getCurrentVersionCode()) {
						showNoticeDialog();
					} else if (isShowMsg) {
						Toast.makeText(mContext, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
					}
				} else if (isShowMsg) {
					Toast.makeText(mContext, "无法获取版本更新信息", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					InputStream is = ApiClient.http_get(appContext, appContext.getServerUrl()
							+ "version");
					parseVersion(is);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 解析版本信息：&lt;root&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;downloadUrl/&gt;&lt;/root&gt;
	 */
	private void parseVersion(InputStream is) throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			// The locals are copied to the fields only after the whole document is read, so a
			// parse error leaves the previous values. A missing versionCode stays 0 and never
			// beats an installed code.
			int code = 0;
			String name = null;
			String url = null;
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("versionCode")) {
						code = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("versionName")) {
						name = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("downloadUrl")) {
						url = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
			versionCode = code;
			versionName = name;
			downloadUrl = url;
		} finally {
			is.close();
		}
	}

	/**
	 * 当前程序的版本号
	 */
	private int getCurrentVersionCode() {
		int code = 0;
		try {
			// If the package lookup fails, the code is 0, so any positive server code brings up
			// the update notice.
			code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("程序已经发布新版本，是否更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载对话框并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");

		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only raises the flag; the worker sees it before its next read and stops.
				interceptFlag = true;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		// Created before downloadApk starts the worker, because the worker posts to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_UPDATE:
					mProgress.setProgress(progress);
					mProgressText.setText(progress + "%");
					break;
				case DOWN_OVER:
					downloadDialog.dismiss();
					installApk();
					break;
				case DOWN_FAIL:
					downloadDialog.dismiss();
					Toast.makeText(mContext, "新版本下载失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		downloadApk();
	}

	/**
	 * 下载安装包到下载目录(带会话cookie)
	 */
	private void downloadApk() {
		// Reset so that a cancellation from an earlier download does not stop this one at once.
		interceptFlag = false;
		progress = 0;
		// Read on the calling thread and sent as the Cookie header, so the download uses the
		// current session.
		final String cookie = appContext.getProperty("cookie");
		new Thread() {
			public void run() {
				try {
					File dir = FileUtils.getDownloadDir();
					dir.mkdirs();
					// Named from versionName, so "2.1" gives moa_2.1.apk; an earlier file with
					// that name is overwritten.
					File apkFile = new File(dir, "moa_" + versionName + ".apk");
					apkFilePath = apkFile.getAbsolutePath();

					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
							.openConnection();
					conn.setRequestProperty("Cookie", cookie);
					conn.connect();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						mHandler.sendEmptyMessage(DOWN_FAIL);
						return;
					}
					// getContentLength is -1 when the server gives no length; progress then stays
					// 0 while the bytes still arrive.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!interceptFlag && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// The float cast avoids integer division: 512000 of 1024000 bytes
							// gives 0.5 times 100 = 50, where int division would give 0.
							progress = (int) (((float) count / length) * 100);
						}
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
					fos.close();
					is.close();
					conn.disconnect();
					// On cancel no message is posted, since the cancel handler has already
					// dismissed the dialog.
					if (interceptFlag) {
						// 取消下载，删除不完整的安装包
						apkFile.delete();
					} else {
						// 下载完成，安装
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		Intent i = new Intent(Intent.ACTION_VIEW);
		// This MIME type makes the system package installer handle the file.
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
