/*
 * Shows the contact book in two views the user can switch between: a department tree browsed one
 * level at a time, and a flat list filtered by the search box. Loads run on background threads and
 * post a Message to a Handler built in initHandler: what 1 carries a contact list, 0 means nothing
 * was found, and -1 carries an AppException. A stack of visited nodes drives both moving down on a
 * tap and moving back up from the head logo. The search list needs the full contact book held by
 * AppContext. Until that book is downloaded, onResume offers to start ContactDownloadService,
 * which reports its result as a FINISHED broadcast to the inner receiver.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.adapter.ListViewContactAdapter;
import com.bradeno.moa.daligov_v2.bean.Contact;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.services.ContactDownloadService;
import com.bradeno.moa.daligov_v2.services.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ContactAct extends BaseActivity {

	// 标题栏
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	// 按组织浏览的联系人
	private ListView LvContactByGroup;
	private View lvGroup_footer;
	private TextView lvGroup_foot_more;
	private ProgressBar lvGroup_foot_progress;
	/**
	 * Backing list shared with lvGroupAdaper; only the group handler refills it, on the main
	 * thread, before it notifies the adapter.
	 */
	private ArrayList<Contact> groupContactList = new ArrayList<Contact>();
	private ListViewContactAdapter lvGroupAdaper;
	private Handler groupHandler;
	// 按拼音搜索的联系人
	private ListView LvContactByPinyin;
	/**
	 * Backing list of lvContactAdaper, refilled by the contact handler from search results.
	 */
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	private ListViewContactAdapter lvContactAdaper;
	private Handler contactHandler;
	/**
	 * Last text typed in the search box, null until something is typed; onResume and a finished
	 * download reuse it so the list keeps the current filter.
	 */
	private String pinyin = null;
	// 按名称，按组织切换
	private Button btn_by_name;
	private Button btn_by_group;
	// 搜索框
	private EditText search_editer;
	// 通讯录更新按钮
	private Button btn_update;
	// 服务类
	private UserService userService;
	// 环境变量
	private AppContext appContext;
	// 进度条
	private ProgressDialog pg;
	// 下载intent
	Intent downloadIntent;
	// 广播接受器
	protected MyBroadcastReceive receiver;
	/**
	 * Each new instance starts at the root department.
	 */
	private static String rootDeptName = "示例机构";
	/**
	 * Name of the department being browsed; backToParent compares it with rootDeptName to decide
	 * whether back closes the screen.
	 */
	private String curDeptName = rootDeptName;
	/**
	 * Path from the root node to the department shown, with the root at the bottom and the current
	 * department on top.
	 */
	private Stack<Contact> trace = new Stack<Contact>();

	private String lastId;
	private String lastType;
	private String lastDeptName;
	TabHost mTabHost;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {// 创建
		super.onCreate(savedInstanceState);
		Log.d("ContactAct", "onCreate 方法调用");
		setContentView(R.layout.frame_contact);

		appContext = (AppContext) getApplication();
		userService = new UserService(this);
		receiver = new MyBroadcastReceive();
		initView();// 初始化视图
		initBtn();// 初始化按钮视图
		initGroupAdaper();// 初始化
		initContactRecordAdaper();
		// Handlers are built after both adapters, which they capture, and before initData, whose
		// first load posts to groupHandler.
		initHandler();
		initData();// 初始化数据
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The flag skips unregistering a receiver that already unregistered itself after a
		// download finished, which would throw IllegalArgumentException.
		if (appContext.isRegister())
			unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		// Registering before the download prompt lets a download started from that dialog report
		// back to this receiver.
		registerReceiver();
		if (!appContext.isContactBookDownload()) {
			// 如果还没下载通讯录
			btn_update.setVisibility(View.GONE);
			// A progress dialog left from an earlier download is shown again while the book is
			// still missing.
			if (pg != null)
				pg.show();
			// 提示是否需要下载
			showIsDownloadContactsDialog(ContactAct.this);
		} else {
			// With the book present, the search list is reloaded using the current search text.
			loadLvContactData(contactHandler, pinyin, true);
		}
		super.onResume();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FINISHED");
		registerReceiver(receiver, intentFilter);
		// Recorded so that onStop and reDownLoadContact know whether the receiver is currently
		// registered.
		appContext.setRegister(true);
	}

	private void initView() {
		mHeadLogo = (ImageView) findViewById(R.id.main_head_logo);
		mHeadLogo.setOnClickListener(back(this));
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		LvContactByGroup = (ListView) findViewById(R.id.contact_list);
		LvContactByPinyin = (ListView) findViewById(R.id.contact_pinyin_list);
		search_editer = (EditText) findViewById(R.id.search_editer);
		search_editer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {// 搜索框发生变化
				// Each edit starts its own search thread, and whichever message arrives last sets
				// the list.
				pinyin = search_editer.getText().toString();
				loadLvContactData(contactHandler, pinyin, false);
			}
		});
		// 审批记录底部
		lvGroup_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvGroup_foot_more = (TextView) lvGroup_footer
				.findViewById(R.id.listview_foot_more);
		lvGroup_foot_progress = (ProgressBar) lvGroup_footer
				.findViewById(R.id.listview_foot_progress);
		lvGroup_foot_progress.setVisibility(View.GONE);
		// The footer is added here, before initGroupAdaper sets the adapter, which older ListView
		// versions require.
		LvContactByGroup.addFooterView(lvGroup_footer);
	}

	private void initGroupAdaper() {
		lvGroupAdaper = new ListViewContactAdapter(this, groupContactList,
				R.layout.contact_listitem, Constants.CONTACT_TYPE_GROUP);
		LvContactByGroup.setAdapter(lvGroupAdaper);
		// 点击事件
		LvContactByGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer counts as a list row too, so a tap on it is ignored.
						if (view == lvGroup_footer)
							return;
						Contact obj = null;
						TextView tv = null;
						// The Contact is kept as a tag, either on the row itself when the row is a
						// bare TextView or on its name view; a row with no tag is ignored.
						if (view instanceof TextView) {
							obj = (Contact) view.getTag();
						} else {
							tv = (TextView) view
									.findViewById(R.id.contact_listitem_name);
							obj = (Contact) tv.getTag();
						}
						if (obj == null)
							return;
						// 非用户节点则进入下一级
						if (!"user".equalsIgnoreCase(obj.getType())) {
							// Any node whose type is not user, ignoring case and including a null
							// type, is pushed and opened; tapping a user does nothing in this
							// view.
							trace.push(obj);
							String contactId = obj.getContactId();
							String type = obj.getType();
							loadLvGroupData(groupHandler, contactId, type);
							// Setting this after the load starts is still in time: the handler
							// copies curDeptName into the title on the main thread, and it can
							// only run after this click handler returns.
							curDeptName = obj.getNodeName();
						}
					}
				});

	}

	private void initContactRecordAdaper() {
		lvContactAdaper = new ListViewContactAdapter(this, contactList,
				R.layout.contact_listitem, Constants.CONTACT_TYPE_PINYIN);
		LvContactByPinyin.setAdapter(lvContactAdaper);
	}

	// 请求数据设递归查询
	private void initData() {
		// The root node, with id "0" and a null type, sits at the bottom of trace and is the first
		// level loaded.
		Contact contact = new Contact();
		contact.setType(null);
		contact.setNodeName(rootDeptName);
		contact.setContactId("0");
		trace.push(contact);
		loadLvGroupData(groupHandler, "0", null);
	}

	/**
	 * 加载指定节点下的联系人
	 */
	private void loadLvGroupData(final Handler mHandler, final String nodeId,
			final String type) {
		// The footer spinner stays visible until the group handler hides it, whatever the outcome.
		lvGroup_foot_progress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the main thread; the list reaches the UI only through the message.
					List<Contact> result = ((AppContext) getApplication()).getContactList(
							type, nodeId, false).getContacts();
					// A null or empty result is sent as 0, and the handler then keeps the rows it
					// already has.
					if (result != null && result.size() > 0) {
						msg.what = 1;
						msg.obj = result;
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

	private void loadLvContactData(final Handler mHandler, final String pinyin,
			final boolean isFirst) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				List<Contact> result = null;
				// Without the downloaded book no search runs and 0 is sent; an empty search result
				// is still a list, so it is sent as 1 and clears the rows.
				if (appContext.getAllContact() != null) {
					result = sortByPinyin(pinyin);
				}
				if (result != null) {
					msg.what = 1;
					msg.obj = result;
				} else {
					msg.what = 0;
					msg.obj = null;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 初始化handler
	private void initHandler() {
		groupHandler = getLvGroupHandler(LvContactByGroup, lvGroupAdaper);
		contactHandler = getLvContactHandler(LvContactByPinyin,
				lvContactAdaper);
	}

	/**
	 * Handles loadLvGroupData messages on the main thread: 1 replaces the rows with msg.obj, -1
	 * shows the AppException as a toast, and 0 reaches only the empty check. The list's tag
	 * records the outcome: 3 for loaded, 1 for error, 4 for empty.
	 */
	private Handler getLvGroupHandler(final ListView lv,
			final BaseAdapter adapter) {
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Contact> aList = (List<Contact>) msg.obj;
					groupContactList.clear();
					groupContactList.addAll(aList);
					lv.setTag(3);
					lvGroup_foot_more.setText("已加载完毕");
					adapter.notifyDataSetChanged();
					mHeadTitle.setText(curDeptName);
				} else if (msg.what == -1) {
					lv.setTag(1);
					((AppException) msg.obj).makeToast(ContactAct.this);
				}
				// This check runs after every outcome, so an empty adapter, such as after a failed
				// first load, marks the list 4 and shows the no-data footer.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					lvGroup_foot_more.setText("暂无数据");
				}
				lvGroup_foot_progress.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Uses the same message codes as the group handler, applied to the search list, with no footer
	 * or title to update.
	 */
	private Handler getLvContactHandler(final ListView lv,
			final BaseAdapter adapter) {
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Contact> aList = (List<Contact>) msg.obj;
					// aList may be a search's own list or the full contact list; its items are
					// copied into contactList before notifying.
					contactList.clear();
					contactList.addAll(aList);
					lv.setTag(3);
					adapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					lv.setTag(1);
					((AppException) msg.obj).makeToast(ContactAct.this);
				}
				if (adapter.getCount() == 0) {
					lv.setTag(4);
				}
			}
		};
	}

	// 初始化按钮视图
	private void initBtn() {
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateContactInfo();
			}
		});
		// The name view starts as the current one, so its button starts disabled; in every branch
		// the disabled button marks the view on screen.
		btn_by_name = (Button) findViewById(R.id.btn_by_name);
		btn_by_name.setOnClickListener(frameQuestionBtnClick(btn_by_name));
		btn_by_name.setEnabled(false);

		btn_by_group = (Button) findViewById(R.id.btn_by_group);
		btn_by_group.setOnClickListener(frameQuestionBtnClick(btn_by_group));
	}

	/**
	 * One listener serves both buttons and tells them apart by the button it was built for. It
	 * swaps which layout is visible and which button is enabled, then sets the title and the
	 * footer tab image.
	 */
	private View.OnClickListener frameQuestionBtnClick(final Button btn) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (btn == btn_by_name) {// 切换到按姓名显示视图
					btn_by_name.setEnabled(false);
					btn_by_group.setEnabled(true);
					((TextView) findViewById(R.id.main_head_title))
							.setText(R.string.root_dept);
					((LinearLayout) findViewById(R.id.l_by_group))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.l_by_name))
							.setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.footer))
							.setBackgroundResource(R.drawable.tab2);
				} else {// 切换到组织视图
					btn_by_name.setEnabled(true);
					btn_by_group.setEnabled(false);
					// Returning to the group view restores the department title that the name view
					// replaced.
					mHeadTitle.setText(curDeptName);
					((LinearLayout) findViewById(R.id.l_by_name))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.l_by_group))
							.setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.footer))
							.setBackgroundResource(R.drawable.tab1);
				}
			}
		};
	}

	private void call(Contact contact) {
		userService.addCall(contact.getContactId());
		UIHelper.call(this, contact.getMobileTel());
	}

	// 是否需要下载通讯录
	public void showIsDownloadContactsDialog(Context cont) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setTitle(R.string.is_need_contacts);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog is created only here or in UpdateTask; the receiver
						// dismisses it when the download reports back.
						downloadIntent = new Intent(ContactAct.this,
								ContactDownloadService.class);
						startService(downloadIntent);
						pg = ProgressDialog.show(act, "请稍候",
								"通讯录下载中......", true, true);
					}
				});
		builder.show();
	}

	/**
	 * Empty input returns the full contact list itself. Otherwise a new list of this search's own
	 * is filled: Chinese matches the node name, letters match full pinyin or initials (each
	 * contact added once), digits match the mobile number, and anything else gives an empty list.
	 */
	private List<Contact> sortByPinyin(String pinyin) {// pinyin为搜索框中的内容
		// 输入为空则显示所有
		if (StringUtils.isEmpty(pinyin)) {
			return appContext.getAllContact();
		} else {
			// Lowercasing lets typed capitals match, but stored pinyin and initials are compared
			// as they are: typing "ZS" becomes "zs", which matches stored initials "zs" but not
			// "ZS".
			String keyword = pinyin.toLowerCase(); // 把pinyin转为小写形式
			List<Contact> result = new ArrayList<Contact>();
			if (StringUtils.isChinese(keyword)) {
				for (Contact user : appContext.getAllContact()) {//循环，搜索
					if (user.getNodeName() != null
							&& user.getNodeName().contains(keyword)) {
						result.add(user);
					}
				}
			} else if (StringUtils.isABC(keyword)) {
				for (Contact user : appContext.getAllContact()) {
					if (user.getPinyin() != null
							&& user.getPinyin().contains(keyword)) {
						result.add(user);
					} else if (user.getSzm() != null
							&& user.getSzm().contains(keyword)) {
						result.add(user);
					}
				}
			} else if (StringUtils.isNumeric(keyword)) {
				// Digits match anywhere in the mobile number, so typing 567 finds any number that
				// contains 5678.
				for (Contact user : appContext.getAllContact()) {
					if (user.getMobileTel() != null
							&& user.getMobileTel().contains(keyword)) {
						result.add(user);
					}
				}
			}
			return result;
		}
	}

	private void backToParent(Activity act) {
		if (!btn_by_name.isEnabled()) {
			
		}
		// At the root itself the screen closes instead of going up.
		if(rootDeptName.equals(curDeptName)){
			act.finish();
			return;
		}
		// Pops the current department, then reloads the one now on top. For example, with root, A
		// and B on the stack, back pops B and loads A, a second back pops A and loads root, and a
		// third finds curDeptName equal to root and closes.
		if (!trace.empty()) {
			trace.pop();
			if (!trace.empty()) {// 回到上一级部门
				Contact parent = trace.peek();
				curDeptName = parent.getNodeName();
				loadLvGroupData(groupHandler, parent.getContactId(),
						parent.getType());
			} else {
				// Reached only when the popped node was the last one on the stack.
				act.finish();
			}
		}
	}

	// 返回键操作
	public View.OnClickListener back(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToParent(activity);
			}
		};
	}

	// 更新通讯录
	private void updateContactInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.update_contact);
		builder.setMessage("更新联系人操作可能要耗费些时间");
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						reDownLoadContact();
					}
				});
		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	// 重新下载
	private void reDownLoadContact() {
		// 上次下载完成后接收器已注销，需重新注册才能收到更新结果
		if (!appContext.isRegister())
			registerReceiver();
		// After a successful start, the task's dialog stays up until the receiver dismisses it
		// when the download reports back.
		new UpdateTask().execute();
	}

	// 更新任务
	private class UpdateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Replaces pg, so the receiver dismisses this dialog rather than an older one.
			pg = ProgressDialog.show(act, "请稍候", "通讯录更新中......",
					true, true);
			pg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Only after the table is deleted successfully is the download flag reset to "NO" and
			// the download restarted; otherwise the update fails at once.
			if (userService.deleteTable(ContactAct.this)) {
				appContext.updateBookDownload("NO");
				downloadIntent = new Intent(ContactAct.this,
						ContactDownloadService.class);
				startService(downloadIntent);
				return null;
			}
			return Constants.DOWNLOAD_FAIL_STRING;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the service was started, so the dialog stays open until the
			// broadcast arrives; a non-null result means deleting the table failed.
			if (result != null) {
				pg.dismiss();
				UIHelper.ToastMessage(getApplication(), "下载失败，请联系管理员");
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	// 广播接收器
	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The service reports its outcome in the downloadStatus extra of the FINISHED
			// broadcast.
			String status = intent.getStringExtra("downloadStatus");
			if ("success".endsWith(status)) {
				pg.dismiss();
				UIHelper.ToastMessage(getApplication(), "下载成功");
				// The update button, hidden while the book was missing, becomes available once a
				// download succeeds.
				btn_update.setVisibility(View.VISIBLE);
				loadLvContactData(contactHandler, pinyin, true);
			} else {
				UIHelper.ToastMessage(getApplication(), "下载失败，请联系管理员");
				pg.dismiss();
			}
			// Whatever the status, the service is stopped and the receiver unregisters itself,
			// clearing the flag so that onStop skips unregistering and reDownLoadContact registers
			// again.
			stopService(downloadIntent);
			unregisterReceiver(this);
			appContext.setRegister(false);
		}

	}
}
