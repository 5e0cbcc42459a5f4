/*
 * Base activity for the APN setup guide screens; finishGuide closes the current screen.
 */
package com.bradeno.moa.daligov_v2.apnsetting;

import android.app.Activity;

/**
 * APN设置向导的基类
 */
public class BaseApnAct extends Activity {

	/**
	 * 结束向导
	 */
	protected void finishGuide() {
		finish();
	}
}
