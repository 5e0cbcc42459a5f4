/*
 * Shows a paged, pull-to-refresh list of messages for the category passed in the "module" extra,
 * with an optional filter on title and start date. Every load goes through loadLvMessageData,
 * which fetches on a worker thread and posts the result to the handler built by getLvHandler. On
 * the UI thread, that handler merges the rows through handleLvData and updates the footer text and
 * the list's tag. The tag holds the paging state (1 more data, 2 loading, 3 all loaded, 4 empty),
 * and only state 1 lets a scroll to the footer request the next page. The action code in arg1
 * tells which path started a load: 1 first load, 2 pull refresh, 3 next page, 4 query or clear.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.ListViewMessageAdapter;
import com.bradeno.moa.daligov_v2.bean.MessageEntity;
import com.bradeno.moa.daligov_v2.bean.MessageList;
import com.bradeno.moa.daligov_v2.bean.Notice;
import com.bradeno.moa.daligov_v2.common.ModeConstants;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.widget.NewDataToast;
import com.bradeno.moa.daligov_v2.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息列表界面
 * 
 */
public class MessageAct extends BaseActivity{
	
	private AppContext appContext;
	
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	private ImageButton btn_execute_query;
	private ImageButton btn_clear_condition;
	private PullToRefreshListView lvMessage;//消息列表控件类
	private ListViewMessageAdapter lvMessageAdapter;//消息列表适配器
	private ArrayList<MessageEntity> lvMessageData = new ArrayList<MessageEntity>();//消息列表数据
	private View lvMessage_footer;//列表底部对象
	private TextView lvMessage_foot_more;//列表底部对象(底部点击刷新信息等)
	private ProgressBar lvMessage_foot_progress;//列表底部的进度条
	/**
	 * Set to a page-0 load's item count and increased by each next-page load; the scroll listener
	 * derives the next page index from it.
	 */
	private int lvMessageSumData;//已加载的数据条数
	private Handler lvMessageHandler;//列表异步线程处理
	
	private String title;//前面页面传递过来的标题
	
	private ImageView btn_docment_query;
	private LinearLayout l_doc_query_condition;
	private EditText edt_docLibTitle;
	private EditText doc_receive_date_begin;
	private String docLibTitle;
	private String docLibReceivDateBegin;
	/**
	 * Set to the current date while the filter views are built; the picker dialog opens on its
	 * day, which happens only after a later focus change.
	 */
	private Calendar c;
	private boolean isSecond = false;
	
	/**
	 * Passed as the catalog to every load, and it also picks the detail title for public-info
	 * items.
	 */
	private int curMessageEntityCatalog;//该字段标示消息的分类
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_notice);
		
		// Falls back to ModeConstants.M_NOTICE when the caller gives no "module" extra.
		curMessageEntityCatalog = getIntent().getIntExtra("module", ModeConstants.M_NOTICE);
		title = getIntent().getStringExtra("title");
		
		appContext = (AppContext)this.getApplication();
		// Only a warning; the first load below still starts.
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		// The list view and its footer must exist before initFrameListViewData wraps them in the
		// handler and starts the first load.
		initHeadView();
		initDocQueyCondition();
		initMessageListView();
		initFrameListViewData();
	}
	
	/**
	 * 实初化头部条
	 */
	private void initHeadView(){
		mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
		mHeadLogo.setOnClickListener(UIHelper.back(this));
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadTitle.setText(title);
		l_doc_query_condition = (LinearLayout) findViewById(R.id.doc_lib_query);
		btn_docment_query = (ImageView) findViewById(R.id.main_head_query);
		// The icon opens the filter panel, and either filter button closes it again.
		btn_docment_query.setVisibility(View.VISIBLE);
		btn_docment_query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				l_doc_query_condition.setVisibility(View.VISIBLE);				
			}
		});
	}
	
	private void initDocQueyCondition(){
		edt_docLibTitle = (EditText) findViewById(R.id.edt_doc_lib_title);
		btn_execute_query = (ImageButton) findViewById(R.id.btn_query_doc);
		btn_execute_query.setOnClickListener(queryBtnClick(btn_execute_query));		
		btn_clear_condition = (ImageButton) findViewById(R.id.btn_clear);
		btn_clear_condition.setOnClickListener(queryBtnClick(btn_clear_condition));
		
		doc_receive_date_begin = (EditText) findViewById(R.id.doc_receive_date_begin);
		// With no key listener the keyboard cannot type into the field, so its text comes only
		// from the date picker.
		doc_receive_date_begin.setKeyListener(null);
		doc_receive_date_begin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isSecond = false;
				if(hasFocus){
					new DatePickerDialog(MessageAct.this, mDateSetListener, c.get(Calendar.YEAR), 
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				}
				
			}
		});
		// A tap on the date field while it has focus opens the picker again.
		UIHelper.reopenOnClick(doc_receive_date_begin);
		
		c = Calendar.getInstance();
		m_dataPicker = (DatePicker) findViewById(R.id.datePicker);
		m_dataPicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
						
			}
		});
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// monthOfYear counts from 0, hence the +1; no zero padding is added, so month index 0
			// and day 5 give "year-1-5".
			StringBuilder date = new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth);
			doc_receive_date_begin.setText(date);
		}
	};
	private DatePicker m_dataPicker;
	
	/**
	 * The query and clear buttons share this factory; either way the panel closes and page 0
	 * reloads as action 4, so the handler ends any refresh state and jumps to the top.
	 */
	private View.OnClickListener queryBtnClick(ImageButton btn){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// btn is the button this listener was built for. Only the query button reads the
				// inputs. The clear button nulls both fields and empties the inputs, so
				// getDocLibCondition then sends no filter.
				if(btn==btn_execute_query){	
					docLibTitle = edt_docLibTitle.getText().toString();
					docLibReceivDateBegin = doc_receive_date_begin.getText().toString();
				}else{
					docLibTitle = null;
					docLibReceivDateBegin = null;
					edt_docLibTitle.setText("");
					doc_receive_date_begin.setText("");
				}
				
				l_doc_query_condition.setVisibility(View.GONE);
				btn_docment_query.setVisibility(View.VISIBLE);
				lvMessage.setVisibility(View.VISIBLE);
				
				loadLvMessageData(curMessageEntityCatalog, 0, lvMessageHandler, 4);
				
			}
		};
	}
	
	/**
	 * Only non-empty values become keys, so a title "abc" with an empty date gives
	 * {"title":"abc"}, and after clearing, the map is empty.
	 */
	private HashMap<String, Object> getDocLibCondition(){
		HashMap<String, Object> param = new HashMap<String, Object>(4);
		if(!StringUtils.isEmpty(docLibTitle)){
			param.put("title", docLibTitle);
		}
		if(!StringUtils.isEmpty(docLibReceivDateBegin)){
			param.put("sendTime", docLibReceivDateBegin);
		}
		return param;
	}
	
	/**
	 * 初始化底部列表
	 */
	private void initMessageListView(){
		lvMessageAdapter = new ListViewMessageAdapter(this, lvMessageData, R.layout.msg_listitem);	

		lvMessage_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvMessage_foot_more = (TextView)lvMessage_footer.findViewById(R.id.listview_foot_more);
		lvMessage_foot_progress = (ProgressBar)lvMessage_footer.findViewById(R.id.listview_foot_progress);
		
		lvMessage = (PullToRefreshListView)findViewById(R.id.notice);
		lvMessage.addFooterView(lvMessage_footer);//添加底部视图 必须在setAdapter前
		lvMessage.setAdapter(lvMessageAdapter);
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 点击头部、底部栏无效
				if(position == 0 || view == lvMessage_footer) return;
				
				MessageEntity msg = null;
				//判断是否是TextView
				if(view instanceof TextView){
					msg = (MessageEntity)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.msg_listitem_msgTitle);					
					msg = (MessageEntity)tv.getTag();
				}
				if(msg == null) return;
				// Public-info lists always use the public-info title; other catalogs choose by the
				// message's coType, where "1" is a notice and anything else a delivered item.
				String  title = (curMessageEntityCatalog == ModeConstants.M_PUBLIC_INFO)?
						"公众信息":
						("1".equalsIgnoreCase(msg.getCoType())
							?"通知公告":
							"专送件");
				UIHelper.showMsgDetail(view.getContext(), msg.getDetailURL(),
						title);
			}
		});
		lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvMessage.onScrollStateChanged(view, scrollState);
				
				if(lvMessageData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer's adapter position equals the last visible position only when the
					// footer is the last row on screen; any exception here counts as not at the
					// end.
					if(view.getPositionForView(lvMessage_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// The tag is the paging state the handler last set.
				int lvDataState = StringUtils.toInt(lvMessage.getTag());
				//1: 还有更多数据
				if(scrollEnd && lvDataState == 1)
				{
					// Marking the list as loading first keeps further scroll events from starting
					// a second request before the handler sets a new state.
					lvMessage.setTag(2);//加载中
					lvMessage_foot_more.setText(R.string.load_ing);
					lvMessage_foot_progress.setVisibility(View.VISIBLE);
					// The divisor must equal the page size passed in initFrameListViewData. With 10
					// items loaded, page 2 is requested.
					int pageIndex = lvMessageSumData/5;
					loadLvMessageData(curMessageEntityCatalog, pageIndex, lvMessageHandler, 3);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvMessage.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvMessage.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull refresh reloads page 0 as action 2, which forces a server fetch and counts
				// the new items.
				loadLvMessageData(curMessageEntityCatalog, 0, lvMessageHandler, 2);
			}
		});

	}
	
	/**
	 * 初始化框架中ListView控件的数据 
	 */
	private void initFrameListViewData(){
		// Page size 5 is what tells a full page (more may follow) from a short last page.
		lvMessageHandler = this.getLvHandler(lvMessage, lvMessageAdapter, lvMessage_foot_more, 
				lvMessage_foot_progress, 5);
		
		//重新获取数据
		if(lvMessageData.isEmpty())
			loadLvMessageData(curMessageEntityCatalog, 0, lvMessageHandler, 1);
	}
	
	
	private void loadLvMessageData(final int catalog, final int pageIndex, final Handler handler, final int action){
		// The filter map is built on the UI thread before the worker starts, so edits to the
		// filter fields after this point do not change this request.
		final HashMap<String, Object> param = getDocLibCondition();
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				//下拉刷新或滚动加载时强制从服务器获取
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					MessageList list = appContext.getMsglList(catalog, param, pageIndex, isRefresh);
					// what carries the number of messages on this page; on failure it is -1 and
					// obj holds the AppException instead.
					msg.what = list.getMessages().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 4 selects the message branch in handleLvData.
				msg.arg2 = 4;
				// The handler was created on the UI thread, so handleMessage runs there and the
				// list data is changed only on that thread.
				handler.sendMessage(msg);
				
			}
		}.start();
	}
	/**
	 * 刷新数据
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter,final TextView more,
			final ProgressBar progress, final int pageSize){ 
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >=0){ 
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// With a page size of 5, a page of 3 marks the list as fully loaded, while
					// exactly 5 leaves it open for the next scroll load.
					if(msg.what< pageSize){
						lv.setTag(3);//数据已全部加载
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what== pageSize){
						lv.setTag(1);//还有更多数据
						adapter.notifyDataSetChanged(); //更新数据
						more.setText(R.string.load_more); //重新设置文本的值
					}
				}else if(msg.what==-1){
					// A failed load returns to state 1, so the next scroll to the footer tries
					// again.
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(MessageAct.this);
				}
				// Runs after the branches above, so an empty adapter always ends in state 4
				// whatever they set.
				if(adapter.getCount() ==0){
					lv.setTag(4);//无数据
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);// 隐藏进度条
				// A pull refresh shows the update time in the header; a query reload just ends the
				// refresh; both scroll back to the first row.
				if(msg.arg1 == 2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1==4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	
	/**
	 * Replaces the rows for actions 1, 2 and 4 and appends them for action 3, returning the notice
	 * carried by the page.
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 4:// 消息
				MessageList plist = (MessageList) obj;
				notice = plist.getNotice();// 获取通知信息
				lvMessageSumData = what;
				// For a pull refresh, new items are counted against the old rows before they are
				// replaced: 5 received, 2 of them with unseen ids, gives a toast for 2.
				if (actiontype == 2) {
					if (lvMessageData.size() > 0) {
						for (MessageEntity task1 : plist.getMessages()) {
							boolean b = false;
							for (MessageEntity task2 : lvMessageData) {
								if (task1.getId() == task2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				// Clearing must follow the count above, since the count compares against the old
				// rows.
				lvMessageData.clear();
				lvMessageData.addAll(plist.getMessages());
				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none),false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 4:// 消息
				MessageList plist = (MessageList) obj;
				notice = plist.getNotice();
				// Counts every received item, so after two pages of 5 it is 10 and the next
				// request is page 2.
				lvMessageSumData+=what;
				if(lvMessageData.size() > 0){
					for(MessageEntity task1 : plist.getMessages()){
						boolean b = false;
						for(MessageEntity task2 : lvMessageData){
							if(task1.getId() == task2.getId()){
								b = true;
								break;
							}
						}
						// Items whose id is already listed are skipped, so an overlapping page
						// adds only rows not yet shown.
						if(!b) lvMessageData.add(task1);
					}
				}else{
					lvMessageData.addAll(plist.getMessages());
				}
				break;			
			}
			break;
		}
		return notice;
	}
	
}
