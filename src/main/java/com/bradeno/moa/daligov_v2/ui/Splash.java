/*
 * Shows a launch screen that fades in and then, after two seconds, decides where to go. If the
 * application context says the contact book should be downloaded, it first starts the contact sync
 * service. With a network connection it then opens the Secrecy notice and finishes. Without one it
 * shows a no-network dialog and the splash stays open.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.services.ContactInitService;

public class Splash extends BaseActivity {

	private Activity act = this;
	private AppContext appContext;
	// Holds the delayed step, so that leaving the splash cancels it.
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.splash, null);
		setContentView(view);
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
		// The fade lasts 2000 ms, the same as the delay below, so the step runs just as the splash
		// reaches full opacity.
		aa.setDuration(2000);
		view.startAnimation(aa);
		appContext = (AppContext) getApplication();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
            	// 启动同步通讯录服务
        		if (appContext.isContactBookDownload()) {
        			Intent initIntent = new Intent(Splash.this,
        					ContactInitService.class);
        			startService(initIntent);
        		}
        		
        		if (!appContext.isNetworkConnected()) {
					DialogHelper.createNoNetworkConnectDialog(act);
        		}else{
        			Intent mainIntent = new Intent(act,Secrecy.class);
			        act.startActivity(mainIntent);
			        act.finish();
        		}
            }
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
