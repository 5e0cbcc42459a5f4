/*
 * Shows the about screen and puts a version label, built from the installed package's version
 * name, into the appname text view; if the package lookup fails, the layout's own text stays and
 * the error is only printed.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;

public class About extends BaseActivity {
	private TextView mVersion;
	private Button mUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mVersion = (TextView) findViewById(R.id.appname);
		try {
			PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			mVersion.setText("版本："+packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		
	}
}
