/*
 * Lets the user switch the current department (org), shown as a single-choice list of roles from
 * the application context. On start the role list is loaded into OrgListAdapter. A tap records the
 * org, role and name in selectedOrgId, selectedRoleId and deptName, and the adapter reads
 * selectedOrgId to decide which radio is checked. Commit sends the pick to the server on a worker
 * thread, and a main-thread Handler applies the result. On success it stores the new org id, shows
 * the department name and finishes.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.AppManager;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Result;
import com.bradeno.moa.daligov_v2.bean.Role;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwitchBackAct extends BaseActivity {
	
	private RadioGroup radioGroup;
	private Button commit;
	private Button back;
	private ProgressDialog commitPg;
	List<Role> orgList = new ArrayList<Role>();
	ListView lvOrgs;
	private String defaulOrgId ;       
	private String selectedOrgId ;   
	private String selectedRoleId ;   
	private String deptName;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btn_fontsetting);

		// defaulOrgId is the org that was current when the screen opened, and selectedOrgId starts
		// equal to it. So the matching row starts checked, and Commit only toasts until another
		// row is tapped.
		defaulOrgId = appContext.getCurOrgId();
		selectedOrgId = defaulOrgId;
		Log.d("cwy","defaulOrgId is " +defaulOrgId);
		commit = (Button) findViewById(R.id.btn_commit);
		back = (Button) findViewById(R.id.btn_back);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order, so an empty or null list short-circuits before the
				// org ids are compared.
				if(orgList==null ||orgList.size() <1||selectedOrgId.equals(defaulOrgId)){
					UIHelper.ToastMessage(
							SwitchBackAct.this,
							"用户已经在当前部门", 1000);
				}else{
					//用户更改了部门
					aysnCommit();
				}
				
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchBackAct.this.finish();
			}
		});

		lvOrgs = (ListView) findViewById(R.id.list_fontset);
		
		lvOrgs.setOnItemClickListener(new ListItemClickListener());
		// AsyncTask.execute calls onPreExecute on this thread before returning, so the list and
		// adapter are set once onCreate continues.
		new LoadDataTask().execute();
		

	}
	
	/**
	 * 与后台进行交互，向服务器发送用户请求的信息。
	 */
	private void aysnCommit() {
		// The dialog is indeterminate and cancelable. Cancelling only hides it; the server call
		// still finishes and its result is still applied.
		commitPg = ProgressDialog.show(SwitchBackAct.this, "", "正在切换……", true,
				true);
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				commitPg.dismiss();
				// what is 1 only when switchOrg returned a Result that is OK; a refused switch or
				// an exception (msg.obj) is -1.
				if (msg.what > 0) {
					// The app-wide current org changes only here, so a failed switch leaves it as
					// it was.
					appContext.setCurOrgId(selectedOrgId);
					UIHelper.ToastMessage(SwitchBackAct.this,
							"切换成功,当前部门是"+deptName, 1000);
					AppManager.getAppManager().finishActivity();
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(SwitchBackAct.this, "切换失败！");
				}
			}
		};
		// The server call runs off the main thread. A refusal or any exception becomes what = -1.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					
					// selectedRoleId is set only by a tap. Commit needs a pick other than the
					// default, so the tap that changed selectedOrgId has also set the role.
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("orgId", selectedOrgId);
					param.put("roleId", selectedRoleId);
					
					Result result = appContext.switchOrg(param);
					 msg.what = result.OK() ? 1 : -1;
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

	/**
	 * A single holder field is shared by every getView call and reassigned on each bind, so it
	 * always points at the row bound last.
	 */
	ViewHolder holder;

	private class LoadDataTask extends AsyncTask<String, Integer, String> {		

		@Override
		protected void onPreExecute() {
			
			try {
				// If this throws, its error is shown and orgList keeps its earlier value (initially
				// empty), so the list shows no rows.
				orgList = appContext.getRoleList().getRole();
			} catch (AppException e) {
				e.printStackTrace();
				e.makeToast(SwitchBackAct.this);
			}
			// The adapter keeps this same list object, so the click listener's reads of orgList
			// index the same rows the list shows.
			lvOrgs.setAdapter(new OrgListAdapter(SwitchBackAct.this, orgList,defaulOrgId));
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Holds the caller's list by reference. Every bind checks the row for selectedOrgId, the
	 * user's pick, which starts as defaulOrgId.
	 */
	class OrgListAdapter extends BaseAdapter {

		List<Role> mList = new ArrayList<Role>();
		Activity mActivity;
		private int temp = -1;
		private String curOrgId;

		private OrgListAdapter(Activity activity, List<Role> roleList,String orgId) {
			mActivity = activity;
			mList = roleList;
			curOrgId = orgId;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.btn_fontsetting_item,null);
				holder.mTextView = (TextView) convertView.findViewById(R.id.txt_fontSettingFileName);
				holder.orId = (TextView) convertView.findViewById(R.id.orgId);
				holder.roleId = (TextView) convertView.findViewById(R.id.roleId);
				holder.mRadioButton = (RadioButton) convertView.findViewById(R.id.radion_fontSetting);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Role curRole = mList.get(position);
			holder.mTextView.setText(curRole.getOrgName());
			holder.orId.setText(curRole.getOrgId());
			holder.roleId.setText(curRole.getRoleId());
			Log.d("cwy",holder.orId.getText().toString());
			// The checked state is set both ways on every bind, so a recycled row never keeps the
			// radio state of the row it showed before.
			if(selectedOrgId!=null &&selectedOrgId.equals(holder.orId.getText())){
				Log.d("cwy",holder.orId.getText().toString());
				holder.mRadioButton.setChecked(true);
			}else{
				holder.mRadioButton.setChecked(false);
			}
			
			// The radio and text are made non-clickable so taps fall through to the list row and
			// reach ListItemClickListener.
			holder.mRadioButton.setClickable(false);
			holder.mTextView.setClickable(false);
			holder.position = position;
			
			return convertView;
		}
	}

	class ViewHolder {
		TextView orId,mTextView,roleId;
		RadioButton mRadioButton;
		int position;
	}

	class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long ID)

		{
			// Unchecks the radio in each row view on screen, so only the tapped row stays checked.
			// Rows bound later take their state from selectedOrgId in getView.
			for (int i = 0; i < orgList.size(); i++) {	
			    View childView = parent.getChildAt(i); 
			    // rows scrolled out of view have no child view
			    if (childView == null) {
			    	continue;
			    }
			    RadioButton item = (RadioButton) childView.findViewById(R.id.radion_fontSetting);
			    item.setChecked(false);
			}
			RadioButton rb = (RadioButton) view.findViewById(R.id.radion_fontSetting);
			rb.setChecked(true);
			// The tapped position indexes orgList directly. These three fields feed both Commit
			// and the next getView binds.
			deptName = orgList.get(position).getOrgName();
			selectedOrgId = orgList.get(position).getOrgId();
			Log.d("cwy","selectedOrgId is " +selectedOrgId);
			selectedRoleId = orgList.get(position).getRoleId();
			Log.d("cwy","selectedRoleId is " +selectedRoleId);
			
		}

	}

}
