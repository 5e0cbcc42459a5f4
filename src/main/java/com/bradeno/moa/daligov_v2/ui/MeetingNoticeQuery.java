/*
 * Shows a paged, pull-to-refresh list of meeting notices with a collapsible filter panel for title
 * and a begin/end date. Every load runs on a background thread that calls
 * appContext.getMeetingNoticeList with the current filter. The thread posts a Message with what
 * set to the item count (or -1 on error), arg1 set to the action (1 initial, 2 pull refresh, 3
 * scroll load, 4 filter query) and arg2 set to 3. The Handler built by getLvHandler merges the
 * data through handleLvData, then updates the footer and the list's tag state (1 more, 2 loading,
 * 3 all loaded, 4 empty).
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
import com.bradeno.moa.daligov_v2.adapter.ListViewMeetingNoticeAdapter;
import com.bradeno.moa.daligov_v2.bean.MeetingNotice;
import com.bradeno.moa.daligov_v2.bean.MeetingNoticeList;
import com.bradeno.moa.daligov_v2.bean.Notice;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.widget.NewDataToast;
import com.bradeno.moa.daligov_v2.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MeetingNoticeQuery extends BaseActivity {

	private AppContext appContext;
	
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	private ImageView btn_docment_query;
	private String[] mHeadTitles;

	private ImageButton btn_execute_query;
	private ImageButton btn_clear_condition;

	private LinearLayout l_doc_query_condition;

	private EditText edt_docLibTitle;
	private EditText doc_receive_date_begin;
	private EditText doc_receive_date_end;

	/**
	 * Filter values captured when the query button is pressed and read by getDocLibCondition on
	 * every later load, including scroll and pull loads; the clear button sets them to null.
	 */
	private String docLibTitle;
	private String docLibReceivDateBegin;
	private String docLibReceivDateEnd;

	/**
	 * Assigned near the end of initDocQueyCondition; the focus listeners read it only when they
	 * fire, so it is set by then, and both dialogs open on the date it was created with.
	 */
	private Calendar c;
	private DatePicker m_dataPicker;
	/**
	 * Tells mDateSetListener which field to fill: false writes the begin field, true the end
	 * field; each focus listener sets it before showing its dialog.
	 */
	private boolean isSecond = false;

	private String curMeetingNoticeCatalog;
	private PullToRefreshListView lvMeetingNotice;
	private ListViewMeetingNoticeAdapter lvMeetingNoticeAdapter;
	private List<MeetingNotice> lvMeetingNoticeData = new ArrayList<MeetingNotice>();
	private View lvMeetingNotice_footer;
	private TextView lvMeetingNotice_foot_more;
	private ProgressBar lvMeetingNotice_foot_progress;
	private Handler lvMeetingNoticeHandler;
	/**
	 * Number of items received so far; actions 1, 2 and 4 reset it to one page's count, and action
	 * 3 adds to it, including duplicates that were not added, so that dividing by 5 gives the next
	 * server page.
	 */
	private int lvMeetingNoticeSumData;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_meeting_notice);
		appContext = (AppContext)getApplication();
		// Only warns; the list still tries to load below.
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		// 初始化头部按钮信息
		initHeadView();

		// 初始化查询条件
		initDocQueyCondition();

		// 初始化Internal listView控件
		initMeetingNoticeListView();

		// 初始化列表数据
		initFrameListViewData();
	}
	

	/**
	 * 初始化头部视图
	 */
	private void initHeadView() {
		// 返回按钮
		mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
		mHeadLogo.setOnClickListener(UIHelper.back(this));

		// 头部标题
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadTitle.setText("会议通知");
		
		// Filter panel, shown by the head query icon and hidden again by the query and clear
		// handler.
		l_doc_query_condition = (LinearLayout) findViewById(R.id.doc_lib_query);

		// 查询按钮
		btn_docment_query = (ImageView) findViewById(R.id.main_head_query);
		btn_docment_query.setVisibility(View.VISIBLE);
		btn_docment_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				l_doc_query_condition.setVisibility(View.VISIBLE);
			
			}

		});

	}

	/**
	 * 初始化查询条件输入框
	 */
	private void initDocQueyCondition() {
		edt_docLibTitle = (EditText) findViewById(R.id.edt_doc_lib_title);

		// 查询事件
		btn_execute_query = (ImageButton) findViewById(R.id.btn_query_doc);
		// One factory serves both buttons; the listener tells them apart by the button passed in.
		btn_execute_query.setOnClickListener(queryBtnClick(btn_execute_query));

		// 清除事件
		btn_clear_condition = (ImageButton) findViewById(R.id.btn_clear);
		btn_clear_condition.setOnClickListener(queryBtnClick(btn_clear_condition));

		// 设置日期control属性
		doc_receive_date_begin = (EditText) findViewById(R.id.doc_receive_date_begin);
		//设置无键盘
		doc_receive_date_begin.setKeyListener(null);
		// With no key listener the date fields take no typed input, so their text comes only from
		// mDateSetListener or from clearing.
		doc_receive_date_end = (EditText) findViewById(R.id.doc_receive_date_end);
		//设置无键盘
		doc_receive_date_end.setKeyListener(null);
		
		// The dialog opens when the field gains focus; losing focus only updates isSecond.
		doc_receive_date_begin.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				isSecond = false;
				if (hasfocus) {

					new DatePickerDialog(MeetingNoticeQuery.this, mDateSetListener,
							c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
									.get(Calendar.DAY_OF_MONTH)).show();
				}
			}

		});
		
		doc_receive_date_end.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				isSecond = true;
				if (hasfocus) {

					new DatePickerDialog(MeetingNoticeQuery.this, mDateSetListener,
							c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
									.get(Calendar.DAY_OF_MONTH)).show();
				}
			}

		});
		
		
		// A tap on a date field that already has focus opens its picker again.
		UIHelper.reopenOnClick(doc_receive_date_begin, doc_receive_date_end);
		
		c = Calendar.getInstance();
	    // Initialised to the current date with a change listener that does nothing.
	    m_dataPicker = (DatePicker) findViewById(R.id.datePicker);
	    //设置显示时间为当前系统时间
	    m_dataPicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	        c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
	          @Override
	          public void onDateChanged(DatePicker view, int year,
	              int monthOfYear, int dayOfMonth) {
	          }
	        });
		
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 设置输入框上显示的日期
	        StringBuilder date = new StringBuilder().append(year).append("-")
	            .append((monthOfYear + 1)).append("-").append(dayOfMonth);
	        if(isSecond){
	        	doc_receive_date_end.setText(date);
	        }else{
	        	doc_receive_date_begin.setText(date);
	        }
			
		}
	};
	/**
	 * 查询按钮的响应事件
	 */
	private View.OnClickListener queryBtnClick(final ImageButton btn) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons use this listener. Clearing sets the conditions to null and empties
				// the inputs, so getDocLibCondition sends no filter keys, and the list is reloaded
				// from page 0 as action 4.
				if (btn == btn_execute_query) {
					docLibTitle = edt_docLibTitle.getText().toString();
					docLibReceivDateBegin = doc_receive_date_begin.getText().toString();
					docLibReceivDateEnd = doc_receive_date_end.getText().toString();
				} else {
					docLibTitle = null;
					docLibReceivDateBegin = null;
					docLibReceivDateEnd = null;
					edt_docLibTitle.setText("");
					doc_receive_date_begin.setText("");
					doc_receive_date_end.setText("");
				}
				// Closing the panel and reloading page 0 as action 4 makes the Handler reset the
				// refresh header and scroll to the top.
				l_doc_query_condition.setVisibility(View.GONE);
				btn_docment_query.setVisibility(View.VISIBLE);
				lvMeetingNotice.setVisibility(View.VISIBLE);
				// 按条件重新加载数据
				loadLvMeetingNoticeData(curMeetingNoticeCatalog, 0, lvMeetingNoticeHandler,4);
			}
		};
	}

	/**
	 * 获取数据查询参数
	 */
	private HashMap<String, Object> getDocLibCondition() {

		// A key is added only for a non-empty value, so an empty map means an unfiltered query.
		HashMap<String, Object> param = new HashMap<String, Object>(4);

		if (!StringUtils.isEmpty(docLibTitle)) {
			param.put("title", docLibTitle);
		}
		if (!StringUtils.isEmpty(docLibReceivDateBegin)) {
			param.put("startTime", docLibReceivDateBegin);
		}
		if (!StringUtils.isEmpty(docLibReceivDateEnd)) {
			param.put("endTime", docLibReceivDateEnd);
		}
		return param;
	}

	/**
	 * 初始化选项内容数据
	 */
	private void initMeetingNoticeListView() {
		
		// The adapter is given lvMeetingNoticeData itself, so handleLvData changes that list and
		// notifyDataSetChanged shows them.
		lvMeetingNoticeAdapter = new ListViewMeetingNoticeAdapter(this,lvMeetingNoticeData,R.layout.meeting_notice_listitem);
		lvMeetingNotice_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvMeetingNotice_foot_more = (TextView) lvMeetingNotice_footer
				.findViewById(R.id.listview_foot_more);
		lvMeetingNotice_foot_progress =  (ProgressBar) lvMeetingNotice_footer
				.findViewById(R.id.listview_foot_progress);
		// Footer parts stay hidden until a scroll load or a result sets their text and visibility.
		lvMeetingNotice_foot_more.setVisibility(View.INVISIBLE);
		lvMeetingNotice_foot_progress.setVisibility(View.INVISIBLE);
		
		lvMeetingNotice = (PullToRefreshListView) findViewById(R.id.meeting_notice);
		lvMeetingNotice.addFooterView(lvMeetingNotice_footer);
		lvMeetingNotice.setAdapter(lvMeetingNoticeAdapter);
		lvMeetingNotice
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// 点击头部、底部栏无效
						if (position == 0 || view == lvMeetingNotice_footer)
							return;

						MeetingNotice notice = null;
						// The notice is stored as the tag of the title TextView, which is either
						// the row itself or a child looked up by id.
						if (view instanceof TextView) {
							notice = (MeetingNotice) view.getTag();
						} else {

							TextView tv = (TextView) view
									.findViewById(R.id.meeting_notice_listitem_title);

							notice = (MeetingNotice) tv.getTag();
						}
						if (notice == null)
							return;
						UIHelper.showMeetingNoticeDetail(view.getContext(), notice);
					}
				});
		lvMeetingNotice.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps its own scroll handling.
				lvMeetingNotice.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvMeetingNoticeData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// If getPositionForView throws, the exception is swallowed and scrollEnd stays
				// false, so no load starts.
				try {
					if (view.getPositionForView(lvMeetingNotice_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// A next page is requested only in state 1; setting 2 at once blocks repeat
				// requests until the Handler sets the state again.
				int lvDataState = StringUtils.toInt(lvMeetingNotice.getTag());
				// 1: 还有更多数据
				if (scrollEnd && lvDataState == 1) {
					// 2: 加载中
					lvMeetingNotice.setTag(2);
					lvMeetingNotice_foot_more.setText(R.string.load_ing);
					lvMeetingNotice_foot_more.setVisibility(View.VISIBLE);
					lvMeetingNotice_foot_progress.setVisibility(View.VISIBLE);
					//获取新的页数
					int pageIndex = lvMeetingNoticeSumData / 5;
					loadLvMeetingNoticeData(curMeetingNoticeCatalog, pageIndex, lvMeetingNoticeHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvMeetingNotice.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				
			}
			
		});
		// 下拉操作
		lvMeetingNotice
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvMeetingNoticeData(curMeetingNoticeCatalog, 0,
								lvMeetingNoticeHandler, 2);
					}
				});
	}

	/**
	 * 初始化相关事件
	 */
	private void initFrameListViewData(){

		// The page size 5 here must match the divisor used for pageIndex in the scroll listener.
		lvMeetingNoticeHandler = this.getLvHandler(
				lvMeetingNotice, lvMeetingNoticeAdapter, lvMeetingNotice_foot_more,
				lvMeetingNotice_foot_progress, 5);
		// 加载会议通知
		if (lvMeetingNoticeData.isEmpty()) {
			loadLvMeetingNoticeData(curMeetingNoticeCatalog, 0,
					lvMeetingNoticeHandler, 1);
		}
	}
	
		
	/**
	 * 获取listview的初始化Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {

		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what is the item count: fewer than pageSize (say 3) marks the end with state 3,
				// exactly pageSize means more may follow with state 1.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					if (msg.what < pageSize) {
						// 3: 数据已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 1: 还有更多数据
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MeetingNoticeQuery.this);
				}
				// Checked after every message, so an empty adapter overrides the states set above
				// with 4.
				if (adapter.getCount() == 0) {
					// 4: 无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// arg1 is the action: a pull refresh finishes with the update time in the header,
				// a filter query finishes without it, and both jump to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);

				}
			}
		
		};
	}
	
	/**
	 * 线程加载会议通知列表数据
	 */
	private void loadLvMeetingNoticeData(final String catalog, final int pageIndex,
			final Handler handler, final int action) {
		
		// Built on the UI thread before the thread starts, so the request uses the conditions
		// current at call time.
		final HashMap<String, Object> param = getDocLibCondition();
	
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// 2: 下拉刷新, 3: 滚动加载
				if (action == 2
						|| action == 3)
					isRefresh = true;
				
					try {
						MeetingNoticeList list = appContext.getMeetingNoticeList(
								param, catalog, pageIndex, isRefresh);
						msg.what = list.getDocList().size();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
		
				msg.arg1 = action;
				// arg2 3 selects the branch in handleLvData that reads msg.obj as a
				// MeetingNoticeList; the error message also carries 3, but handleLvData is reached
				// only when what is 0 or more.
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * listview数据处理
	 */
	private Notice handleLvData(int what, Object obj, int objtype,int actiontype){
		// Returns the list's Notice from a successful page, otherwise null.
		Notice res = null;
		switch (actiontype) {
		case 1: // 初始化
		case 2: // 下拉刷新
		case 4: // 条件查询
			// Actions 1, 2 and 4 replace the whole list with the new page.
			int newdata = 0;
			switch (objtype) {
			case 3:
				MeetingNoticeList list = (MeetingNoticeList) obj;
				res = list.getNotice();
				lvMeetingNoticeSumData = what;
				if (actiontype == 2) {
					// For a pull refresh, newdata counts incoming ids not already held: holding
					// ids 1 to 5 and receiving 0 to 4 gives 1, and with an empty list every item
					// counts.
					if (lvMeetingNoticeData.size() > 0) {
						for (MeetingNotice task1 : list.getDocList()) {
							boolean b = false;
							for (MeetingNotice task2 : lvMeetingNoticeData) {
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
				lvMeetingNoticeData.clear();
				lvMeetingNoticeData.addAll(list.getDocList());
				break;
			}

			// Only a pull refresh shows the new-data toast; the count message plays sound when
			// appContext.isAppSound() is true, the none message never does.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast
							.makeText(
									this,
									getString(R.string.new_data_toast_message,
											newdata),
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}

			}
			break;
		// A scroll load appends only items whose id is not already in the list, while the sum
		// above still grows by the full page count.
		case 3: // 滚动加载
			switch (objtype) {
			case 3:
				MeetingNoticeList list = (MeetingNoticeList) obj;
				res = list.getNotice();
				lvMeetingNoticeSumData += what;
				if (lvMeetingNoticeData.size() > 0) {
					for (MeetingNotice task1 : list.getDocList()) {
						boolean b = false;
						for (MeetingNotice task2 : lvMeetingNoticeData) {
							if (task1.getId() == task2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvMeetingNoticeData.add(task1);
					}
				} else {
					lvMeetingNoticeData.addAll(list.getDocList());
				}
				break;
			}
			break;
		}
		return res;
	}
}
