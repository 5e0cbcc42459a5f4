/*
 * Builds and shows the app's stock alert dialogs, each bound to the calling activity. Every method
 * calls show() before returning, so the caller gets a dialog that is already on screen and can
 * keep it or dismiss it. The button handlers act on that activity: they open wireless settings,
 * finish the activity, relaunch its own class, or shut the app down after deleting temporary and
 * downloaded files. The class holds no state, and each call makes a new dialog.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.bradeno.moa.daligov_v2.AppManager;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.common.FileUtils;

/**
 * 对话框辅助类(创建对话框管理)
 */
public class DialogHelper {

	/**
	 * 创建无网络连接提示对话框
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog createNoNetworkConnectDialog(final Activity act) {
		// Cancelling deletes the temporary files and then the downloaded files, and only after
		// that calls AppExit with this activity. The settings button leaves the app running while
		// the wireless settings screen opens.
		AlertDialog dlg = new AlertDialog.Builder(act).setTitle("注意")
				.setMessage("当前没有网络连接。请按“设置”进行网络设置，或按“取消”退出程序。")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.deleteTempFile();
						FileUtils.deleteDownloadFile();
						AppManager.getAppManager().AppExit(act);
					}
				}).show();

		return dlg;
	}

	/**
	 * 退出程序对话框
	 * 
	 * @param activity
	 * @return
	 */
	public static Dialog createExitDialog(final Activity activity) {
		// The exit dialog takes its body from the dlg_exit layout instead of a message.
		LayoutInflater factory = LayoutInflater.from(activity);
		final View dlgView = factory.inflate(R.layout.dlg_exit, null);
		// Answering yes finishes only this activity. The no button has no listener, so it just
		// closes the dialog.
		AlertDialog dlg = new AlertDialog.Builder(activity).setView(dlgView)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("否", null).show();

		return dlg;
	}

	/**
	 * 会话失效 对话框
	 * @param activity
	 * @return
	 */
	public static Dialog createSessionInvalidDialog(final Activity activity) {
		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("您的订购信息已经失效，请重新订购商品!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							    Intent intent =new Intent();
							    activity.startActivity(intent);
							}
						}).show();
		return dlg;
	}
	/**
	 * 创建 是否注销 对话框
	 * @param act
	 * @return
	 */
	public static Dialog createLogoutIDialog(final Activity act) {
		// Confirming starts a new instance of the caller's own activity class through an explicit
		// intent. Declining dismisses the dialog.
		AlertDialog dlg = new AlertDialog.Builder(act)
				.setTitle("提示")
				.setMessage("是否注销登录？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(act, act.getClass()));
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
		return dlg;
	}
	
	/**
	 * 远程访问异常对话框
	 * 
	 * @param act
	 *            当前Activity
	 * @return
	 */
	public static Dialog createAppExceptionDialog(final Activity act) {
		// The confirm listener is empty, so the button only closes the dialog, as AlertDialog
		// buttons do by default.
		AlertDialog dlg = new AlertDialog.Builder(act)
		.setTitle("提示")
		.setMessage("服务器繁忙，请稍后再试。")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		})
		.show();
		
		return dlg;
	}
	
	/**
	 * 创建 程序更新下载对话框
	 * 
	 * @param act
	 *            当前Activity
	 * @return
	 */
	public static Dialog createDownloadDialog(Activity act,final ProgressDialog mProgressDialog) {
		AlertDialog dlg = new AlertDialog.Builder(act)
				.setTitle("提示")
				.setMessage("程序已经发布新版本，是否更新？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
		return dlg;
	}
	
}
