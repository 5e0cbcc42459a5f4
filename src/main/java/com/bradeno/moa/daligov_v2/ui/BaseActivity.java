/*
 * Base class for the app's activities. It stores the AppContext and a self reference for
 * subclasses, and registers each activity with AppManager on creation. On destruction it calls
 * finishActivity for that activity. A helper reads the installed version name.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppManager;

/**
 * 应用程序Activity的基类：加入/移出Activity堆栈，不设置界面内容
 */
public class BaseActivity extends Activity {

	protected AppContext appContext;

	protected Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		act = this;
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 取得程序的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// If the package lookup fails, the empty default is returned.
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
