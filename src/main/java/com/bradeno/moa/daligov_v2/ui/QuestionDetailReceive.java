/*
 * Shows one received workflow document and lets the user pass it to the next step. onCreate copies
 * the intent extras into fields and then builds, in order, the send panel (next-step spinner,
 * direct buttons, finish buttons), the web view that loads the document page with the app cookie,
 * and the approval and opinion lists, whose Handlers capture adapters built just before them. Four
 * tab buttons call viewSwitch, which starts each list's worker-thread load once and fills the
 * shared list through a main-thread Handler. Every send or finish goes through aysnCommit, which
 * checks input, runs sendNext on a worker thread with the CUR_NODE_TYPE set by the pressed button,
 * and closes the screen when a result arrives. File links clicked in the web view are fetched by
 * DownloaderTask, stored through FileUtils and opened.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.AppManager;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.ListTacheAdapter;
import com.bradeno.moa.daligov_v2.adapter.ListViewApproveAdapter;
import com.bradeno.moa.daligov_v2.adapter.ListViewIdeaAdapter;
import com.bradeno.moa.daligov_v2.api.MainWebChromeClient;
import com.bradeno.moa.daligov_v2.api.MyWebViewClient;
import com.bradeno.moa.daligov_v2.bean.ApproveRecord;
import com.bradeno.moa.daligov_v2.bean.ApproveRecordList;
import com.bradeno.moa.daligov_v2.bean.ButtonBean;
import com.bradeno.moa.daligov_v2.bean.Idea;
import com.bradeno.moa.daligov_v2.bean.IdealList;
import com.bradeno.moa.daligov_v2.bean.Result;
import com.bradeno.moa.daligov_v2.bean.SpinnerItem;
import com.bradeno.moa.daligov_v2.bean.Tache;
import com.bradeno.moa.daligov_v2.bean.Type;
import com.bradeno.moa.daligov_v2.bean.TypeList;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.common.FileUtils;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.tree.TreeListActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuestionDetailReceive extends BaseActivity {
	private Button btn_choose_user;
	private Button btn_choose_user_2;
	private Button btn_back;
	private Button btn_sign;
	private CheckBox cb_short_Msg;
	private CheckBox cb_mail;
	private CheckBox cb_immediately;
	private ImageView mBack;
	private TextView mHeadTitle;
	private FrameLayout mHeader;
	private LinearLayout mFooter;
	private ImageView mFavorite;
	private ProgressBar mProgressbar;
	private ViewSwitcher mViewSwitcher;
	private ScrollView mScrollView;
	private Button framebtn_Question_receive_neirong;
	private Button framebtn_Question_receive_shenpijilulist;
	private Button framebtn_Question_receive_zhuansong;
	private Button framebtn_Question_todo_idea;
	private ListView LvIdea;
	private WebView fileInfoWebView;
	private Handler arHandler;
	private Handler ideaHandler;
	private TextView handleOpinio;

	/**
	 * DETAIL shows child 0 of mViewSwitcher; COMMENTS, IDEA and SEND_HANDLE show child 1 and
	 * choose by visibility which of the approval list, opinion list and send panel appears there.
	 * viewSwitch has no case for DOWNLOAD, so passing it changes nothing.
	 */
	private static final int VIEWSWITCH_TYPE_COMMENTS = 2;
	private static final int VIEWSWITCH_TYPE_DETAIL = 1;
	private static final int VIEWSWITCH_TYPE_DOWNLOAD = 4;
	private static final int VIEWSWITCH_TYPE_IDEA = 3;
	private static final int VIEWSWITCH_TYPE_SEND_HANDLE = 5;
	private int postId;
	/**
	 * These ids are read from intent extras in onCreate before any view is built; fdFtTacheid
	 * names the current step and decides which controls initSendHandle and initSelectSend create
	 * and which checks aysnCommit applies.
	 */
	private String fdCFileno;
	private String fdCWorkflowid;
	private String fdFtTacheid;
	private String fdFileid;
	private String sysId;
	private String fdFtTachestatus;
	private String redirectUrl;
	/**
	 * Set equal to redirectUrl in onCreate. Besides being loaded in the web view, its query string
	 * supplies iWorkflowId, iTacheId, forwardTo and uploadFileType to sendNext, and iWorkflowId to
	 * loadLvApproveData.
	 */
	private String fileInfoUrl;
	private String fileDownLoadUrl;
	private String fileTitle;
	private String fdFtRuntacheid;
	private String forwardTo;
	private String iWorkflowId;
	private String iTacheId;
	private String uploadFileType;
	private boolean isReadOnly;

	private Spinner spinner_info;
	private Spinner spinner_file_type;

	private View send_handle;
	/**
	 * Raw next-step list from the server; initSelectSend sorts its entries into selectNodes,
	 * directNodes and finishButton, and nothing reads it afterwards.
	 */
	List<Tache> nextTachelist = new ArrayList<Tache>();
	private ListTacheAdapter arrayAdapter;
	private TextView barInfo;
	private TextView TxFileTitle;
	private List<Idea> ideaList = new ArrayList<Idea>();
	private List<ApproveRecord> approveRecordList = new ArrayList<ApproveRecord>();
	private ListViewIdeaAdapter lvIdeaAdaper;
	private ListViewApproveAdapter lvApproveAdaper;
	private View lvIdea_footer;
	private TextView lvIdea_foot_more;
	private ProgressBar lvIdea_foot_progress;
	private View lvApprove_footer;
	private TextView lvApprove_foot_more;
	private ProgressBar lvApprove_foot_progress;
	private ListView LvApproveRecord;
	private ProgressDialog mFileDownloadDialog;
	private AppContext appContext;
	/**
	 * Re-read from spinner_info at each use, so it always reflects the current spinner choice;
	 * null when the spinner never got an adapter.
	 */
	private Tache selectTache;
	RelativeLayout l_come_btn;
	private final int sendSuccess = 1;
	/**
	 * Sent to TreeListActivity as "selectMode": 0 by default, 1 when the current step is READ, 11
	 * once the joint-approval button is pressed. It is a field, so the last value set stays for
	 * later chooseUser calls.
	 */
	private int selectMode = 0;
	private boolean isFileDownload = false;
	/**
	 * Each of these flags makes its view load its data only on the first visit; isFileInfoShow is
	 * set by initFileInfoView, so the document is not loaded a second time on the first DETAIL
	 * visit.
	 */
	private boolean isFileInfoShow = false;
	private boolean isApproveShow = false;
	private boolean isIdeaShow = false;
	private ProgressDialog commitPg;
	/**
	 * Node type passed to sendNextTache. It is set by initSelectSend, isUnitedButtonDisplay, the
	 * finish buttons, the joint-approval button and the back/sign dialogs, always before the
	 * commit that reads it.
	 */
	private int CUR_NODE_TYPE;
	private boolean IS_UNITED_NODE;
	/**
	 * Filled by initSelectSend: selectNodes feeds the spinner (with a placeholder first),
	 * directNodes the up to three direct buttons, finishButton the up to three finish buttons.
	 */
	List<Tache> selectNodes = new ArrayList<Tache>();
	List<Tache> directNodes = new ArrayList<Tache>();
	List<ButtonBean> finishButton = new ArrayList<ButtonBean>();
	RelativeLayout layout;
	private Button btn_d_1;
	private Button btn_d_2;
	private Button btn_d_3;
	private Button btn_f_1;
	private Button btn_f_2;
	private Button btn_f_3;
	List<Type> lstFileType = new ArrayList<Type>();

	/**
	 * Must run before initLvApproveHandler, because that Handler keeps a reference to the adapter
	 * created here.
	 */
	private void initApproveRecordAdaper() {
		lvApproveAdaper = new ListViewApproveAdapter(
				QuestionDetailReceive.this, approveRecordList,
				R.layout.approve_record_listitem);
		LvApproveRecord.setAdapter(lvApproveAdaper);
	}

	/**
	 * Posts its result to arHandler, so initLvApproveHandler has to have run; viewSwitch calls
	 * this only on the first COMMENTS visit.
	 */
	private void initApproveRecordData() {
		loadLvApproveData(arHandler);
	}

	/**
	 * Called from onCreate before initLvIdeaHandler captures the adapter, and again on each IDEA
	 * visit.
	 */
	private void initLvIdeaAdaper() {
		lvIdeaAdaper = new ListViewIdeaAdapter(QuestionDetailReceive.this,
				ideaList, R.layout.idea_listitem);
		LvIdea.setAdapter(lvIdeaAdaper);
	}

	private void initIdeaData() {
		loadLvIdeaData(ideaHandler);
	}

	/**
	 * The content tab starts disabled because the document view is the one shown first; the
	 * forward tab is hidden in read-only mode, so read-only users cannot reach the send panel
	 * through the tabs.
	 */
	private void initFrameButton() {
		framebtn_Question_receive_neirong = (Button) findViewById(R.id.frame_btn_question_receive_neirong);
		framebtn_Question_receive_shenpijilulist = (Button) findViewById(R.id.frame_btn_question_receive_shenpijilulist);
		framebtn_Question_receive_zhuansong = (Button) findViewById(R.id.frame_btn_question_receive_zhuansong);
		if (isReadOnly) {
			framebtn_Question_receive_zhuansong.setVisibility(View.GONE);
		}
		framebtn_Question_todo_idea = (Button) findViewById(R.id.framebtn_Question_todo_idea);
		framebtn_Question_receive_neirong.setEnabled(false);
		framebtn_Question_receive_neirong
				.setOnClickListener(frameQuestionBtnClick(
						framebtn_Question_receive_neirong, 1));
		framebtn_Question_receive_shenpijilulist
				.setOnClickListener(frameQuestionBtnClick(
						framebtn_Question_receive_shenpijilulist, 1));
		framebtn_Question_receive_zhuansong
				.setOnClickListener(frameQuestionBtnClick(
						framebtn_Question_receive_zhuansong, 1));
		framebtn_Question_todo_idea.setOnClickListener(frameQuestionBtnClick(
				framebtn_Question_todo_idea, 99));

	}

	/**
	 * The returned listener disables the pressed tab and re-enables the other three, so exactly
	 * one tab is disabled after any click and it marks the current view.
	 */
	private View.OnClickListener frameQuestionBtnClick(final Button btn,
			final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {

				if (btn == framebtn_Question_receive_neirong) {
					framebtn_Question_receive_neirong.setEnabled(false);
					viewSwitch(VIEWSWITCH_TYPE_DETAIL);
				} else {
					framebtn_Question_receive_neirong.setEnabled(true);
				}

				if (btn == framebtn_Question_receive_shenpijilulist) {
					framebtn_Question_receive_shenpijilulist.setEnabled(false);
					viewSwitch(VIEWSWITCH_TYPE_COMMENTS);
				} else {
					framebtn_Question_receive_shenpijilulist.setEnabled(true);
				}
				if (btn == framebtn_Question_receive_zhuansong) {
					framebtn_Question_receive_zhuansong.setEnabled(false);
					viewSwitch(VIEWSWITCH_TYPE_SEND_HANDLE);
				} else {
					framebtn_Question_receive_zhuansong.setEnabled(true);
				}

				if (btn == framebtn_Question_todo_idea) {
					framebtn_Question_todo_idea.setEnabled(false);
					viewSwitch(VIEWSWITCH_TYPE_IDEA);
				} else {
					framebtn_Question_todo_idea.setEnabled(true);
				}
			}
		};
	}

	/**
	 * Relies on fileTitle and fdFtTacheid already being set by onCreate, since it shows the title
	 * and ends in initSendHandle, which branches on the step id.
	 */
	private void initView() {
		postId = getIntent().getIntExtra("post_id", 0);
		mHeader = (FrameLayout) findViewById(R.id.question_detail_receive_header);
		mFooter = (LinearLayout) findViewById(R.id.question_detail_receive_footer);
		mBack = (ImageView) findViewById(R.id.question_detail_receive_back);
		mHeadTitle = (TextView) findViewById(R.id.question_detail_receive_head_title);
		mProgressbar = (ProgressBar) findViewById(R.id.question_detail_receive_head_progress);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.question_detail_receive_viewswitcher);
		mScrollView = (ScrollView) findViewById(R.id.question_detail_receive_scrollview);
		LvIdea = (ListView) findViewById(R.id.idea_listview);
		// Both footers show loading progress and the "all loaded"/"no data" text; they are added
		// here, before onCreate sets the adapters, which older Android versions require for
		// addFooterView.
		lvIdea_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvIdea_foot_more = (TextView) lvIdea_footer
				.findViewById(R.id.listview_foot_more);
		lvIdea_foot_progress = (ProgressBar) lvIdea_footer
				.findViewById(R.id.listview_foot_progress);
		lvIdea_foot_progress.setVisibility(View.GONE);
		LvIdea.addFooterView(lvIdea_footer);

		LvApproveRecord = (ListView) findViewById(R.id.approve_record_listview);
		lvApprove_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvApprove_foot_more = (TextView) lvApprove_footer
				.findViewById(R.id.listview_foot_more);
		lvApprove_foot_progress = (ProgressBar) lvApprove_footer
				.findViewById(R.id.listview_foot_progress);
		lvApprove_foot_progress.setVisibility(View.GONE);
		LvApproveRecord.addFooterView(lvApprove_footer);

		barInfo = (TextView) findViewById(R.id.android_webkit_barInfo);
		send_handle = findViewById(R.id.send_handle);
		TxFileTitle = (TextView) findViewById(R.id.file_title);
		TxFileTitle.setText(fileTitle);
		mBack.setOnClickListener(UIHelper.back(this));
		layout = (RelativeLayout) this.findViewById(R.id.l_direct_btn_content);
		// Builds the whole send panel now, so the next-step list and, for COME_REGISTER, the
		// file-type list are fetched during onCreate.
		initSendHandle();
	}

	/**
	 * Needs barInfo from initView, because MainWebChromeClient is given it. The web view client
	 * gets the stored cookie and the download listener hands file links to DownloaderTask.
	 */
	private void initFileInfoView() {
		fileInfoWebView = (WebView) findViewById(R.id.todo_fileInfo_webview);
		fileInfoWebView.getSettings().setJavaScriptEnabled(true);
		fileInfoWebView.getSettings().setSupportZoom(true);
		fileInfoWebView.getSettings().setBuiltInZoomControls(true);
		fileInfoWebView.getSettings().setDefaultFontSize(15);
		fileInfoWebView.getSettings().setAllowFileAccess(true);
		fileInfoWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		fileInfoWebView.setWebChromeClient(new MainWebChromeClient(this,
				fileInfoWebView, barInfo));
		fileInfoWebView.setWebViewClient(new MyWebViewClient(appContext
				.getProperty("cookie")));
		fileInfoWebView
				.setDownloadListener(new MyWebViewDownLoadListener());
		// The cookie goes into the CookieManager before loadUrl so the first page request already
		// carries the session.
		setAppCookie(fileInfoUrl);
		fileInfoWebView.loadUrl(fileInfoUrl);
		isFileInfoShow = true;
	}

	/**
	 * Does nothing when no "cookie" property is stored. createInstance is called first because
	 * CookieSyncManager.getInstance needs an existing instance.
	 */
	private void setAppCookie(String url) {
		CookieSyncManager.createInstance(appContext);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieStr = appContext.getProperty("cookie");
		if (cookieStr != null) {
			cookieManager.setCookie(url, cookieStr);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Switches the visible panel and header title; data loads are started here lazily, at most
	 * once per list, guarded by the isXxxShow flags.
	 */
	private void viewSwitch(int type) {
		switch (type) {
		case VIEWSWITCH_TYPE_DETAIL:
			// SEND_HANDLE hides the web view, so DETAIL makes it visible again before showing
			// child 0.
			fileInfoWebView.setVisibility(View.VISIBLE);
			mHeadTitle.setText(R.string.question_detail_receive_head_title);
			mViewSwitcher.setDisplayedChild(0);
			if (!isFileInfoShow) {
				fileInfoWebView.loadUrl(fileInfoUrl);
				isFileInfoShow = true;
			}
			break;
		case VIEWSWITCH_TYPE_COMMENTS:
			LvIdea.setVisibility(View.GONE);
			send_handle.setVisibility(View.GONE);
			LvApproveRecord.setVisibility(View.VISIBLE);
			mHeadTitle.setText(R.string.comment_list_head_title);
			// The flag is set right after starting the load, so repeated tab clicks do not start
			// further threads even before the first result arrives.
			if (!isApproveShow) {
				initApproveRecordData();
				isApproveShow = true;
			}
			mViewSwitcher.setDisplayedChild(1);
			break;
		case VIEWSWITCH_TYPE_IDEA:
			LvApproveRecord.setVisibility(View.GONE);
			send_handle.setVisibility(View.GONE);
			LvIdea.setVisibility(View.VISIBLE);
			mHeadTitle.setText(R.string.frame_title_todo_idea);
			// This builds a new adapter over the same ideaList on every visit; the handler
			// notifies the newest one, which the list view shows.
			initLvIdeaAdaper();
			if (!isIdeaShow) {
				initIdeaData();
				isIdeaShow = true;
			}
			mViewSwitcher.setDisplayedChild(1);
			break;
		case VIEWSWITCH_TYPE_SEND_HANDLE:
			send_handle.setVisibility(View.VISIBLE);
			fileInfoWebView.setVisibility(View.GONE);
			LvApproveRecord.setVisibility(View.GONE);
			LvIdea.setVisibility(View.GONE);
			mHeadTitle.setText(R.string.frame_title_question_receive_zhuansong);
			mViewSwitcher.setDisplayedChild(1);
			break;
		default:
			break;
		}
	}

	/**
	 * btn_choose_user is looked up first because initSelectSend changes its text and visibility.
	 * initSelectSend must precede initDirectSend and initFinish, since it fills directNodes and
	 * finishButton that they read.
	 */
	private void initSendHandle() {
		btn_choose_user = (Button) this.findViewById(R.id.btn_choose_user);
		cb_short_Msg = (CheckBox) this.findViewById(R.id.cb_short_msg);
		cb_mail = (CheckBox) this.findViewById(R.id.cb_mail);
		cb_immediately = (CheckBox) this.findViewById(R.id.cb_immediately);
		handleOpinio = (EditText) this.findViewById(R.id.edt_stc_content);
		Log.d("cwy", "docId is " + fdFtTacheid);
		// The registration step additionally gets back and sign buttons and the file-type spinner
		// built by initRegisterCome.
		if (Constants.COME_REGISTER.equalsIgnoreCase(fdFtTacheid)) {
			l_come_btn = (RelativeLayout) this.findViewById(R.id.l_come);
			l_come_btn.setVisibility(View.VISIBLE);
			btn_back = (Button) this.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					come_back();
				}
			});
			btn_sign = (Button) this.findViewById(R.id.btn_sign);
			btn_sign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sign();
				}
			});
			initRegisterCome();
		}
		initSelectSend();
		initDirectSend();
		initFinish();
		btn_choose_user.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// At the registration step a file type must be picked before users can be chosen;
				// the placeholder item has an empty id and is refused here.
				if (Constants.COME_REGISTER.equalsIgnoreCase(fdFtTacheid)) {
					if (spinner_file_type != null) {
						SpinnerItem type = (SpinnerItem) spinner_file_type
								.getSelectedItem();
						if (StringUtils.isEmpty(type.getId())) {
							Toast.makeText(QuestionDetailReceive.this,
									"请选择文件类型", 2000).show();
							return;
						}
					}
				}
				// For READ the literal Constants.READ is sent as the next step id; otherwise the
				// chosen step's id is used, which is "" for the placeholder and is then refused by
				// chooseUser.
				selectTache = (Tache) spinner_info.getSelectedItem();
				if (Constants.READ.equals(fdFtTacheid)) {
					chooseUser(fdCWorkflowid, Constants.READ);
				} else {
					chooseUser(fdCWorkflowid, selectTache.getTacheId());
				}
			}
		});
	}

	/**
	 * Index 0 is the placeholder with an empty id. offset stays 0 unless a type id matches
	 * types.getSelectId(). If the fetch throws, its error is shown and lstFileType is still empty,
	 * so the loop never touches the null types.
	 */
	private void initRegisterCome() {
		LinearLayout fileTypeLayout = (LinearLayout) this.findViewById(R.id.l_file_type);
		fileTypeLayout.setVisibility(View.VISIBLE);
		spinner_file_type = (Spinner) this.findViewById(R.id.spinner_file_type);
		TypeList types = null;
		try {
			// Runs synchronously on the main thread as part of onCreate.
			types = appContext.getTypetList(fdCFileno, "receive");
			lstFileType = types.getTypes();
		} catch (AppException e) {
			e.printStackTrace();
			e.makeToast(this);
		}
		List<SpinnerItem> lst = new ArrayList<SpinnerItem>();

		SpinnerItem item = new SpinnerItem("", "--请选择--");
		lst.add(item);
		int offset = 0;
		for (int i = 0; i < lstFileType.size(); i++) {
			Type type = lstFileType.get(i);
			item = new SpinnerItem(type.getFileTypeId(), type.getName());
			lst.add(item);
			// position i + 1, because the placeholder item comes first
			if (type.getFileTypeId().equals(types.getSelectId()))
				offset = i + 1;
		}

		ArrayAdapter<SpinnerItem> myaAdapter = new ArrayAdapter<SpinnerItem>(
				this, R.layout.task_doc_next_select, lst);
		spinner_file_type.setAdapter(myaAdapter);
		spinner_file_type.setSelection(offset);
	}

	/**
	 * Decides which send controls exist for the current step; it also may set CUR_NODE_TYPE
	 * directly, or through isUnitedButtonDisplay.
	 */
	private void initSelectSend() {
		spinner_info = (Spinner) this.findViewById(R.id.spinner_next_tache);
		// If the call throws, nextTachelist keeps its empty initial list, so only the buttons
		// added below by step id appear.
		try {
			nextTachelist = ((AppContext) getApplication()).getNextTacheList(
					fdFtTacheid, fdCWorkflowid);
		} catch (AppException e) {
			e.printStackTrace();
		}


		// Sorting rule: an entry with a button name and direct equal to SELECT_NODE goes to the
		// spinner, one with a button name and any other direct becomes a direct button, one with
		// only a finish button name becomes a finish button, and one with neither is dropped.
		for (Tache tache : nextTachelist) {
			if (!StringUtils.isEmpty(tache.getButtonName())) {
				if (Constants.SELECT_NODE.equalsIgnoreCase(tache.getDirect())) {
					selectNodes.add(tache);
				} else {
					directNodes.add(tache);
				}
			} else if (!StringUtils.isEmpty(tache.getFinishButtonName())) {
				finishButton
						.add(new ButtonBean(tache.getFinishButtonName(), Constants.NODE_FINISH));
			}
		}
		// With no selectable steps the spinner gets no adapter and is hidden, as are the
		// choose-user button and reminder controls; its getSelectedItem then returns null, which
		// onActivityResult allows for.
		if (selectNodes.size() < 1) {
			spinner_info.setVisibility(View.GONE);
			LinearLayout nextTacheLayout = (LinearLayout) findViewById(R.id.l_next_tache);
			nextTacheLayout.setVisibility(View.GONE);
			((RelativeLayout) this.findViewById(R.id.l_btn_content))
					.setVisibility(View.GONE);
			btn_choose_user.setVisibility(View.GONE);
			((LinearLayout) this.findViewById(R.id.l_remand))
					.setVisibility(View.GONE);
			((TextView) this.findViewById(R.id.t_remand))
					.setVisibility(View.GONE);
		} else {
			// Placeholder at position 0 with an empty id, so the spinner starts on "--请选择--" and
			// chooseUser can detect that nothing was picked.
			Tache t = new Tache();
			t.setTacheId("");
			t.setTacheName("--请选择--");
			selectNodes.add(0, t);
			arrayAdapter = new ListTacheAdapter(this, selectNodes);
			spinner_info.setAdapter(arrayAdapter);
		}

		Log.d("cwy", "fdFtTacheid is " + fdFtTacheid);
		// READ turns the choose-user button into a forward button even when the spinner was
		// hidden, and appends a finish button after any from the server.
		if (Constants.READ.equals(fdFtTacheid)) {
			spinner_info.setVisibility(View.GONE);
			btn_choose_user.setText("转发");
			btn_choose_user.setVisibility(View.VISIBLE);
			finishButton.add(new ButtonBean("完成处理", Constants.NODE_FINISH));
			CUR_NODE_TYPE = Constants.NODE_TYPE_CHUANYUE;
		} else {
			// Audit steps without a run id get the joint-approval button instead of the normal
			// choose-user button.
			if (isUnitedButtonDisplay()) {
				btn_choose_user_2 = (Button) findViewById(R.id.btn_choose_user_2);
				btn_choose_user_2.setText("联合审批");
				btn_choose_user_2.setVisibility(View.VISIBLE);
				((RelativeLayout) this.findViewById(R.id.l_btn_content))
						.setVisibility(View.VISIBLE);
				btn_choose_user.setVisibility(View.GONE);
				btn_choose_user_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets CUR_NODE_TYPE and selectMode before chooseUser; the current step
						// id, not the spinner choice, is passed as the target.
						selectTache = (Tache) spinner_info.getSelectedItem();
						CUR_NODE_TYPE = Constants.NODE_TYPE_UNITED_AUDIT;
						selectMode = 11;
						chooseUser(fdCWorkflowid, fdFtTacheid);
					}
				});
			} else {
				// These finish buttons are appended after the server's, so with three server
				// finish buttons already present they get no button slot in initFinish.
				if (!isChengWen()) {
					if (Constants.LAIWEN_SONGSHEN.equals(fdFtTacheid)) {
						finishButton.add(new ButtonBean("非办、阅件", Constants.NODE_TYPE_NOT));
					} else if (Constants.CHENGBAN.equals(fdFtTacheid)) {
						finishButton.add(new ButtonBean("完成处理", Constants.NODE_TYPE_CHNEGBAN_COMPLETE));
						btn_choose_user.setText("转发");
					}
				}
			}
		}
	}

	/**
	 * Only the first three direct nodes get buttons; each commits straight to its node's id with
	 * no users and isFinish false, without opening the user picker.
	 */
	private void initDirectSend() {
		Log.d("cwy", "directNodes is  " + directNodes.size());
		if (directNodes.size() > 0) {
			btn_d_1 = (Button) findViewById(R.id.btn_direct_1);
			btn_d_1.setText(directNodes.get(0).getButtonName());
			btn_d_1.setVisibility(View.VISIBLE);

			btn_d_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aysnCommit(null, directNodes.get(0).getTacheId(), false);
				}
			});
		}
		if (directNodes.size() > 1) {
			btn_d_2 = (Button) findViewById(R.id.btn_direct_2);
			btn_d_2.setText(directNodes.get(1).getButtonName());
			btn_d_2.setVisibility(View.VISIBLE);
			btn_d_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aysnCommit(null, directNodes.get(1).getTacheId(), false);
				}
			});
		}
		if (directNodes.size() > 2) {

			btn_d_3 = (Button) findViewById(R.id.btn_direct_3);
			btn_d_3.setText(directNodes.get(2).getButtonName());
			btn_d_3.setVisibility(View.VISIBLE);
			btn_d_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aysnCommit(null, directNodes.get(2).getTacheId(), false);
				}
			});
		}

	}

	/**
	 * Adds a button to the l_direct_btn_content layout and makes the layout visible; type 1
	 * commits to the given step id, any other type sends a finish commit using whatever
	 * CUR_NODE_TYPE currently holds.
	 */
	private void createButton(String name, final String tacheId, int type) {
		layout.setVisibility(View.VISIBLE);
		Button btn = new Button(this, null, R.style.send_button);
		btn.setText(name);
		btn.setBackgroundResource(R.drawable.login_btn_selector);
		btn.setTextColor(getResources().getColor(R.color.btn_text_color));
		btn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		btn.measure(btn.getWidth() + 10, btn.getHeight() + 10);
		layout.addView(btn);
		if (type == 1) {
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aysnCommit(null, tacheId, false);

				}
			});
		} else {

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aysnCommit(null, null, true);

				}
			});
		}

	}

	/**
	 * Up to three finish buttons, in finishButton order; each sets CUR_NODE_TYPE from its
	 * ButtonBean first, because sendNext reads that field when the commit runs.
	 */
	private void initFinish() {
		Log.d("cwy", "finishButton is " + finishButton.size());
		if (finishButton.size() > 0) {
			btn_f_1 = (Button) findViewById(R.id.btn_finish_1);
			btn_f_1.setText(finishButton.get(0).getButtonName());
			btn_f_1.setVisibility(View.VISIBLE);
			btn_f_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CUR_NODE_TYPE = finishButton.get(0).getNodeType();
					aysnCommit(null, null, true);
				}
			});
		}
		if (finishButton.size() > 1) {
			btn_f_2 = (Button) findViewById(R.id.btn_finish_2);
			btn_f_2.setText(finishButton.get(1).getButtonName());
			btn_f_2.setVisibility(View.VISIBLE);
			btn_f_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CUR_NODE_TYPE = finishButton.get(1).getNodeType();
					aysnCommit(null, null, true);
				}
			});
		}
		if (finishButton.size() > 2) {
			btn_f_3 = (Button) findViewById(R.id.btn_finish_3);
			btn_f_3.setText(finishButton.get(2).getButtonName());
			btn_f_3.setVisibility(View.VISIBLE);
			btn_f_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CUR_NODE_TYPE = finishButton.get(2).getNodeType();
					aysnCommit(null, null, true);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String userIds = data.getStringExtra("userIds");
				selectTache = (Tache) spinner_info.getSelectedItem();
				aysnCommit(userIds,
						selectTache == null ? null : selectTache.getTacheId(),
						false);
			}
		}
	}

	/**
	 * Opens TreeListActivity to pick recipients; the chosen ids come back in onActivityResult
	 * under "userIds".
	 */
	private void chooseUser(String workflowid, String nextTacheid) {
		selectTache = (Tache) spinner_info.getSelectedItem();
		// The placeholder check only applies when the spinner is visible; READ hides it, so
		// forwarding never needs a step chosen.
		if (spinner_info.getVisibility() == View.VISIBLE) {

			if (selectTache != null && StringUtils.isEmpty(selectTache.getTacheId())) {
				UIHelper.ToastMessage(QuestionDetailReceive.this, "请选择下一环节");
				return;
			}
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("fdFtTacheid", nextTacheid);
		bundle.putString("fdCWorkflowid", workflowid);
		if (Constants.READ.equals(fdFtTacheid)) {
			selectMode = 1;
		}
		bundle.putInt("selectMode", selectMode);
		intent.putExtra("bundle", bundle);
		intent.setClass(this, TreeListActivity.class);
		startActivityForResult(intent, 0);
	}

	// Reminder flags: mail = 2, SMS = 4, immediately = 8
	private int composeRemand() {
		// Example: mail and "immediately" checked give 2 + 8 = 10; nothing checked gives 0, which
		// sendNext sends as an empty string.
		int result = 0;
		if (cb_mail.isChecked()) {
			result += 2;
		}
		if (cb_short_Msg.isChecked()) {
			result += 4;
		}
		if (cb_immediately.isChecked()) {
			result += 8;
		}
		return result;
	}

	/**
	 * Runs on the worker thread started by aysnCommit and builds the request map for
	 * AppContext.sendNextTache; it also reads the opinion text and check boxes.
	 */
	private Result sendNext(String userIds, String nextTacheId, boolean isFinish)
			throws AppException {
		Result result = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fdCWorkflowid", fdCWorkflowid);
		map.put("fdFtTacheid", fdFtTacheid);
		map.put("fdCFileno", fdCFileno);
		// These four come from the query of fileInfoUrl, not from the same-named fields read in
		// onCreate.
		map.put("forwardTo", StringUtils.getValueByKey(fileInfoUrl, "forwardTo"));
		map.put("sysId", sysId);
		map.put("iWorkflowId", StringUtils.getValueByKey(fileInfoUrl, "iWorkflowId"));
		map.put("iTacheId", StringUtils.getValueByKey(fileInfoUrl, "iTacheId"));
		map.put("uploadFileType",
				StringUtils.getValueByKey(fileInfoUrl, "uploadFileType"));
		map.put("iRunTacheId", fdFtRuntacheid);
		map.put("opinion", handleOpinio.getText().toString().trim());

		// Users and the next step id are added only when non-empty, so finish and direct commits
		// (null users) send neither key or only the step id.
		if (!StringUtils.isEmpty(userIds)) {
			map.put("userIdPk", userIds);
		}

		if (!StringUtils.isEmpty(nextTacheId)) {
			map.put("nextTacheId", nextTacheId);
		}

		// aysnCommit checks the same file-type condition before starting the thread, so this early
		// return is only reached when the selection changes in between.
		if (Constants.COME_REGISTER.equalsIgnoreCase(fdFtTacheid)) {
			if (spinner_file_type != null) {
				SpinnerItem type = (SpinnerItem) spinner_file_type
						.getSelectedItem();
				if (StringUtils.isEmpty(type.getId())) {
					Toast.makeText(this, "请选择文件类型", 2000).show();
					return result;
				} else {
					map.put("fileTypeId", type.getId());
				}
			}
		}
		// composeRemand is called twice; a zero total becomes "", any other total is sent as the
		// integer.
		map.put("awokeType", composeRemand() == 0 ? "" : composeRemand());
		result = ((AppContext) getApplication()).sendNextTache(map, isFinish,
				CUR_NODE_TYPE);
		return result;
	}

	/**
	 * Example: a CHENGWEN step with next id FILE_SEND_2 is a send-back and needs an opinion.
	 * Finish buttons pass null, and equals(null) is false, so they never count as send-backs.
	 */
	private boolean isChengwenBackNode(String nextTacheId) {
		return isChengWen() && isSendToFirtsNode(nextTacheId);
	}

	/**
	 * Single entry point for every commit; checks run first on the main thread, and nothing is
	 * sent if one fails.
	 */
	private void aysnCommit(final String userIds, final String nextTacheId,
			final boolean isFinish) {
		if (isChengwenBackNode(nextTacheId)) {
			if (StringUtils.isEmpty(handleOpinio.getText().toString())) {
				UIHelper.ToastMessage(QuestionDetailReceive.this, "请填写退回原因");
				return;
			}
		}
		if (Constants.COME_REGISTER.equalsIgnoreCase(fdFtTacheid)) {
			if (spinner_file_type != null) {
				SpinnerItem type = (SpinnerItem) spinner_file_type
						.getSelectedItem();
				if (type == null || StringUtils.isEmpty(type.getId())) {
					Toast.makeText(this, "请选择文件类型", 2000).show();
					return;
				}
			}
		}
		// The dialog is cancelable, but cancelling it only hides it: the worker thread still sends
		// and the Handler still reacts.
		commitPg = ProgressDialog.show(QuestionDetailReceive.this, "", "正在提交……",
				true, true);
		// Created on the main thread, so handleMessage runs there and may touch views and finish
		// the activity.
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				commitPg.dismiss();
				Result result = (Result) msg.obj;
				// what 1 means sendNext returned. Error code -1 means the step was already
				// completed elsewhere; the screen closes 2000 ms later so the toast stays
				// readable. Any other code shows the server message and closes at once.
				if (msg.what > 0) {
					Log.d("cwy", "result is" + result.getErrorCode());
					if (result.getErrorCode() == -1) {
						UIHelper.ToastMessage(QuestionDetailReceive.this,
								"当前环节已经在其他设备上完成！", 2000);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								AppManager.getAppManager().finishActivity();
							}
						}, 2000);
					} else {
						UIHelper.ToastMessage(QuestionDetailReceive.this,
								result.getErrorMessage());
						AppManager.getAppManager().finishActivity();
					}

				} else if (msg.what == -1) {
					// An exception leaves the screen open so the user can retry.
					UIHelper.ToastMessage(QuestionDetailReceive.this,
							"操作失败,请重试！");
				}
			}
		};

		// Any Exception from sendNext becomes what -1, so the progress dialog is always dismissed
		// by the Handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result result = sendNext(userIds, nextTacheId, isFinish);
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

	/**
	 * Result codes for the Handler: 1 with the records, 0 when the list is null or empty, -1 with
	 * the AppException.
	 */
	private void loadLvApproveData(final Handler mHandler) {
		lvApprove_foot_progress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String flowInstanceId;
					// Read-only mode keys the records by fdFileid; otherwise by iWorkflowId from
					// fileInfoUrl's query.
					if (isReadOnly) {
						flowInstanceId = fdFileid;
					} else {
						flowInstanceId = StringUtils.getValueByKey(fileInfoUrl,
								"iWorkflowId");
					}
					ApproveRecordList list = ((AppContext) getApplication())
							.getApproveRecordList(fdCFileno, flowInstanceId);
					if (list != null && list.getApproveRecords().size() > 0) {
						msg.what = 1;
						msg.obj = list.getApproveRecords();
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void initLvApproveHandler() {
		arHandler = getLvApproveHandler(LvApproveRecord, lvApproveAdaper);
	}

	/**
	 * List tags: 3 all loaded, 1 load error, 4 no data. The footer progress is hidden on every
	 * result.
	 */
	private Handler getLvApproveHandler(final ListView lv,
			final BaseAdapter adapter) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<ApproveRecord> aList = (List<ApproveRecord>) msg.obj;
					// The list is refilled in place, because the adapter was built over
					// approveRecordList and must see the new rows after notifyDataSetChanged.
					approveRecordList.clear();
					approveRecordList.addAll(aList);
					lv.setTag(3);
					lvApprove_foot_more.setText("已加载全部");
					adapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					lv.setTag(1);
					((AppException) msg.obj).makeToast(QuestionDetailReceive.this);
				}
				// Checked after both branches, so an empty result (what 0) and an error with no
				// rows both end with tag 4 and "暂无数据".
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					lvApprove_foot_more.setText("暂无数据");
				}
				lvApprove_foot_progress.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Synchronous variant: runs on the calling thread, replaces the ideaList reference instead of
	 * refilling it, only sets the footer text, and only prints errors.
	 */
	private void loadLvIdeaData() {
		try {
			IdealList list = ((AppContext) getApplication()).getIdealList(
					fdCFileno, fdCWorkflowid);
			if (list != null && list.getIdeas().size() > 0) {
				ideaList = list.getIdeas();
				lvIdea_foot_more.setText("");
			} else {
				lvIdea_foot_more.setText(R.string.load_empty);
			}

		} catch (AppException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same result codes as loadLvApproveData: 1 with ideas, 0 for none, -1 with the AppException.
	 */
	private void loadLvIdeaData(final Handler ideaHandler) {
		lvIdea_foot_progress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					IdealList list = ((AppContext) getApplication())
							.getIdealList(fdCFileno, fdCWorkflowid);
					if (list != null && list.getIdeas().size() > 0) {
						msg.what = 1;
						msg.obj = list.getIdeas();
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				ideaHandler.sendMessage(msg);
			}
		}.start();
	}

	private void initLvIdeaHandler() {
		ideaHandler = getLvIdeaHandler(LvIdea, lvIdeaAdaper);
	}

	/**
	 * Mirrors the approval handler and its tags, refilling ideaList in place so the adapters built
	 * over it see the new rows.
	 */
	private Handler getLvIdeaHandler(final ListView lv,
			final BaseAdapter adapter) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Idea> aList = (List<Idea>) msg.obj;
					ideaList.clear();
					ideaList.addAll(aList);
					lv.setTag(3);
					lvIdea_foot_more.setText("已加载全部");
					lvIdeaAdaper.notifyDataSetChanged();
				} else if (msg.what == -1) {
					lv.setTag(1);
					((AppException) msg.obj).makeToast(QuestionDetailReceive.this);
				}
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					lvIdea_foot_more.setText("暂无数据");
				}
				lvIdea_foot_progress.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * A back commit requires a reason in the opinion box; only then is the confirmation dialog
	 * shown.
	 */
	private void come_back() {
		if (StringUtils.isEmpty(handleOpinio.getText().toString())) {
			UIHelper.ToastMessage(QuestionDetailReceive.this, "请填写退回原因");
		} else {
			dialog_back();
		}

	}

	private void sign() {
		dialog_sign();
	}

	/**
	 * On confirm sets CUR_NODE_TYPE to NODE_TYPE_COME_BACK and sends a finish commit with no users
	 * or step.
	 */
	private void dialog_back() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sure_back);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				CUR_NODE_TYPE = Constants.NODE_TYPE_COME_BACK;
				aysnCommit(null, null, true);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * On confirm sets CUR_NODE_TYPE to NODE_TYPE_COME_SIGN and sends a finish commit with no users
	 * or step.
	 */
	private void dialog_sign() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sure_sign);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				CUR_NODE_TYPE = Constants.NODE_TYPE_COME_SIGN;
				aysnCommit(null, null, true);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Downloads go to external storage, so nothing starts unless it is mounted.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast t = Toast.makeText(QuestionDetailReceive.this, "需要SD卡。",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {

				DownloaderTask task = new DownloaderTask();
				// A download from another host than the page's gets no cookie.
				task.execute(new String[] { url, MyWebViewClient.isSameHost(fileInfoWebView, url)
						? appContext.getProperty("cookie") : null });
			}
		}
	}

	/**
	 * Downloads one file and returns its stored path, "-1" for too little space or a failed write,
	 * or null for any other failure; onPostExecute shows a toast for each case.
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {
		public DownloaderTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL; params[1] is the cookie or null, as chosen by the download
			// listener.
			String url = params[0];
			String cookie = params[1];
			String fileDefaultPath = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(url);
				if (cookie != null)
					httpGet.setHeader("Cookie", cookie);
				HttpResponse response = httpClient
						.execute(httpGet);
				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					HttpEntity entity = response.getEntity();
					InputStream input = entity.getContent();
					// InputStream.available() only reports bytes readable without blocking, not
					// the file size, so the check mostly demands 1024*1024*10 = 10485760 free in
					// whatever unit getSDAvailableSize returns.
					if (FileUtils.getSDAvailableSize() < (1024 * 1024 * 10 + input.available())) {
						fileDefaultPath = "-1";
						return fileDefaultPath;
					}

					// A response without Content-Disposition makes [0] throw; the catch turns that
					// into null, shown as a connection error.
					String head = response.getHeaders("Content-Disposition")[0]
							.toString();
					// URL-decoding as ISO-8859-1 maps each byte to one char,
					// getBytes("ISO-8859-1") restores those bytes, and decoding them as GBK yields
					// the name, whether it was percent-encoded or sent as raw GBK bytes.
					String fileNameISO_GBK = new String(URLDecoder.decode(head,
							"ISO-8859-1").getBytes("ISO-8859-1"), "GBK");
					Log.d("cwy", "file name is" + fileNameISO_GBK);

					String fileName;
					// Without "filename" after the start, fileDefaultPath stays null. Example:
					// filename="a.doc" → +9 skips "filename=" → quoted, closing quote at 6 →
					// "a.doc"; filename=b.pdf; size=3 → ends at ';' (index 5) → "b.pdf".
					if (fileNameISO_GBK.indexOf("filename") > 0) {
						fileName = fileNameISO_GBK.substring(
								fileNameISO_GBK.indexOf("filename") + 9,
								fileNameISO_GBK.length()).trim();
						// A quoted name ends at its closing quote, any other at a ';' or the end.
						int end = fileName.startsWith("\"") ? fileName.indexOf('"', 1) : fileName.indexOf(';');
						fileName = fileName.substring(fileName.startsWith("\"") ? 1 : 0,
								end < 0 ? fileName.length() : end);
						// Keeps only the part after the last '/' or '\', and refuses "", "." and
						// "..", so the name cannot leave the default folder.
						fileName = lastPathSegment(fileName);
						if (fileName.length() == 0 || ".".equals(fileName)
								|| "..".equals(fileName)) {
							input.close();
							return null;
						}
						// A file of that name already in the default folder is reused as is, with
						// no second write or encryption.
						fileDefaultPath = FileUtils.isFileExistInDefaltPath(fileName);
						if (null == fileDefaultPath) {
							fileDefaultPath = FileUtils.writeToSDCard(
									fileName, input);
							// A new file is encrypted in place after writing; "-1" from
							// writeToSDCard skips this and reaches onPostExecute as the
							// storage-space toast.
							if (!"-1".equals(fileDefaultPath)) {
								FileUtils.desEncrptFile(fileDefaultPath);
							}
						}
						input.close();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every path, including the early returns, so the client's connections are
				// always released.
				httpClient.getConnectionManager().shutdown();
			}
			return fileDefaultPath;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed first whatever the outcome.
			super.onPostExecute(result);
			closeProgressDialog();

			if ("-1".equals(result)) {
				Toast t = Toast.makeText(QuestionDetailReceive.this,
						"存储空间不够!无法打开文件", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else if (result == null) {
				Toast t = Toast.makeText(QuestionDetailReceive.this,
						"连接错误！请稍后再试！", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				Toast t = Toast.makeText(QuestionDetailReceive.this,
						"文件正在打开…… 提示：您对文件的修改不会提交到服务器！", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();

				// The stored file stays encrypted; desDescrptFile gives the path that is then
				// opened.
				String desPath = FileUtils.desDescrptFile(result);
				FileUtils.openFile(QuestionDetailReceive.this, desPath);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Extras are read before any init call because the init methods branch on them. initView must
	 * precede initFileInfoView (barInfo), and each adapter must exist before its Handler captures
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.question_detail_receive);
		appContext = (AppContext) getApplication();
		isReadOnly = getIntent().getBooleanExtra("isReadOnly", false);
		fdCFileno = getIntent().getStringExtra("fdCFileno");
		fdCWorkflowid = getIntent().getStringExtra("fdCWorkflowid");
		fdFtTacheid = getIntent().getStringExtra("fdFtTacheid");
		sysId = getIntent().getStringExtra("sysId");
		fdFtTachestatus = getIntent().getStringExtra("fdFtTachestatus");
		redirectUrl = getIntent().getStringExtra("redirectUrl");
		fileInfoUrl = redirectUrl;
		fileTitle = getIntent().getStringExtra("fileTitle");
		fdFtRuntacheid = getIntent().getStringExtra("fdFtRuntacheid");
		forwardTo = getIntent().getStringExtra("forwardTo");
		iWorkflowId = getIntent().getStringExtra("iWorkflowId");
		iTacheId = getIntent().getStringExtra("iTacheId");
		fdFileid = getIntent().getStringExtra("fdFileid");
		uploadFileType = getIntent().getStringExtra("uploadFileType");
		initView();
		initFileInfoView();
		initApproveRecordAdaper();
		initLvApproveHandler();
		initLvIdeaAdaper();
		initLvIdeaHandler();
		initFrameButton();
	}

	/**
	 * Creates at most one dialog; the dismiss listener clears the field, so after the user cancels
	 * it the next download can show a new one.
	 */
	private void showProgressDialog() {
		if (null == mFileDownloadDialog) {
			mFileDownloadDialog = new ProgressDialog(QuestionDetailReceive.this);
			mFileDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mFileDownloadDialog.setMessage("正在下载 ，请等待...");
			mFileDownloadDialog.setIndeterminate(false);
			mFileDownloadDialog.setCancelable(true);
			mFileDownloadDialog
					.setCanceledOnTouchOutside(false);
			mFileDownloadDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mFileDownloadDialog = null;
						}
					});
			mFileDownloadDialog.show();
		}
	}

	/**
	 * Splits on either separator. Example: "../x\y.doc" → last separator at index 4 → "y.doc"; a
	 * name with none comes back unchanged.
	 */
	private static String lastPathSegment(String name) {
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}

	/**
	 * Clearing the field here as well keeps showProgressDialog's null check correct even before
	 * the dismiss listener runs.
	 */
	private void closeProgressDialog() {
		if (mFileDownloadDialog != null) {
			mFileDownloadDialog.dismiss();
			mFileDownloadDialog = null;
		}
	}

	/**
	 * Example: an AUDIT_1 step with fdFtRuntacheid "0", "" or null returns true; with "123" it
	 * returns false but sets CUR_NODE_TYPE to NODE_TYPE_UNITED_COMPLETE as a side effect.
	 */
	private boolean isUnitedButtonDisplay() {
		boolean isUnited = false;
		if (Constants.AUDIT_1.equals(fdFtTacheid) ||
				Constants.AUDIT_2.equals(fdFtTacheid) ||
				Constants.AUDIT_3.equals(fdFtTacheid)) {
			isUnited = true;
		}
		boolean needUnitedButton = false;
		if (fdFtRuntacheid == null || fdFtRuntacheid.equals("")
				|| fdFtRuntacheid.equals("0"))
			needUnitedButton = true;
		if (isUnited && !needUnitedButton) {
			CUR_NODE_TYPE = Constants.NODE_TYPE_UNITED_COMPLETE;
		}
		return isUnited && needUnitedButton;
	}

	/**
	 * Steps for which isChengwenBackNode can apply and for which initSelectSend adds no extra
	 * finish button.
	 */
	private boolean isChengWen() {
		return Constants.CHENGWEN_1.equals(fdFtTacheid) ||
				Constants.CHENGWEN_2.equals(fdFtTacheid) ||
				Constants.CHENGWEN_3.equals(fdFtTacheid);
	}

	/**
	 * Compares with equals on the constants, so a null next id gives false.
	 */
	private boolean isSendToFirtsNode(String nextTacheId) {
		return Constants.FILE_SEND_1.equals(nextTacheId) ||
				Constants.FILE_SEND_2.equals(nextTacheId) ||
				Constants.FILE_SEND_3.equals(nextTacheId);
	}

}
