/*
 * Shows a paged, pull-to-refresh list of emergency records loaded through AppContext, with a
 * hidden filter panel for title, type and a date range. Each load runs on a worker thread that
 * posts a Message: what holds the row count (or -1 on AppException), arg1 the action (1 first
 * load, 2 pull refresh, 3 scroll-to-end page, 4 filter query) and arg2 the data kind. The Handler
 * built by getLvHandler merges the rows through handleLvData and updates the footer text. The
 * list's tag holds the load state that the handler and the scroll listener share: 1 more
 * available, 2 loading, 3 all loaded, 4 empty. Filter values sit in fields that getDocLibCondition
 * turns into request params on every load, so refresh and paging keep the last query. Pages hold
 * five rows, and the next page index comes from the number of rows loaded.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.ListViewEmergencyAdapter;
import com.bradeno.moa.daligov_v2.bean.Emergency;
import com.bradeno.moa.daligov_v2.bean.EmergencyList;
import com.bradeno.moa.daligov_v2.bean.Notice;
import com.bradeno.moa.daligov_v2.bean.SpinnerItem;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.common.ModeConstants;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.widget.NewDataToast;
import com.bradeno.moa.daligov_v2.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 应急中心
 */
public class EmergencyAct extends BaseActivity {

	private ImageView mHeadLogo; // 头部图标
	private TextView mHeadTitle; // 头部标题

	private LinearLayout l_doc_query_condition; // 查询条件窗体
	private ImageView btn_docment_query; // 点击查询按钮
	private EditText edt_docLibTitle; // 文本查询
	private Spinner spn_docLibType; // 下拉列表
	private ImageButton btn_execute_query; // 执行查询
	private ImageButton btn_clear_condition; // 清空条件
	private EditText doc_receive_date_begin; // 开始时间
	private EditText doc_receive_date_end; // 结束时间
	private AppContext appContext; // 全局Context
	private Calendar c; // 时间组件
	public String searchTitle;//搜索条件
	private String docLibTitle;
	private String docLibType;
	private String docLibReceivDateBegin;
	private String docLibReceivDateEnd;
	private PullToRefreshListView lvMessage;
	private ListViewEmergencyAdapter lvMessageAdapter;
	private ArrayList<Emergency> lvMessageData = new ArrayList<Emergency>();
	private String title; // Activity标题
	/**
	 * Rows received so far. Actions 1, 2 and 4 set it to the fetched count, and each scroll page
	 * adds its count; the scroll listener divides it by 5 to pick the next page.
	 */
	private int lvMessageSumData;
	private View lvMessage_footer;// 初始化底部
	private TextView lvMessage_foot_more;// 获取更多
	private ProgressBar lvMessage_foot_progress;// 初始化进度
	private Handler lvMessageHandler;
	/**
	 * Passed as catalog to every load; it comes from the "module" intent extra.
	 */
	private int queryType ;//应急类别
	/**
	 * Set by the date fields' focus listeners so the shared mDateSetListener fills the end date
	 * when true and the begin date when false.
	 */
	private boolean isSecond = false;
	private DatePicker m_dataPicker;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_emergency);

		// Without a "module" extra, the received-query module is used.
		this.queryType = getIntent().getIntExtra("module", ModeConstants.M_EMG_RECEIVE_QUERY);
		this.title = getIntent().getStringExtra("title");
		this.appContext = (AppContext) this.getApplication();
		// This only warns; the first load below still starts.
		if(!appContext.isNetworkConnected()){
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		// Order matters: the views and adapter must exist before initFrameListViewData builds the
		// Handler and starts loading.
		initHeadView();
		initDocQueyCondition();
		initMessageListView();
		initFrameListViewData();
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeadView() {
		mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
		mHeadLogo.setOnClickListener(UIHelper.back(this));
		this.mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		this.mHeadTitle.setText(this.title);
		this.l_doc_query_condition = (LinearLayout) findViewById(R.id.doc_lib_query);
		
		 
		// The head query icon opens the filter panel; running or clearing a query closes it again.
		this.btn_docment_query = (ImageView) findViewById(R.id.main_head_query);
		this.btn_docment_query.setVisibility(View.VISIBLE);
		this.btn_docment_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				l_doc_query_condition.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initDocQueyCondition() {
		this.edt_docLibTitle = (EditText) findViewById(R.id.edt_doc_lib_title);
		this.spn_docLibType = (Spinner) findViewById(R.id.spn_doc_lib_type);
		List<SpinnerItem> lst = new ArrayList<SpinnerItem>();
		// Spinner entries are built pairwise from the id and value arrays, so both arrays must be
		// the same length.
		for (int i = 0, l = Constants.EMERG_TYPE_IDS.length; i < l; i++) {
			SpinnerItem item = new SpinnerItem(Constants.EMERG_TYPE_IDS[i], Constants.EMERG_TYPE_VALUES[i]);
			lst.add(item);
		}
		ArrayAdapter<SpinnerItem> myaAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.task_doc_next_select, lst);
		this.spn_docLibType.setAdapter(myaAdapter);
		this.btn_execute_query = (ImageButton) findViewById(R.id.btn_query_doc);
		this.btn_execute_query.setOnClickListener(this.queryBtnClick(btn_execute_query));
		this.btn_clear_condition = (ImageButton) findViewById(R.id.btn_clear);
		this.btn_clear_condition.setOnClickListener(this.queryBtnClick(btn_clear_condition));
		this.doc_receive_date_begin = (EditText) findViewById(R.id.doc_receive_date_begin);
		// A null key listener stops keyboard editing, so dates get in only through the picker
		// dialog.
		this.doc_receive_date_begin.setKeyListener(null);
		this.doc_receive_date_end = (EditText) findViewById(R.id.doc_receive_date_end);
		this.doc_receive_date_end.setKeyListener(null);
		this.doc_receive_date_begin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isSecond = false;
				if (hasFocus) {
					// The picker opens on the date held in c.
					new DatePickerDialog(EmergencyAct.this, mDateSetListener, c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});
		this.doc_receive_date_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isSecond = true;
				if (hasFocus) {
					new DatePickerDialog(EmergencyAct.this, mDateSetListener, c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});
		// A tap on a date field that already has focus opens its picker again.
		UIHelper.reopenOnClick(this.doc_receive_date_begin, this.doc_receive_date_end);
		this.c = Calendar.getInstance();
		this.m_dataPicker = (DatePicker) findViewById(R.id.datePicker);
		this.m_dataPicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker datePicker, int startYear, int startMonth, int startDay) {

					}
				});

	}

	/**
	 * 日期选择监听
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int startYear, int startMonth, int startDay) {
			// DatePicker months count from zero, so one is added. Values are not zero-padded: a
			// month index of 0 and a day of 7 give year-1-7.
			StringBuilder date = new StringBuilder().append(startYear).append("-").append((startMonth + 1))
					.append("-").append(startDay);
			if (isSecond) {
				doc_receive_date_end.setText(date);
			} else {
				doc_receive_date_begin.setText(date);
			}
		}
	};

	/**
	 * 构造查询按钮点击事件
	 * 
	 * @param btn
	 *            ImageButton
	 * @return OnClickListener
	 */
	private View.OnClickListener queryBtnClick(final ImageButton btn) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons share this factory; identity with btn_execute_query selects a
				// query, and any other button clears the filter.
				if (btn == btn_execute_query) {
					docLibTitle = edt_docLibTitle.getText().toString();
					docLibType = ((SpinnerItem) spn_docLibType.getSelectedItem()).getId();
					docLibReceivDateBegin = doc_receive_date_begin.getText().toString();
					docLibReceivDateEnd = doc_receive_date_end.getText().toString();
				} else {
					// Nulled fields make getDocLibCondition add no key, so the next load is
					// unfiltered; the emptied inputs keep the next query unfiltered too.
					docLibTitle = null;
					docLibType = null;
					spn_docLibType.setSelection(0);
					docLibReceivDateBegin = null;
					docLibReceivDateEnd = null;
					edt_docLibTitle.setText("");
					doc_receive_date_begin.setText("");
					doc_receive_date_end.setText("");
				}
				// In both cases the panel closes and the list reloads from page 0 as action 4,
				// which resets the header and scrolls to the top.
				l_doc_query_condition.setVisibility(View.GONE);
				btn_docment_query.setVisibility(View.VISIBLE);
				lvMessage.setVisibility(View.VISIBLE);
				// 按条件重新加载
				loadLvMessageData(queryType, 0, lvMessageHandler, 4);
			}
		};
	}

	/**
	 * 获取应急信息查询参数
	 * 
	 * @return HashMap<String,Object>
	 */
	private HashMap<String, Object> getDocLibCondition() {

		// Null or empty fields add no key, so an empty map means an unfiltered load.
		HashMap<String, Object> param = new HashMap<String, Object>(4);
		if (!StringUtils.isEmpty(docLibTitle))
			param.put("title", docLibTitle);
		// A type id of "0" is sent as no type filter.
		if (!StringUtils.isEmpty(docLibType) && !"0".equalsIgnoreCase(docLibType))
			param.put("eventType", docLibType);
		if (!StringUtils.isEmpty(docLibReceivDateBegin))
			param.put("startTime", docLibReceivDateBegin);
		if (!StringUtils.isEmpty(docLibReceivDateEnd))
			param.put("endTime", docLibReceivDateEnd);
		return param;
	}
	
	/** 应急信息listview **/
	private void initMessageListView() {
		//设置快捷使用的应急管理活动listview数据适配器
		this.lvMessageAdapter = new ListViewEmergencyAdapter(this, this.lvMessageData, R.layout.emg_listitem);
		// 初始化快捷应急管理活动底部栏
		this.lvMessage_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvMessage_foot_more = (TextView) this.lvMessage_footer.findViewById(R.id.listview_foot_more);
		this.lvMessage_foot_progress = (ProgressBar) this.lvMessage_footer.findViewById(R.id.listview_foot_progress);
		this.lvMessage = (PullToRefreshListView) findViewById(R.id.emergency);
		// The footer is added before setAdapter so it shows as the load-status bar under the rows.
		this.lvMessage.addFooterView(lvMessage_footer);// 添加快捷应急管理底部栏（完成状态条）
		this.lvMessage.setAdapter(this.lvMessageAdapter);
		this.lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvMessage_footer)
					return;
				Emergency msg = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					msg = (Emergency) view.getTag();
				} else {
					// Otherwise the Emergency is read from the tag on the row's title view; a row
					// without a tag opens nothing.
					TextView tv = (TextView) view.findViewById(R.id.emg_listitem_emgTitle);
					msg = (Emergency) tv.getTag();
				}
				if (msg != null) {
					UIHelper.showMsgDetail(view.getContext(), msg.getDetailURL(), "应急信息");
				}
			}
		});
		this.lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so PullToRefreshListView keeps tracking its pull header.
				lvMessage.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvMessageData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer sits at the last visible position only once the list is scrolled
					// to the end; a failed lookup counts as not at the end.
					if (view.getPositionForView(lvMessage_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvMessage.getTag());
				// 1：还有更多数据
				if (scrollEnd && lvDataState == 1) {
					// 2：加载中
					lvMessage.setTag(2);
					// Tag 2 blocks further page requests until the handler sets 1 or 3.
					lvMessage_foot_more.setText(R.string.load_ing);
					lvMessage_foot_progress.setVisibility(View.VISIBLE);
					// The next page index comes from rows loaded: after 10 rows, 10 / 5 = 2, so
					// the third page is requested.
					int pageIndex = lvMessageSumData / 5;
					// 当前pageIndex
					loadLvMessageData(queryType, pageIndex, lvMessageHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvMessage.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		this.lvMessage.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh reloads page 0 with the current filter as action 2.
				loadLvMessageData(queryType, 0, lvMessageHandler, 2);
			}
		});
	}
	
	/**
	 * 查询加载快捷应急管理活动列表数据
	 */
	private void initFrameListViewData() {
		//快捷应急管理活动响应处理，每页5条
		lvMessageHandler = this.getLvHandler(this.lvMessage, this.lvMessageAdapter,
				this.lvMessage_foot_more, this.lvMessage_foot_progress, 5);
		// Loads only when the list is empty, which it is on a fresh activity.
		if (this.lvMessageData.isEmpty()) {
			loadLvMessageData(queryType, 0, lvMessageHandler, 1);
		}
	}
	
	/**
	 * 加载应急信息列表
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action 1：初始化 2：刷新 3：滚动加载 4：条件查询
	 */
	private void loadLvMessageData(final int catalog,final int pageIndex, final Handler handler, final int action) {
		// Params are read here on the calling thread, so the worker uses the filter as it stood
		// when the load was requested.
		final HashMap<String, Object> param = this.getDocLibCondition();
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh and scroll loads pass true; the first load and filter queries pass
				// false.
				if (action == 2|| action == 3) {
					isRefresh = true;
				}
				try {
					EmergencyList list = appContext.getEmergencylList(param,catalog, pageIndex, isRefresh);
					// The row count in what drives the handler's paging; -1 marks a failure and
					// obj carries the exception.
					msg.what = list.getMessages().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler当前action
				msg.arg2 = 4; // 应急信息
				// The handler was built on the main thread during onCreate, so handleMessage runs
				// there.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 获取ListView对应的Handler
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter,
			final TextView more, final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative count means data arrived; rows are merged first so the adapter
				// refresh below sees them.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// Fewer rows than a page means this was the last page; exactly a page means
					// more may follow.
					if (msg.what < pageSize) {
						// 3：数据已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 1：还有更多数据
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// The tag goes back to 1 so reaching the end again retries the load.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(EmergencyAct.this);
				}
				// An empty adapter overrides the states above with 4, and the scroll listener does
				// not page while the data is empty.
				if (adapter.getCount() == 0) {
					// 4：无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// Hidden for every result, including errors.
				progress.setVisibility(ProgressBar.GONE);
				if (msg.arg1 == 2) {
					// Action 2 closes the pull header with an update time and jumps to the top;
					// action 4 only resets the header; actions 1 and 3 keep the scroll position.
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	
	
	/**
	 * 处理应急信息数据
	 * 
	 * @param what
	 *            int
	 * @param obj
	 *            Object
	 * @param objtype
	 *            int
	 * @param actiontype
	 *            int
	 * @return Notice
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		// Returns the list's notice, or null when the action or data kind matches no case.
		Notice notice = null;
		switch (actiontype) {
		case 1: // 初始化，首次加载
		case 2: // 刷新
		case 4: // 条件查询
			int newdata = 0;
			switch (objtype) {

			case 4:// 应急
				EmergencyList plist = (EmergencyList) obj;
				notice = plist.getNotice();
				// Replace-style actions set the running row count to this page's size.
				this.lvMessageSumData = what;

				// On refresh, counts fetched rows whose id is not already listed: 5 fetched with 3
				// already known gives 2 new; with an empty list, every fetched row counts.
				if (actiontype == 2) {
					if (this.lvMessageData.size() > 0) {
						// 统计原有数据中没有的条数（新增数据数）
						for (Emergency task1 : plist.getMessages()) {
							boolean b = false;
							for (Emergency task2 : this.lvMessageData) {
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
				// For actions 1, 2 and 4, the list is replaced by the fetched page.
				this.lvMessageData.clear();// 先清除原有数据
				this.lvMessageData.addAll(plist.getMessages());
				break;
			}

			// 提示新增数据
			if (actiontype == 2) {
				// The toast reports how many rows are new, with sound as the app setting says, or
				// that nothing is new.
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							this.appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3: // 滚动加载

			switch (objtype) {
			case 4:// 应急
				EmergencyList plist = (EmergencyList) obj;
				notice = plist.getNotice();
				// The count grows by the full page size even when duplicates are skipped below, so
				// the next page index still advances by one page.
				this.lvMessageSumData += what;
				if (this.lvMessageData.size() > 0) {
					// 只追加原有数据中没有的条目
					for (Emergency task1 : plist.getMessages()) {
						boolean b = false;
						for (Emergency task2 : this.lvMessageData) {
							if (task1.getId() == task2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							this.lvMessageData.add(task1);
					}
				} else {
					this.lvMessageData.addAll(plist.getMessages());
				}
				break;
			}
			break;
		}
		return notice;
	}


}
