/*
 * Shows a submenu list for one module, chosen by the launching intent's "module" extra and headed
 * by its "title" extra. Each time the activity resumes, an AsyncTask fetches to-do counts off the
 * UI thread through AppContext.getTodoNumer and stores them in the shared totals map. Its
 * onPostExecute then reads that map on the UI thread, builds the module's CategoryItem entries and
 * attaches a new MenuAdapter. Tapping an entry starts that entry's target activity with the same
 * "module" and "title" extras, so nested menus and list screens are reached the same way.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.MenuAdapter;
import com.bradeno.moa.daligov_v2.adapter.MenuAdapter.CategoryItem;
import com.bradeno.moa.daligov_v2.common.ModeConstants;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity {
	/**
	 * Written by doInBackground and read by onPostExecute after it. All seven keys are put on
	 * every run, with 0 for any count that could not be read.
	 */
	HashMap<String, Integer> totals = new HashMap<String, Integer>(6);
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	private int module;
	private ListView mLvCategory;
	private String title;
	AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_menu);
		appContext = (AppContext)getApplication();
		// Selects the switch case in onPostExecute. A missing extra falls back to the to-do
		// module, and a value matching no case yields an empty list.
		this.module = getIntent().getIntExtra("module", ModeConstants.M_MY_TASK);
		this.title = getIntent().getStringExtra("title");
		initHeadView();
		// Only wires the click listener here. The adapter is set later, when the task started in
		// onResume finishes, so the list stays empty until the first fetch returns.
		initContent();

	}

	private void initHeadView() {
		mHeadLogo = (ImageView)findViewById(R.id.main_head_logo);
		mHeadTitle = (TextView)findViewById(R.id.main_head_title);
		mHeadLogo.setOnClickListener(UIHelper.back(this));
		mHeadTitle.setText(this.title);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new task is created on every resume because an AsyncTask instance can execute only
		// once. Counts are therefore refetched whenever the user comes back from a screen opened
		// by this menu. The "1" argument is not read by doInBackground.
		MyTask task = new MyTask();
		task.execute("1");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initContent() {
		mLvCategory   = (ListView)findViewById(R.id.list_info_category);
		mLvCategory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Relies on each row view's tag holding its CategoryItem; position and id are not
				// used.
				MenuAdapter.CategoryItem item = (CategoryItem) view.getTag();
				startMenuActivity(item.clazz, item.module_code, item.mTitle);
			}
		});
	}
	/**
	 * 打开页面
	 * 
	 */
	private void startMenuActivity(Class<?> cls, int module, String title) {	
		// The target activity gets the item's module code and title under the same "module" and
		// "title" keys this activity reads.
		Intent intent = new Intent(this, cls);
		intent.putExtra("module", module);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	/**
	 * 获取待办数量
	 *
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		} 
		@Override
		protected String doInBackground(String... params) {
			// Every count starts at 0, so a failed fetch shows the to-do entries with no count.
			int taskReceive = 0;
			int taskSend = 0;
			int taskMeeting = 0;
			int taskUrge = 0;
			int taskDoc = 0;
			int taskMeetingNotice = 0;
			int readReceiveDoc = 0;
			JSONObject todo = new JSONObject();
	        try {
	            // The getInt calls run in order. If, say, "meetingDoc" is missing, the
	            // JSONException skips the rest: sendDoc and receiveDoc keep their fetched values
	            // and the later counts stay 0.
	            todo = appContext.getTodoNumer();
	            taskSend = todo.getInt("sendDoc");
	            taskReceive = todo.getInt("receiveDoc");
	            taskMeeting = todo.getInt("meetingDoc");
	            taskUrge = todo.getInt("urgeDoc");
	            taskDoc = todo.getInt("manuscriptWriteDoc");
	            taskMeetingNotice = todo.getInt("meetingNoticeDoc");
	            readReceiveDoc = todo.getInt("readReceiveDoc");	            
	        } catch (AppException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {
				e.printStackTrace();
			}				
			// These puts sit outside the try so the keys exist even after an exception.
			// onPostExecute unboxes totals.get(...) in comparisons and depends on every key being
			// present.
			totals.put("taskSend", taskSend);
			totals.put("taskReceive", taskReceive);
			totals.put("taskMeeting", taskMeeting);
			totals.put("taskUrge", taskUrge);
			totals.put("taskDoc", taskDoc);
			totals.put("taskMeetingNotice", taskMeetingNotice);	
			totals.put("readReceiveDoc", readReceiveDoc);
			// The result is unused; the counts reach onPostExecute only through totals.
			return null;
		}
		// 这个函数在doInBackground调用publishProgress时触发
		@Override
		protected void onProgressUpdate(Integer... progress) {
		} 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ArrayList<CategoryItem> items = new ArrayList<MenuAdapter.CategoryItem>();
			// Runs on the UI thread after doInBackground, so totals is fully written by this
			// point.
			switch (module) {
			case ModeConstants.M_MY_TASK:
				//待办模块
				if (totals.get("taskSend") > 0) {							
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_send,"0", totals.get("taskSend"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_SEND) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_send,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_SEND) );
				}
				if (totals.get("taskReceive") > 0) {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_receive,"0", totals.get("taskReceive"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_RECEIVE) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_receive,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_RECEIVE) );
				}				

				if (totals.get("taskMeeting") > 0) {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_meeting,"0", totals.get("taskMeeting"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_MEETING) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_meeting,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_MEETING) );
				}
				if (totals.get("taskUrge") > 0) {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_urge,"0", totals.get("taskUrge"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_URGE) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_urge,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_URGE) );
				}	
				
				if (totals.get("taskDoc") > 0) {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_document,"0", totals.get("taskDoc"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_DOCUMNET) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_document,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_DOCUMNET) );
				}						

				if (totals.get("taskMeetingNotice") > 0) {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_meeting_notice,"0", totals.get("taskMeetingNotice"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_MEETING_NOTICE) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_meeting_notice,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_MEETING_NOTICE) );
				}
				
				if (totals.get("readReceiveDoc") > 0) {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_chuanyue,"0", totals.get("readReceiveDoc"), TaskRecieveDoc.class, ModeConstants.M_MY_TASK_CHUANYUE) );
				} else {
					items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban,R.string.task_chuanyue,"0", TaskRecieveDoc.class, ModeConstants.M_MY_TASK_CHUANYUE) );
				}
				
				// The monitoring entry always appears last, never carries a count, and opens
				// TaskDoneMonitorAct instead.
				items.add(new CategoryItem(MenuActivity.this,  R.drawable.menu_daiban,R.string.task_done_monitor,"0",  TaskDoneMonitorAct.class, ModeConstants.M_MY_TASK_DONE_MONITOR));
				break;
			//查询模块
			case ModeConstants.M_DOC_QUERY:
				// Query entries take no counts, so totals is fetched but not read in this case.
				// All five open DocumentQuery, told apart by their module codes.
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_send,"0", DocumentQuery.class, ModeConstants.M_DOC_QUERY_SEND)); 
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_receive,"0", DocumentQuery.class, ModeConstants.M_DOC_QUERY_RECEIVE) ); 
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_draft,"0", DocumentQuery.class, ModeConstants.M_DOC_QUERY_DRAFT) ); 
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_urge,"0", DocumentQuery.class, ModeConstants.M_DOC_QUERY_URGE) ); 
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_audit,"0", DocumentQuery.class, ModeConstants.M_DOC_QUERY_AUDIT) ); 
				break;
			case ModeConstants.M_MEETING_QUERY:
				// The meeting query opens DocumentQuery, while the meeting notice query opens
				// MeetingNoticeQuery.
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_meeting,"0", DocumentQuery.class, ModeConstants.M_MEETING_QUERY_M) ); 
				items.add( new CategoryItem(MenuActivity.this, R.drawable.menu_chaxun,R.string.query_meeting_notice,"0", MeetingNoticeQuery.class, ModeConstants.M_MEETING_QUERY_MN) ); 
				break;
			//应急管理模块
			case ModeConstants.M_EMG:
				// The first two emergency entries open TaskRecieveDoc like the to-do entries. The
				// two query entries after them open EmergencyAct. None of the four carries a
				// count.
				items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban, R.string.emrg_handle, "0", TaskRecieveDoc.class, ModeConstants.M_EMG_HANLD));
				items.add(new CategoryItem(MenuActivity.this, R.drawable.menu_daiban, R.string.task_emge, "0",  TaskRecieveDoc.class, ModeConstants.M_TASK_EMG_SEND));
				items.add( new CategoryItem(MenuActivity.this,R.drawable.menu_chaxun, R.string.emge_query_send,"0",  EmergencyAct.class, ModeConstants.M_EMG_SEND_QUERY));
				items.add( new CategoryItem(MenuActivity.this,R.drawable.menu_chaxun,R.string.emge_query_receive,"0",  EmergencyAct.class, ModeConstants.M_EMG_RECEIVE_QUERY));
				break;
			// Leaves items empty, so the list is given an adapter with no rows.
			default:
				break;
			}
			// A fresh adapter replaces the previous one on every resume rather than updating it in
			// place.
			MenuAdapter adapter = new MenuAdapter(MenuActivity.this, items);
			mLvCategory.setAdapter(adapter);
		} 
		//异步任务被取消时调用
		@Override
		protected void onCancelled() {
		}
	}

}
