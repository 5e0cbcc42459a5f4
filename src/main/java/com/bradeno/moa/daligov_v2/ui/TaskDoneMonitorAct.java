/*
 * Shows a paged, filterable list of done tasks that can be pulled to refresh, scrolled to load
 * more and tapped to open a detail URL. Every load goes through loadLvRecieveDocData, which reads
 * the current filter fields, fetches a page on a worker thread and posts the result to the Handler
 * built by getLvHandler. That Handler runs handleLvData to replace or extend lvRecieveDocData,
 * then records the list state in the list view's tag. The tag values (1 more available, 2 loading,
 * 3 all loaded, 4 empty) decide whether a scroll to the footer starts another page load. The query
 * and clear buttons rewrite the filter fields and start a refresh from page 0.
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
import com.bradeno.moa.daligov_v2.adapter.ListViewDoneMonitorAdapter;
import com.bradeno.moa.daligov_v2.bean.TaskDocMonitorList;
import com.bradeno.moa.daligov_v2.bean.TaskDoneMonitor;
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
 * 
 * 已办监控列表
 * 
 */
public class TaskDoneMonitorAct extends BaseActivity {
	/**
	 * 左部logo
	 */
    private ImageView mHeadLogo;
    /**
     * 头部标题
     */
    private TextView mHeadTitle;
    /**
     * 查询图标
     */
    private ImageView btn_docment_query;
    /**
     * 文字输入框
     */
    private EditText edt_docLibTitle;
    /**
     * 执行查询
     */
    private ImageButton btn_execute_query;
    /**
     * 清除查询
     */
    private ImageButton btn_clear_condition;
    /**
     * 查询布局
     */
    private LinearLayout l_doc_query_condition;

    /**
     * 已办监控listview
     */
    private PullToRefreshListView lvRecieveDoc;
    private ListViewDoneMonitorAdapter lvRecieveDocAdapter;
    /**
     * Passed to the adapter when it is created; handleLvData only changes this list in place, and
     * the handler then calls notifyDataSetChanged.
     */
    private List<TaskDoneMonitor> lvRecieveDocData = new ArrayList<TaskDoneMonitor>();
    private Handler lvRecieveDocHandler;
    /**
     * Number of items fetched so far. A replacing load sets it to that page's count and each
     * scroll page adds its count; dividing it by the page size 5 gives the next page index.
     */
    private int lvRecieveDocSumData;
    private TextView lvRecieveDoc_foot_more;
    private ProgressBar lvRecieveDoc_foot_progress;
    private View lvRecieveDoc_footer;
    /**
     * 文件标题
     */
    private String docLibTitle;
    /**
     * 时间
     */
    private String docLibReceivDateBegin, docLibReceivDateEnd;

    /**
     * Both date fields get text only from the date dialog or from clearing, because their key
     * listeners are removed.
     */
    private EditText doc_receive_date_begin;
    private EditText doc_receive_date_end;
    private AppContext appContext;
    private DatePicker m_dataPicker;

    /**
     * The module extra as text, sent as the catalog on every load.
     */
    private String curTaskDocCatalog;
    /**
     * Today's date from when the query controls were set up; both date dialogs open on it.
     */
    private Calendar c;
    /**
     * 为true时选择的是"结束时间",否则是"开始时间"
     */
    private boolean isSecond = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_task_done_monitor);
        // A missing extra falls back to ModeConstants.M_MY_TASK_SEND before it is turned into
        // text.
        curTaskDocCatalog = String.valueOf(this.getIntent().getIntExtra("module", ModeConstants.M_MY_TASK_SEND));

        appContext = (AppContext) getApplication();
        // Without a connection only a toast is shown; setup and loading still go ahead.
        if (!appContext.isNetworkConnected())
        	UIHelper.ToastMessage(this, R.string.network_not_connected);

        initHeadView();
        // 初始化文档查询控件
        initDocQueyCondition();

        // 初始化接收文件视图控件
        initRecieveDocListView();

        // 初始化视图数据
        initFrameListViewData();
    }

    /**
     * Runs each time the activity becomes visible again, for example after returning from a detail
     * screen. It reloads page 0 with action 1, which replaces the list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 加载接收文件视图数据
        loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler, 1);
    }

    /**
     * 初始化头部控件
     */
    private void initHeadView() {
        mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
        mHeadTitle = (TextView) findViewById(R.id.main_head_title);
        mHeadLogo.setOnClickListener(UIHelper.back(this));
        mHeadTitle.setText(R.string.task_done_monitor);

        l_doc_query_condition = (LinearLayout) findViewById(R.id.doc_lib_query);
        btn_docment_query = (ImageView) findViewById(R.id.main_head_query);
        btn_docment_query.setVisibility(View.VISIBLE);// 设置可见
        // The query panel only opens here; queryBtnClick hides it again after a query or clear.
        btn_docment_query.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                l_doc_query_condition.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化文档查询条件的控件
     */
    private void initDocQueyCondition() {
        edt_docLibTitle = (EditText) findViewById(R.id.edt_doc_lib_title);
        btn_execute_query = (ImageButton) findViewById(R.id.btn_query_monitor);
        btn_execute_query.setOnClickListener(queryBtnClick(btn_execute_query));
        btn_clear_condition = (ImageButton) findViewById(R.id.btn_clear);
        btn_clear_condition.setOnClickListener(queryBtnClick(btn_clear_condition));

        doc_receive_date_begin = (EditText) findViewById(R.id.doc_receive_date_begin);
        // A null key listener keeps the keyboard from editing the date, so the text changes only
        // through the picker dialog or clearing.
        doc_receive_date_begin.setKeyListener(null);
        doc_receive_date_end = (EditText) findViewById(R.id.doc_receive_date_end);
        doc_receive_date_end.setKeyListener(null);

        doc_receive_date_begin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The flag is written before the hasFocus check, so a focus loss changes it too.
                // mDateSetListener reads it when a date is picked to choose which field to fill.
                isSecond = false;
                if (hasFocus)
                    new DatePickerDialog(TaskDoneMonitorAct.this, mDateSetListener, c
                            .get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                            .show();
            }
        });

        doc_receive_date_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Marks the end field as the one mDateSetListener fills.
                isSecond = true;
                if (hasFocus)
                    new DatePickerDialog(TaskDoneMonitorAct.this, mDateSetListener, c
                            .get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                            .show();
            }
        });

        // A tap on a date field that already has focus opens its picker again.
        UIHelper.reopenOnClick(doc_receive_date_begin, doc_receive_date_end);

        // The focus listeners read c only when they run, so it must be set before either date
        // field can gain focus.
        c = Calendar.getInstance();
        m_dataPicker = (DatePicker) findViewById(R.id.datePicker);
        // The inline picker starts at today's date, and its change callback does nothing.
        m_dataPicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                    }
                });
    }

    /**
     * 条件选择器,选择"开始时间"和"结束时间"
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1. The parts are not zero-padded, so
            // monthOfYear 2 and dayOfMonth 7 give the tail "-3-7".
            StringBuilder date = new StringBuilder().append(year).append("-").append(
                    monthOfYear + 1).append("-").append(dayOfMonth);

            if (isSecond) {
                doc_receive_date_end.setText(date);
            }
            else {
                doc_receive_date_begin.setText(date);
            }
        }
    };

    /**
     * 查询和清除按钮
     */
    private View.OnClickListener queryBtnClick(final ImageButton btn) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Buttons are compared by identity, and any button other than btn_execute_query
                // acts as clear. Typed text is taken as is; getDocLibCondition only filters out
                // empty values.
                if (btn == btn_execute_query) {
                    docLibTitle = edt_docLibTitle.getText().toString();
                    docLibReceivDateBegin = doc_receive_date_begin.getText().toString();
                    docLibReceivDateEnd = doc_receive_date_end.getText().toString();
                }
                else {
                    // Null values are dropped by getDocLibCondition, so clearing sends an
                    // unfiltered query; the inputs are emptied too.
                    docLibTitle = null;
                    docLibReceivDateBegin = null;
                    docLibReceivDateEnd = null;
                    edt_docLibTitle.setText("");
                    doc_receive_date_begin.setText("");
                    doc_receive_date_end.setText("");
                }
                // 隐藏查询布局;打开查询按钮
                l_doc_query_condition.setVisibility(View.GONE);
                btn_docment_query.setVisibility(View.VISIBLE);
                lvRecieveDoc.setVisibility(View.VISIBLE);

                // Action 2 restarts at page 0, replaces the list and shows the new-data toast. The
                // filter fields set just above are read when loadLvRecieveDocData builds its
                // parameters on this thread.
                loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler, 2);
            }
        };
    }

    /**
     * 获取查询条件
     */
    private HashMap<String, Object> getDocLibCondition() {
        // Builds a new map on each call holding only the non-empty filters. If every field is
        // empty, the map is empty and the query is unfiltered.
        HashMap<String, Object> param = new HashMap<String, Object>(4);
        if (!StringUtils.isEmpty(docLibTitle))
            param.put("workflowTitle", docLibTitle);
        if (!StringUtils.isEmpty(docLibReceivDateBegin))
            param.put("beginAcceptDate", docLibReceivDateBegin);
        if (!StringUtils.isEmpty(docLibReceivDateEnd))
            param.put("endAcceptDate", docLibReceivDateEnd);
        return param;
    }

    /**
     * 初始化接收文件listview
     */
    private void initRecieveDocListView() {
        // The adapter receives the same list object that handleLvData later fills.
        lvRecieveDocAdapter = new ListViewDoneMonitorAdapter(this, lvRecieveDocData,
                R.layout.question_listitem);
        lvRecieveDoc_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvRecieveDoc_foot_more = (TextView) lvRecieveDoc_footer.findViewById(R.id.listview_foot_more);
        lvRecieveDoc_foot_progress = (ProgressBar) lvRecieveDoc_footer
                .findViewById(R.id.listview_foot_progress);

        lvRecieveDoc = (PullToRefreshListView) findViewById(R.id.frame_listview_task_recieve_doc);
        lvRecieveDoc.addFooterView(lvRecieveDoc_footer);// 添加底部视图
        lvRecieveDoc.setAdapter(lvRecieveDocAdapter);
        lvRecieveDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 || view == lvRecieveDoc_footer)// 点击头部或底部
                    return;

                // The row's task is read from the row's own tag when the row is a TextView, or
                // else from its question_listitem_title child. Rows with no tag are ignored.
                TaskDoneMonitor doc = null;
                // 判断是否是TextView
                if (view instanceof TextView) {
                    doc = (TaskDoneMonitor) view.getTag();
                }
                else {
                    TextView tv = (TextView) view.findViewById(R.id.question_listitem_title);
                    doc = (TaskDoneMonitor) tv.getTag();
                }
                if (doc == null)
                    return;

                // Only tasks with a non-empty detail URL open the detail screen.
                if (!StringUtils.isEmpty(doc.getDetailUrl())) {
                    UIHelper.showTaskDoneDetail(view.getContext(), doc.getDetailUrl());
                }
            }
        });
        lvRecieveDoc.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so the pull-to-refresh list still sees every scroll state
                // change, even when the method returns early below.
                lvRecieveDoc.onScrollStateChanged(view, scrollState);

                // 数据为空--不用继续下面代码了
                if (lvRecieveDocData.isEmpty())
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // An exception from the position lookup is swallowed and leaves scrollEnd false,
                // so no page is loaded.
                try {
                    if (view.getPositionForView(lvRecieveDoc_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                }

                // 1:可加载更多 2:加载中
                int lvDataState = StringUtils.toInt(lvRecieveDoc.getTag());
                // Only state 1 starts a load. The tag is set to 2 first, so further scroll events
                // don't start a second load before the handler sets a new state.
                if (scrollEnd && lvDataState == 1) {
                    lvRecieveDoc.setTag(2);
                    lvRecieveDoc_foot_more.setText(R.string.load_ing);
                    lvRecieveDoc_foot_progress.setVisibility(View.VISIBLE);
                    // With 5 items per page, 10 fetched items give page index 2, the third page.
                    int pageIndex = lvRecieveDocSumData / 5;
                    loadLvRecieveDocData(curTaskDocCatalog, pageIndex, lvRecieveDocHandler, 3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                lvRecieveDoc.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // Pulling down reloads page 0 as a refresh and keeps the current filters.
        lvRecieveDoc.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler, 2);
            }
        });
    }

    /**
     * 初始化视图数据,如果数据为空,则加载
     */
    private void initFrameListViewData() {
        // 接收文件
        lvRecieveDocHandler = this.getLvHandler(lvRecieveDoc, lvRecieveDocAdapter,
                lvRecieveDoc_foot_more, lvRecieveDoc_foot_progress, 5);
        // The handler is built before the first load because every load posts to it. Its page size
        // 5 matches the divisor used for scroll paging.
        if (lvRecieveDocData.isEmpty()) {
            // 加载接收文件视图数据
            loadLvRecieveDocData(curTaskDocCatalog, 0, lvRecieveDocHandler, 1);
        }

    }

    /**
     * 抽取查询加载
     * 
     * @param catalog
     *            分类
     * @param pageIndex
     *            页码
     * @param handler
     *            结果处理Handler
     * @param action
     *            操作类型(1:初始化 2:刷新 3:滚动加载)
     */
    private void loadLvRecieveDocData(final String catalog, final int pageIndex,
            final Handler handler, final int action) {
        // The filters are copied into a new map on the calling thread, so later edits to the
        // fields don't change a load that has already started.
        final HashMap<String, Object> param = getDocLibCondition();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                // Refresh and scroll loads pass true; the initial load passes false.
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    TaskDocMonitorList list = appContext.getTaskDoneMonitorList(param, catalog, pageIndex, isRefresh);
                    // what carries the page's item count, or -1 on AppException; the handler
                    // branches on this value.
                    msg.what = list.getTaskList().size();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;
                // arg2 = 3 is the objtype that handleLvData's inner switch handles, and arg1
                // carries the action to it.
                msg.arg2 = 3;
                // The handler was created on the main thread during onCreate, so its handleMessage
                // runs there and can touch the views.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 创建处理listview加载结果的Handler
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter,
            final TextView more, final ProgressBar progress, final int pageSize) {
        return new Handler() {
            public void handleMessage(Message msg) {
                // 列表状态: 1:可加载更多 3:已加载全部 4:无数据
                if (msg.what >= 0) {
                    // Runs first so the data is updated before the list state is chosen.
                    handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

                    // A short page means the end. For example, 3 items with pageSize 5 give state
                    // 3 and the load_full text, while exactly 5 items give state 1 so scrolling
                    // can fetch more.
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_full);
                    }
                    else if (msg.what == pageSize) {
                        lv.setTag(1);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_more);
                    }
                }
                else if (msg.what == -1) {
                    // 有异常--显示加载出错&弹出错误消息
                    lv.setTag(1);
                    // Setting state 1 after an error lets the next scroll to the footer retry.
                    more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(TaskDoneMonitorAct.this);
                }
                // Checked after both branches, so an empty adapter ends in state 4 with the empty
                // text, even after an error.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                // The footer progress bar is hidden for every result.
                progress.setVisibility(ProgressBar.GONE);
                // A refresh completes the pull header with a time label and jumps to the top.
                // Action 4 completes without a label.
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                            + new Date().toLocaleString());
                    lv.setSelection(0);
                }
                else if (msg.arg1 == 4) {
                    lv.onRefreshComplete();
                    lv.setSelection(0);
                }
            }
        };
    }

    /**
     * 处理listview加载的数据
     * 
     * @param what
     *            数量
     * @param obj
     *            数据
     * @param objtype
     *            数据类型
     * @param actiontype
     *            操作类型
     * @return 处理结果
     */
    private String handleLvData(int what, Object obj, int objtype, int actiontype) {
        // Actions 1, 2 and 4 replace the list with the new page, and action 3 appends to it. The
        // returned string is always "success".
        switch (actiontype) {
        case 1:
        case 2:
        case 4:
            int newdata = 0;// 新加载数据-只有刷新动作才会使用到
            switch (objtype) {
            case 3:
                TaskDocMonitorList list = (TaskDocMonitorList) obj;
                // A replacing load restarts the fetched-item count at this page's size.
                lvRecieveDocSumData = what;
                // For a refresh, this counts fetched items whose id is not in the current list,
                // before that list is replaced. Current ids 1, 2, 3 and fetched ids 2, 3, 4, 5
                // give newdata 2. If the current list is empty, all fetched items count as new.
                if (actiontype == 2) {
                    if (lvRecieveDocData.size() > 0) {
                        for (TaskDoneMonitor task1 : list.getTaskList()) {
                            boolean b = false;
                            for (TaskDoneMonitor task2 : lvRecieveDocData) {
                                if (task1.getId() == task2.getId()) {
                                    b = true;
                                    break;
                                }
                            }
                            if (!b)
                                newdata++;
                        }
                    }
                    else {
                        newdata = what;
                    }
                }

                lvRecieveDocData.clear();// 先清除原有数据
                lvRecieveDocData.addAll(list.getTaskList());
                break;
            }

            // The toast plays sound only when the app's sound setting is on. With no new items, a
            // silent toast saying so is shown.
            if (actiontype == 2) {
                if (newdata > 0) {
                    NewDataToast.makeText(
                            this,
                            getString(R.string.new_data_toast_message, newdata),
                            appContext.isAppSound()).show();
                }
                else
                    NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false)
                            .show();
            }
            break;
        case 3:
            switch (objtype) {
            case 3:
                TaskDocMonitorList list = (TaskDocMonitorList) obj;
                // The count rises by the whole page, including items skipped below as duplicates,
                // so it can exceed the list size.
                lvRecieveDocSumData += what;
                if (lvRecieveDocData.size() > 0) {
                    // Appends only items whose id is not already listed and keeps the existing
                    // order.
                    for (TaskDoneMonitor task1 : list.getTaskList()) {
                        boolean b = false;
                        for (TaskDoneMonitor task2 : lvRecieveDocData) {
                            if (task1.getId() == task2.getId()) {
                                b = true;
                                break;
                            }
                        }
                        if (!b)
                            lvRecieveDocData.add(task1);
                    }
                }
                else {
                    lvRecieveDocData.addAll(list.getTaskList());
                }
                break;
            }
            break;
        }
        return "success";
    }
}
