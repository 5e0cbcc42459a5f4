/*
 * Collects a name, phone and opinion as feedback and submits them as a map through
 * appContext.feedback on a worker thread while a progress dialog shows. The worker posts what 1
 * with the Result, or -1 with the exception, and the Handler on the main thread closes the dialog,
 * shows the outcome and finishes the screen on success.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradeno.moa.daligov_v2.AppManager;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Result;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.util.HashMap;

/**
 * 意见反馈Activity
 */
public class FeedBackAct extends BaseActivity {

	Button feedback;
	Button cacle;
	private ProgressDialog commitPg;// 加载进度条
	EditText name;
	EditText tel;
	EditText opinio;
	private String s_name;
	private String s_tel;
	private String s_opinio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		name = (EditText) findViewById(R.id.edt_name);
		tel = (EditText) findViewById(R.id.edt_tel);
		opinio = (EditText) findViewById(R.id.edt_opinio);
		feedback = (Button) findViewById(R.id.btn_feed);
		cacle = (Button) findViewById(R.id.btn_cancle);
		cacle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/** 提交 */
	private void commit() {
		// An empty opinion stops here with a toast; name and phone may be left blank.
		if (StringUtils.isEmpty(opinio.getText().toString())) {
			UIHelper.ToastMessage(this, "请填写您的意见");
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			name = (EditText) findViewById(R.id.edt_name);
			tel = (EditText) findViewById(R.id.edt_tel);
			opinio = (EditText) findViewById(R.id.edt_opinio);
			if (name.getText() != null) {
				// The name is sent under the key title, the phone under phone and the opinion
				// under content.
				map.put("title", name.getText().toString());
			}
			if (tel.getText() != null) {
				map.put("phone", tel.getText().toString());
			}
			if (opinio.getText() != null) {
				map.put("content", opinio.getText().toString());
			}
			aysnCommit(map);
		}
	}

	/** 线程提交 */
	private void aysnCommit(final HashMap<String, Object> map) {
		// The dialog is indeterminate and cancelable, so Back can dismiss it while the thread
		// keeps running.
		commitPg = ProgressDialog.show(FeedBackAct.this, "", "正在提交……", true, true);
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				commitPg.dismiss();
				if (msg.what > 0) {
					Result result = (Result) msg.obj;
					Log.d("dev", "result is" + result.getErrorCode());
					// Any error code other than -1 counts as success and closes this screen
					// through AppManager.
					if (result.getErrorCode() != -1) {
						UIHelper.ToastMessage(FeedBackAct.this, "提交成功");
						AppManager.getAppManager().finishActivity();
					}
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(FeedBackAct.this, "提交失败！");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result result = appContext.feedback(map);
					// What 1 marks a returned Result; any exception becomes -1.
					msg.what = 1;
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
