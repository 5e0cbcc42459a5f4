/*
 * Shows the detail entries of one done task, fetched from the URL passed in the "detailUrl" extra.
 * onCreate sets up the header and list, starts loadData's worker thread and then attaches the
 * adapter over lvRecieveDocData. The worker posts either the result or an AppException to a
 * main-thread Handler, which fills the list or shows an error or empty text in the footer. Tapping
 * an entry opens its detail through UIHelper.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.ListViewDoneMonitorDetailAdapter;
import com.bradeno.moa.daligov_v2.bean.TaskDocMonitorDetailList;
import com.bradeno.moa.daligov_v2.bean.TaskDoneMonitorDetail;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 已办监控详情
 * 
 */
public class TaskDoneMonitorDetailAct extends BaseActivity {
    /**
     * 左部logo
     */
    private ImageView mHeadLogo;
    /**
     * 头部标题
     */
    private TextView mHeadTitle;
    private ListView lvRecieveDoc;
    private ListViewDoneMonitorDetailAdapter lvRecieveDocAdapter;
    /**
     * Given to the adapter in initAdapter. The load handler adds to it in place and then notifies
     * the adapter.
     */
    private List<TaskDoneMonitorDetail> lvRecieveDocData = new ArrayList<TaskDoneMonitorDetail>();
    private TextView lvIdea_foot_more;
    private ProgressBar lvIdea_foot_progress;
    private View lvIdea_footer;
    private AppContext appContext;
    /**
     * detailUrl
     */
    private String detailUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_done_detail);
        // String.valueOf turns a missing extra into the text "null", so detailUrl is never null.
        detailUrl = String.valueOf(this.getIntent().getStringExtra("detailUrl"));

        appContext = (AppContext) getApplication();
        if (!appContext.isNetworkConnected())
            UIHelper.ToastMessage(this, R.string.network_not_connected);

        initHeadView();
        initList();
        // loadData fetches off the main thread; its handler fills lvRecieveDocData, which the
        // adapter already holds, and notifies the adapter.
        loadData();
        initAdapter();
    }

    /**
     * Nothing is reloaded here; the data loads once, from onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化头部控件
     */
    private void initHeadView() {
        mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
        mHeadTitle = (TextView) findViewById(R.id.main_head_title);
        mHeadLogo.setOnClickListener(UIHelper.back(this));
        mHeadTitle.setText(R.string.task_done_monitor);
    }

    private void initList() {
        lvRecieveDoc = (ListView) findViewById(R.id.listview_task_done_detail);
        lvRecieveDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (view == lvIdea_footer)// 点击底部
                    return;

                // The entry is read from the row's own tag when the row is a TextView, or else
                // from its fileTitle child. Rows with no tag are ignored.
                TaskDoneMonitorDetail doc = null;
                // 判断是否是TextView
                if (view instanceof TextView) {
                    doc = (TaskDoneMonitorDetail) view.getTag();
                }
                else {
                    TextView tv = (TextView) view.findViewById(R.id.fileTitle);
                    doc = (TaskDoneMonitorDetail) tv.getTag();
                }
                if (doc == null)
                    return;

                // This overload receives the whole entry object rather than a URL.
                UIHelper.showTaskDoneDetail(view.getContext(), doc);
            }
        });

        // 为listview添加底部view
        lvIdea_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvIdea_foot_more = (TextView) lvIdea_footer.findViewById(R.id.listview_foot_more);
        lvIdea_foot_progress = (ProgressBar) lvIdea_footer.findViewById(R.id.listview_foot_progress);
        // The progress bar shows until the load's handler hides it.
        lvRecieveDoc.addFooterView(lvIdea_footer);// 添加底部视图
    }

    /**
     * Must run after initList, which looks up lvRecieveDoc.
     */
    private void initAdapter() {
        lvRecieveDocAdapter = new ListViewDoneMonitorDetailAdapter(this, lvRecieveDocData,
                R.layout.done_monitor_detail_listitem);
        lvRecieveDoc.setAdapter(lvRecieveDocAdapter);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Created on the main thread during onCreate, so handleMessage runs there and may touch
        // the footer and adapter.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                lvIdea_foot_progress.setVisibility(View.GONE); // 不显示
                // An AppException shows the load error and its message.
                if (msg.what == -1) {
                    lvIdea_foot_more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(TaskDoneMonitorDetailAct.this);
                    return;
                }
                // On success, what stays 0 and obj holds the fetched list.
                TaskDocMonitorDetailList list = (TaskDocMonitorDetailList) msg.obj;
                // A null or empty result shows the empty text.
                if (list != null && list.getTaskList().size() > 0) {
                    lvRecieveDocData.addAll(list.getTaskList());
                    // All entries come from one fetch and no paging follows, so the footer reports
                    // everything loaded. This text is a literal rather than a string resource.
                    lvIdea_foot_more.setText("已加载全部");
                    lvRecieveDocAdapter.notifyDataSetChanged();
                }
                else
                    lvIdea_foot_more.setText(R.string.load_empty);
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Only AppException is caught; it is posted with what set to -1 so the handler
                    // shows the error.
                    msg.obj = ((AppContext) getApplication()).getTaskDoneMonitorDetailList(detailUrl);
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
}
