/*
 * Runs only the base activity setup; it sets no layout and handles nothing.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.os.Bundle;

public class SendHandler extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
