/*
 * Shows the about screen with the application label and a version string in its title view. It
 * also wires two rows: one dials a fixed number through UIHelper, and the other opens the feedback
 * screen.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.common.UIHelper;

public class AboutAct extends BaseActivity {
	LinearLayout feedback;
	LinearLayout call;
	TextView appname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		feedback = (LinearLayout) findViewById(R.id.l_feedback);
		call = (LinearLayout) findViewById(R.id.l_call);
		appname = (TextView) findViewById(R.id.appname);
		PackageManager pm = null;
		ApplicationInfo ai = null;
		try {
			pm = getApplicationContext().getPackageManager();
			ai = pm.getApplicationInfo(getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) pm.getApplicationLabel(ai);
		String version = getAppVersionName(this);
		// Label and version are joined with no separator between them.
		appname.setText(applicationName + version);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call();
			}
		});

		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				feedback();
			}
		});
	}

	private void call() {
		// The number is fixed here rather than read from settings or the layout.
		UIHelper.call(this, "13800000000");
	}

	private void feedback() {
		// Feedback opens as a new activity on top of this one, so going back returns to this
		// screen.
		Intent intent = new Intent(this, FeedBackAct.class);
		this.startActivity(intent);
	}

}
