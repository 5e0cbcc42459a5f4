/*
 * Shows a paged, pull-to-refresh list of pending task documents for one catalog, which comes from
 * the launching intent's "module" extra. Each load runs on a new background thread that calls
 * appContext.getTaskDocList. It posts a Message to the Handler built by getLvHandler: what holds
 * the item count (or -1 on AppException), arg1 the action code and arg2 a fixed 3. The Handler
 * merges the items through handleLvData, then updates the footer text and the list's tag, which
 * stores the load state read by the scroll listener. Tapping a row first calls isDone to check
 * whether the task was already completed elsewhere.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.ListViewRecieveDocAdapter;
import com.bradeno.moa.daligov_v2.bean.TaskDoc;
import com.bradeno.moa.daligov_v2.bean.TaskDocList;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.common.ModeConstants;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.widget.NewDataToast;
import com.bradeno.moa.daligov_v2.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskRecieveDoc extends BaseActivity{
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	
	private AppContext appContext;
	
	/**
	 * Holds the int "module" extra as a string so it can be matched against the Constants strings
	 * in initHeadView and passed to getTaskDocList.
	 */
	private String curTaskDocCatalog;
	
	private PullToRefreshListView lvRecieveDoc;
	private ListViewRecieveDocAdapter lvRecieveDocAdapter;
	private List<TaskDoc> lvRecieveDocData = new ArrayList<TaskDoc>();
	private View lvRecieveDoc_footer;
	private TextView lvRecieveDoc_foot_more;
	private ProgressBar lvRecieveDoc_foot_progress;
	private Handler lvRecieveDocHandler;
	/**
	 * Number of items fetched so far for the current list; the scroll listener divides it by the
	 * page size of 5 to get the next page index.
	 */
	private int lvRecieveDocSumData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_task_recieve_doc);
		curTaskDocCatalog = String.valueOf(this.getIntent().getIntExtra("module",
				ModeConstants.M_MY_TASK_SEND));
		appContext = (AppContext)getApplication();
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		initHeadView();
		initRecieveDocListView();
		initFrameListViewData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, refetching page 0 with action 1 so the whole
		// list is replaced.
		loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler, 1);
	}

	private void initHeadView() {
		mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadLogo.setOnClickListener(UIHelper.back(this));
		// Unknown catalogs fall through to the generic title.
		if (Constants.DOC_TYPE_RECIEVE.equals(curTaskDocCatalog)) {
			mHeadTitle.setText("我的收文待办");
		} else if (Constants.DOC_TYPE_SEND.equals(curTaskDocCatalog)) {
			mHeadTitle.setText("我的发文待办");
		} else if (Constants.TASK_TYPE_MEETING.equals(curTaskDocCatalog)) {
			mHeadTitle.setText("会议审批待办");
		} else if (Constants.TASK_TYPE_MEETING_NOTICE.equals(curTaskDocCatalog)) {
			mHeadTitle.setText("会议通知审批");
		} else if (Constants.TASK_TYPE_DRAFT.equals(curTaskDocCatalog)) {
			mHeadTitle.setText("文稿审批待办");
		} else if (Constants.DOC_TYPE_CHUANYUE.equals(curTaskDocCatalog)) {
			mHeadTitle.setText("我的传阅待办");
		} else {
			mHeadTitle.setText("我的待办");
		}
	}
	
	private void initRecieveDocListView(){
		lvRecieveDocAdapter = new ListViewRecieveDocAdapter(this,
				lvRecieveDocData, R.layout.question_listitem);
		// 加载底部动态栏
		lvRecieveDoc_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvRecieveDoc_foot_more = (TextView)lvRecieveDoc_footer.findViewById(R.id.listview_foot_more);
		lvRecieveDoc_foot_progress = (ProgressBar)lvRecieveDoc_footer.findViewById(R.id.listview_foot_progress);
		lvRecieveDoc = (PullToRefreshListView)findViewById(R.id.frame_listview_task_recieve_doc);
		lvRecieveDoc.addFooterView(lvRecieveDoc_footer);// 添加底部视图，必须在setAdapter前调用
		lvRecieveDoc.setAdapter(lvRecieveDocAdapter);
		lvRecieveDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部、底部栏无效
				if(position == 0 || view == lvRecieveDoc_footer) return;
				TaskDoc task = null;
				// The row may itself be the TextView carrying the TaskDoc tag; otherwise the tag
				// sits on the row's title view.
				if(view instanceof TextView){
					task = (TaskDoc)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.question_listitem_title);
					task = (TaskDoc)tv.getTag();
				}
				if(task == null)return;
				// If the task was completed elsewhere, the list is reloaded from page 0 instead of
				// opening it.
				if(isDone(task)){
					UIHelper.ToastMessage(TaskRecieveDoc.this, "当前环节已经在其他设备上完成！", 2000);
					loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler,1);
					return;
				}
				// 跳转到待办详情
				if ("true".equalsIgnoreCase(task.getDisable())) {
					UIHelper.ToastMessage(TaskRecieveDoc.this, "请在电脑上完成该环节!");
				} else {
					UIHelper.showQuestionDetail(view.getContext(), 0, task);
				}
			}
		});
		lvRecieveDoc.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvRecieveDoc.onScrollStateChanged(view, scrollState);
				//数据为空--不用继续下面代码了
				if(lvRecieveDocData.isEmpty()) return;
				
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position means the list is scrolled to the
					// end; if the lookup throws, the list counts as not at the end.
					if(view.getPositionForView(lvRecieveDoc_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Tag 1 means more pages may exist; setting 2 while loading keeps further scroll
				// events from starting another load until the Handler resets the tag.
				int lvDataState = StringUtils.toInt(lvRecieveDoc.getTag());
				if(scrollEnd && lvDataState==1){
					lvRecieveDoc.setTag(2);
					lvRecieveDoc_foot_more.setText(R.string.load_ing);
					lvRecieveDoc_foot_progress.setVisibility(View.VISIBLE);
					// Example: after two full pages, 10 items are loaded, so 10 / 5 requests page
					// index 2; the first page is index 0.
					int pageIndex = lvRecieveDocSumData/5;
					loadLvRecieveDocData(curTaskDocCatalog, pageIndex, lvRecieveDocHandler, 3);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvRecieveDoc.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvRecieveDoc.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler,2);
			}
		});
	}
	
	private void initFrameListViewData(){
		// Must run after initRecieveDocListView because the Handler captures the adapter and
		// footer views; pageSize 5 matches the divisor used for paging.
		lvRecieveDocHandler = this.getLvHandler(lvRecieveDoc, lvRecieveDocAdapter, 
				lvRecieveDoc_foot_more, lvRecieveDoc_foot_progress, 5);
		if(lvRecieveDocData.isEmpty()){
			loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler,1);
		}
	}
	
	/**
	 * Action 1 is a plain load, 2 a pull refresh and 3 a next-page load; actions 2 and 3 pass
	 * isRefresh=true to getTaskDocList.
	 */
	private void loadLvRecieveDocData(final String catalog, final int pageIndex, 
			final Handler handler, final int action){
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					TaskDocList list = appContext.getTaskDocList(catalog, pageIndex, isRefresh);		
					msg.what = list.getTaskList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//告知handler当前action
				// handleLvData only acts on business type 3, so this value selects the TaskDocList
				// branch.
				msg.arg2 = 3;//告知handler当前listview数据的业务类型
				handler.sendMessage(msg);
			}}.start();
	}
	
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,
			final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// Non-negative what values are item counts, so 0 is a successful but empty page.
				if(msg.what >= 0){
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					//listview数据处理
					if(msg.what < pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(TaskRecieveDoc.this);
				}
				// An empty adapter overrides both branches above, setting tag 4 and "load empty"
				// even after an error.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Only action 2 shows a refresh timestamp; action 4 ends the refresh without one,
				// and both jump back to the top.
				if(msg.arg1 == 2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	
	/**
	 * Merges fetched items into lvRecieveDocData: actions 1, 2 and 4 replace the list, and action
	 * 3 appends to it. Only objtype 3 is handled, and the return value is always "success".
	 */
	private String handleLvData(int what,Object obj,int objtype,int actiontype){
		String rtvalue = "success";
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;//新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 3:
				TaskDocList plist = (TaskDocList)obj;
				// Replacing resets the running count to this page's size, so paging restarts after
				// a refresh.
				lvRecieveDocSumData = what;
				// On pull refresh, counts fetched items whose id is not already listed. Example:
				// listed ids {1,2,3} and fetched {2,3,4,5} give newdata 2.
				if(actiontype == 2){
					if(lvRecieveDocData.size() > 0){
						for(TaskDoc item1 : plist.getTaskList()){
							boolean b = false;
							for(TaskDoc item2 : lvRecieveDocData){
								if(item1.getId() == item2.getId()){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						// With an empty list, every fetched item counts as new.
						newdata = what;
					}
				}
				lvRecieveDocData.clear();//先清除原有数据
				lvRecieveDocData.addAll(plist.getTaskList());
				break;
			}
			if(actiontype == 2){
				if(newdata > 0){
					NewDataToast.makeText(this,getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this,getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 3:
				TaskDocList plist = (TaskDocList)obj;
				// The count grows by the number fetched, not the number added, so skipped
				// duplicates still advance the next page index.
				lvRecieveDocSumData += what;
				if(lvRecieveDocData.size() > 0){
					for(TaskDoc item1 : plist.getTaskList()){
						boolean b = false;
						for(TaskDoc item2 : lvRecieveDocData){
							if(item1.getId() == item2.getId()){
								b = true;
								break;
							}
						}
						// Appends only items whose id is not already in the list.
						if(!b) lvRecieveDocData.add(item1);
					}
				}else{
					lvRecieveDocData.addAll(plist.getTaskList());
				}
				break;
			}
			break;
		}
		return rtvalue;
	}
	/**
	 * 判断该条待办是否已处理
	 */
	private boolean isDone(TaskDoc task){
		// Sends the workflow id and the iTacheId parsed from the redirect URL to checkState; error
		// code -1 means the step is already done. An AppException is logged and yields false, so
		// the task opens normally.
		boolean b = false;
		HashMap<String,Object> arg = new HashMap<String,Object>();
		arg.put("fdCWorkflowid", task.getFdWorkflowid());
		arg.put("iTacheId", StringUtils.getValueByKey(task.getRedirectUrl(), "iTacheId"));
		try {
			if(-1==appContext.checkState(arg).getErrorCode()){
				b = true;
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		return b;
	} 
}
