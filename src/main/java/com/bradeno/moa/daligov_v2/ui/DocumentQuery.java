/*
 * Shows a pull-to-refresh, paged list of documents for one query category taken from the launching
 * intent, with an optional filter panel for title, type and date range. Every load goes through
 * loadLvDocumentData: the first load, a pull-down refresh, scroll-to-end paging and a filtered
 * search. That method takes a snapshot of the filter fields as a parameter map, fetches one page
 * on a worker thread and posts the result to a main-thread Handler. The handler merges rows into
 * lvDocumentData through handleLvData and stores the list's load state in the list view's tag (1
 * more available, 2 loading, 3 all loaded, 4 empty). The scroll listener reads that state to
 * decide whether to fetch the next page.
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
import com.bradeno.moa.daligov_v2.adapter.ListViewDocumentAdapter;
import com.bradeno.moa.daligov_v2.bean.Document;
import com.bradeno.moa.daligov_v2.bean.DocumentList;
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
 * 公文查询页面(收文、发文、督查、拟稿、审核公文查询)
 */
public class DocumentQuery extends BaseActivity {

	/**
	 * Query category from the intent's "module" extra. It picks the header title and the detail
	 * screen opened on a tap, and it is passed to every fetch.
	 */
	private int curDocumentCatalog;
	private TextView mHeadTitle;
	private ImageView mHeadLogo;
	private ImageView btn_docment_query;

	// 公文查询条件
	private LinearLayout l_doc_query_condition;
	private EditText edt_docLibTitle, doc_receive_date_begin, doc_receive_date_end;
	private Spinner spn_docLibType;
	private ImageButton btn_execute_query, btn_clear_condition;
	//查询条件
	private String docLibTitle;
	private String docLibType;
	private String docLibReceivDateBegin;
	private String docLibReceivDateEnd;
	// 公文 ListView Content
	private ListViewDocumentAdapter lvDocumentAdapter;
	private PullToRefreshListView lvDocument;
	private List<Document> lvDocumentData = new ArrayList<Document>();

	private Handler lvDocumentHandler;
	/**
	 * Running count of rows received for the current query. Replace loads reset it to that page's
	 * count and scroll loads add to it; dividing it by the page size gives the next page index.
	 */
	private int lvDocumentSumData;
	private View lvDocument_footer;
	private TextView lvDocument_foot_more;
	private ProgressBar lvDocument_foot_progress;

	private AppContext appContext;
	/**
	 * True when the end-date field was the last to change focus, which makes mDateSetListener
	 * write into the end field. False sends the date to the begin field.
	 */
	private boolean isSecond = false;
	private Calendar c;
	private DatePicker m_dataPicker;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_document);
		this.curDocumentCatalog = this.getIntent().getIntExtra("module",
				ModeConstants.M_DOC_QUERY_RECEIVE);

		appContext = (AppContext) getApplication();
		// A missing connection only shows a toast. The first load below still runs, and its
		// failure reaches the handler as an error message.
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		initHeadView();
		initDocQueyCondition();
		initDocumentListView();
		// initFrameListViewData must run after initDocumentListView, because getLvHandler captures
		// the list view, adapter and footer views as they are at that moment.
		initFrameListViewData();

	}

	/**
	 * 公文类别page 对头部按钮的初始化
	 */
	private void initHeadView() {
		mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
		mHeadLogo.setOnClickListener(UIHelper.back(this));
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);

		// 21收文 22发文 23督查 24拟稿 25审核 其他为会议
		if (ModeConstants.M_DOC_QUERY_RECEIVE == this.curDocumentCatalog) {
			mHeadTitle.setText(R.string.query_receive);
		}else if (ModeConstants.M_DOC_QUERY_SEND == this.curDocumentCatalog) {
			mHeadTitle.setText(R.string.query_send);
		}else if (ModeConstants.M_DOC_QUERY_URGE == this.curDocumentCatalog) {
			mHeadTitle.setText(R.string.query_urge);
		}else if (ModeConstants.M_DOC_QUERY_DRAFT == this.curDocumentCatalog) {
			mHeadTitle.setText(R.string.query_draft);
		}else if (ModeConstants.M_DOC_QUERY_AUDIT == this.curDocumentCatalog) {
			mHeadTitle.setText(R.string.query_audit);
		}else {
			mHeadTitle.setText(R.string.query_meeting);
		}

	    l_doc_query_condition =(LinearLayout)findViewById(R.id.doc_lib_query);
		// 公文查询按钮点击事件
		btn_docment_query = (ImageView) findViewById(R.id.main_head_query);
		btn_docment_query.setVisibility(View.VISIBLE);
		btn_docment_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				l_doc_query_condition.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 初始化公文查询条件
	 */
	private void initDocQueyCondition() {
		edt_docLibTitle =(EditText)findViewById(R.id.edt_doc_lib_title);
		//公文查询条件下拉绑定
		spn_docLibType =(Spinner)findViewById(R.id.spn_doc_lib_type);
		// Spinner entries pair DO_LIB_TYPE_IDS with DO_LIB_TYPE_VALUES by index, so the values
		// array needs at least as many entries as the ids array.
		List<SpinnerItem> lst = new ArrayList<SpinnerItem>();
		int l = Constants.DO_LIB_TYPE_IDS.length;
		for (int i = 0; i < l; i++) {
			SpinnerItem item = new SpinnerItem(Constants.DO_LIB_TYPE_IDS[i],
					Constants.DO_LIB_TYPE_VALUES[i]);
			lst.add(item);
		}
		ArrayAdapter<SpinnerItem> myaAdapter = new ArrayAdapter<SpinnerItem>(this,
				R.layout.task_doc_next_select, lst);
		spn_docLibType.setAdapter(myaAdapter);

		btn_execute_query =(ImageButton)findViewById(R.id.btn_query_doc) ;
		btn_execute_query.setOnClickListener(queryBtnClick(btn_execute_query));
		btn_clear_condition = (ImageButton)findViewById(R.id.btn_clear);
		btn_clear_condition.setOnClickListener(queryBtnClick(btn_clear_condition));
		doc_receive_date_begin =(EditText)findViewById(R.id.doc_receive_date_begin);
		// Removing the key listener stops typing in the date fields, so dates only arrive through
		// the picker dialog.
		doc_receive_date_begin.setKeyListener(null);
		doc_receive_date_end =(EditText)findViewById(R.id.doc_receive_date_end);
		doc_receive_date_end.setKeyListener(null);

		doc_receive_date_begin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// isSecond is set when a field gains or loses focus, but the picker opens only on
				// gain. The picker's callback relies on this flag to know which field to fill.
				isSecond=false;
				if(hasFocus){
					new DatePickerDialog(DocumentQuery.this,mDateSetListener,c.get(
							Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});

		doc_receive_date_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				isSecond=true;
				if(hasFocus){
					new DatePickerDialog(DocumentQuery.this,mDateSetListener,c.get(
							Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});

		// A tap on a date field that already has focus opens its picker again.
		UIHelper.reopenOnClick(doc_receive_date_begin, doc_receive_date_end);

		// The focus listeners above read c only when they fire, after this assignment. Nothing
		// here moves c, so every picker opens on the date of this call.
		c =Calendar.getInstance();
		m_dataPicker =(DatePicker)findViewById(R.id.datePicker);
		m_dataPicker.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

			}
		});
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			StringBuilder date = new StringBuilder();
			// The callback's month is zero-based, hence the +1. Parts are not zero-padded, so
			// month index 2 and day 5 give "<year>-3-5".
			date.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
			if(isSecond){
				doc_receive_date_end.setText(date);
			}else{
				doc_receive_date_begin.setText(date);
			}
		}
	};
	/**
	 * 查询条件的查询按钮与清除按钮的监听
	 * @param btn
	 * @return
	 */
	private View.OnClickListener queryBtnClick(final ImageButton btn){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An identity check on the captured button chooses between query and clear. The
				// query branch copies the current inputs into the filter fields and uses the
				// selected spinner item's id as the type.
				if(btn == btn_execute_query){
					docLibTitle =edt_docLibTitle.getText().toString();
					docLibType =((SpinnerItem)spn_docLibType.getSelectedItem()).getId();
					docLibReceivDateBegin = doc_receive_date_begin.getText().toString();
					docLibReceivDateEnd = doc_receive_date_end.getText().toString();
				}else{
					docLibTitle = null;
					docLibType = null;
					// The fields are nulled, so getDocLibCondition leaves them out, and the
					// inputs emptied. The spinner goes back to its first entry.
					spn_docLibType.setSelection(0);
					docLibReceivDateBegin = null;
					docLibReceivDateEnd = null;
					edt_docLibTitle.setText("");
					doc_receive_date_begin.setText("");
					doc_receive_date_end.setText("");
				}
				// In both cases the panel is hidden and page 0 is reloaded with action 4. That
				// action replaces the list and scrolls back to the top once the result arrives.
				l_doc_query_condition.setVisibility(View.GONE);
				btn_docment_query.setVisibility(View.VISIBLE);
				lvDocument.setVisibility(View.VISIBLE);
				// 4: 按条件重新查询
				loadLvDocumentData(curDocumentCatalog, 0, lvDocumentHandler,
						4);
			}
		};
	}
	/**
	 * 封装 条件查询参数
	 * @return
	 */
	private HashMap<String,Object> getDocLibCondition(){
		// The map is built from the filter fields at call time. A type id of "0" is left out like
		// an empty type, and so is any field that StringUtils.isEmpty reports as empty.
		HashMap<String,Object> param =new HashMap<String, Object>(4);
		if(!StringUtils.isEmpty(docLibTitle)){
			param.put("title", docLibTitle);
		}
		if (!StringUtils.isEmpty(docLibType)
				&& !"0".equalsIgnoreCase(docLibType)) {
			param.put("flowType", docLibType);
		}
		if (!StringUtils.isEmpty(docLibReceivDateBegin)) {
			param.put("startTime", docLibReceivDateBegin);
		}
		if (!StringUtils.isEmpty(docLibReceivDateEnd)) {
			param.put("endTime", docLibReceivDateEnd);
		}
		return  param;
	}

	/**
	 * 初始化公文的ListView
	 */
	private void initDocumentListView() {
		lvDocumentAdapter = new ListViewDocumentAdapter(this, lvDocumentData,
				R.layout.document_listitem, this.curDocumentCatalog);
		lvDocument_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvDocument_foot_more = (TextView) lvDocument_footer
				.findViewById(R.id.listview_foot_more);
		lvDocument_foot_progress = (ProgressBar) lvDocument_footer
				.findViewById(R.id.listview_foot_progress);

		lvDocument = (PullToRefreshListView) findViewById(R.id.document);
		lvDocument.addFooterView(lvDocument_footer);// 添加底部视图 必须在setAdapter前
		lvDocument.setAdapter(lvDocumentAdapter);
		lvDocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部
				if (position == 0) {
					return;
				}
				Document doc = null;
				// 点击底部
				if (view == lvDocument_footer) {
					return;
				}
				// The row's Document comes from the view's own tag when the row is a plain
				// TextView, otherwise from its title TextView. Rows without a tagged document are
				// ignored.
				if (view instanceof TextView) {
					doc = (Document) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.document_listitem_title);
					doc = (Document) tv.getTag();
				}
				if (doc == null)
					return;
				// 25: 审核公文
				if (ModeConstants.M_DOC_QUERY_AUDIT == curDocumentCatalog) {
					UIHelper.showDocumentAuditDetail(view.getContext(), doc);
				}else{
					UIHelper.showDocumentDetail(view.getContext(), doc);
				}
			}

		});
		lvDocument.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are passed on to the list itself so its pull-to-refresh behaviour
				// still sees them.
				lvDocument.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvDocumentData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer is on screen when its adapter position equals the last visible
					// position. If that lookup throws, the list is treated as not at the end.
					if (view.getPositionForView(lvDocument_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvDocument.getTag());
				// 1: 还有更多数据, 2: 加载中
				if (scrollEnd && lvDataState == 1) {
					lvDocument.setTag(2);
					lvDocument_foot_more
							.setText(R.string.load_ing);
					lvDocument_foot_more.setVisibility(View.VISIBLE);
					lvDocument_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvDocumentSumData / 5;// 5每页个数
					loadLvDocumentData(curDocumentCatalog, pageIndex, lvDocumentHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvDocument.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		lvDocument
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvDocumentData(curDocumentCatalog, 0, lvDocumentHandler,
								2);
					}
				});
	}

	private void initFrameListViewData() {
		// 初始化handler
		lvDocumentHandler = this.getLvHandler(lvDocument, lvDocumentAdapter,
				lvDocument_foot_more, lvDocument_foot_progress, 5);

		// The first load runs only when no rows are held yet. The handler was created just above,
		// so the result message has somewhere to go.
		if (lvDocumentData.isEmpty()) {
			loadLvDocumentData(curDocumentCatalog, 0, lvDocumentHandler,
					1);
		}
	}

	/**
	 * 线程加载Document Data
	 *
	 * @param catalog
	 *            Document 类别
	 * @param pageIndex
	 *            当前页索引
	 * @param handler
	 * @param action
	 *            1初始化 2下拉刷新 3滚动加载 4条件查询
	 */
	private void loadLvDocumentData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {

		// The parameter map is built here on the calling thread, so the worker uses the filter
		// values as they stand when the load starts.
		final HashMap<String, Object> param = this.getDocLibCondition();
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Pull-down refresh and scroll loads pass isRefresh true to getDocList; the first
				// load and filtered loads pass false.
				if (action == 2
						|| action == 3) {
					isRefresh = true;
				}

				try {
					DocumentList list = appContext.getDocList(param,
							catalog, pageIndex, isRefresh);
					// what holds this page's row count, or -1 on AppException with the exception
					// as obj. arg1 echoes the action, and arg2 = 3 is the object type that
					// handleLvData's inner switch matches.
					msg.what = list.getDocList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前是什么操作
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// A Handler built with no arguments binds to the looper of the thread that creates it,
		// here the main thread during onCreate. That lets handleMessage update views while loads
		// run on worker threads.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// A page shorter than pageSize ends paging with tag 3; a page of exactly
					// pageSize allows more paging with tag 1.
					if (msg.what < pageSize) {
						// 当前页数据小于每页数据数量，则认为数据全部加载完毕。
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常，显示加载出错
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj)
							.makeToast(DocumentQuery.this);
				}

				// If the adapter holds no rows, tag 4 (the empty marker) replaces any state set
				// above, whether the load succeeded or failed.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}

				progress.setVisibility(View.GONE);
				// Only pull-down refresh (2) and filtered query (4) close the refresh header, and
				// 4 also jumps to the first row.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}

			}
		};
	}

	/**
	 * 封装数据到不同的 VIEW
	 *
	 * @param what
	 *            数量
	 * @param lists
	 *            数据
	 * @param objtype
	 *            不同的对象
	 * @param actiontype
	 *            不同的操作
	 */
	private Notice handleLvData(int what, Object lists, int objtype,
			int actiontype) {
		Notice notice = null;
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		// Actions 1, 2 and 4 replace the held rows with this page, and action 3 appends to them.
		// Only object type 3 is handled; any other type leaves the data unchanged.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 3:
				DocumentList plist = (DocumentList) lists;
				notice = plist.getNotice();
				lvDocumentSumData = what;
				// For a refresh, this counts returned rows whose id is not in the old list, before
				// that list is cleared. Old ids {1,2} and a new page {2,3,4} give newdata 2; with
				// an empty old list, every returned row counts.
				if (actiontype == 2) {
					if (lvDocumentData.size() > 0) {
						for (Document task1 : plist.getDocList()) {
							boolean b = false;
							for (Document task2 : lvDocumentData) {
								if (task1.getId() == task2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								++newdata;
						}
					} else {
						newdata = what;
					}
				}
				lvDocumentData.clear();// 先清除原有数据
				lvDocumentData.addAll(plist.getDocList());
				break;
			}

			// A refresh always shows a toast: the count of new rows, with sound following
			// isAppSound, or the no-new-data text without sound.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast
							.makeText(
									this,
									getString(R.string.new_data_toast_message,
											newdata),
									this.appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();// 不通知
				}
			}

			break;
		case 3:
			switch (objtype) {
			case 3:
				DocumentList list = (DocumentList) lists;
				notice = list.getNotice();
				// A scroll load adds this page's count to the running total and appends only rows
				// whose id is not already held, so overlapping pages don't create duplicate rows.
				lvDocumentSumData += what;
				if (lvDocumentData.size() > 0) {
					for (Document news1 : list.getDocList()) {
						boolean b = false;
						for (Document news2 : lvDocumentData) {
							if (news1.getId() == news2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvDocumentData.add(news1);
					}
				} else {
					lvDocumentData.addAll(list.getDocList());
				}
				break;
			}
			break;
		}

		return notice;
	}
}
