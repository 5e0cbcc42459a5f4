/*
 * First APN guide screen: shows the loginmoa_apn layout without a title bar.
 */
package com.bradeno.moa.daligov_v2.apnsetting;

import android.os.Bundle;
import android.view.Window;

import com.bradeno.moa.daligov_v2.R;

/**
 * APN设置向导第一步：显示APN设置说明
 */
public class Step1 extends BaseApnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginmoa_apn);
	}
}
