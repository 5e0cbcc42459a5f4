/*
 * Shows a notice page loaded from the app's bundled HTML assets and lets the user reach the Login
 * screen only after ticking a checkbox. The continue button opens Login and finishes this screen
 * while the box is ticked. Otherwise it shows a long toast asking the user to read the notice and
 * tick the box. The exit button just finishes this screen.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.R;

public class Secrecy extends BaseActivity {

	private AppContext appContext;
	private Activity act = this;
    CheckBox cb_secrecy_check;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.secrecy, null);
        setContentView(view);
        appContext = (AppContext) getApplication();
        WebView wv_secrecy_detail = (WebView)findViewById(R.id.secrecy_detail_webview);
        wv_secrecy_detail.loadUrl("file:///android_asset/html/rwxz.htm");
        
        cb_secrecy_check = (CheckBox)findViewById(R.id.cb_secrecy_check);
        
        Button btn_secrecy_tologin = (Button)findViewById(R.id.btn_secrecy_tologin);
        btn_secrecy_tologin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox is read at click time, so ticking or unticking it needs no listener
				// of its own.
				if(cb_secrecy_check.isChecked()){
					Intent mainIntent = new Intent(act,Login.class);
					act.startActivity(mainIntent);
					// Finishing removes this screen from the back stack, so Back from Login does
					// not return to it.
					Secrecy.this.finish();
				}else{
					Toast.makeText(act, "请阅读并遵守上述“入网须知”的要求并勾选选项框后，方能“进入办公”。", Toast.LENGTH_LONG).show();
				}
				
			}
		});
        
        Button btn_secrecy_toexit = (Button)findViewById(R.id.btn_secrecy_toexit);
        btn_secrecy_toexit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Secrecy.this.finish();
				
			}
		});
    }
}
