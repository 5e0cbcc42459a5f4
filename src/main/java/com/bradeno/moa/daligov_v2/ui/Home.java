/*
 * Home screen activity that shows eight module icons, shows a to-do count badge, checks for app
 * updates and offers two menus. onCreate loads the layout, then initImages wires each icon to a
 * listener that routes through startNextAct to a module screen, and then an update check runs.
 * Each onResume starts a fresh MyTask that fetches the to-do total off the UI thread and writes it
 * to the badge. The "more" icon toggles a popup menu, which is built once and reused, while the
 * options menu offers about and department switching.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.common.ModeConstants;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.common.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends BaseActivity {

	// 屏幕宽度
	private int mScreenWidth;
	
	private ImageView more;
	

	private Activity act = this;
	private ImageView wddb;
	private ImageView wjcx;
	private ImageView hycx;
	private ImageView zgxx;
	private ImageView tzgg;
	private ImageView zsj;
	private ImageView txl;
	private ImageView yjxx;
	private ArrayList<HashMap<String, Object>> lstData = new ArrayList<>();
	AppContext appContext;
	
	private TextView tvTodoNum;
	
	private LinearLayout l_switch;
	private LinearLayout l_about;
	private LinearLayout l_update;
	private LinearLayout l_exit;
	private String FilePath;
	private String URL;
	private String savePath;
	private PopupWindow window;
	boolean interceptFlag = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initImages();
		// appContext must be set before onResume runs MyTask, because doInBackground dereferences
		// it; the activity lifecycle always calls onCreate before onResume.
		appContext = (AppContext) getApplication();
		
		//检测更新
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
	}

	@Override
	protected void onResume() {
		// A new task is built on every resume because an AsyncTask instance can execute only once,
		// so the badge is refreshed whenever the user comes back to this screen.
		MyTask myTask=new MyTask();
		myTask.execute();
		super.onResume();
	}

	/** 读取待办个数 */
	private class MyTask extends AsyncTask<String,Integer,Integer>{

		@Override
		protected void onPreExecute() {}
		
		@Override
		protected Integer doInBackground(String... params) {
			// If getTodoNumer throws AppException, or the reply has no integer "total", the error
			// is printed and total stays 0, so the badge shows 0 rather than failing.
			JSONObject res = new JSONObject();
			int total=0;
			try {
				res=appContext.getTodoNumer();
				total=res.getInt("total");
			} catch (AppException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return total;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread; the badge is capped so a total of 150 shows "99+" while 42
			// shows "42".
			if(result>99)
				tvTodoNum.setText("99+");
			else 
				tvTodoNum.setText(String.valueOf(result));
		}

		@Override
		protected void onCancelled() {}
		
	}
	
	// 对图标进行初始化
	private void initImages() {
		// Kept for popAwindow, which positions the popup from the right edge of the screen.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		
		more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same icon both opens and closes the popup, depending on whether it is
				// currently showing.
				if (window != null && window.isShowing()) {
					hideView();
				} else {
					popAwindow(v);
				}
				
			}
		});

		wddb = (ImageView) findViewById(R.id.wddb);
		
		tvTodoNum = (TextView) findViewById(R.id.my_task_num);
		
		// Each listener captures its own ImageView, and imgBtnClick decides the module by
		// comparing that reference with the fields, so each field is assigned before its listener
		// is made.
		wddb.setOnClickListener(imgBtnClick(wddb));
		wjcx = (ImageView) findViewById(R.id.wjcx);
		wjcx.setOnClickListener(imgBtnClick(wjcx));
		hycx = (ImageView) findViewById(R.id.hycx);
		hycx.setOnClickListener(imgBtnClick(hycx));
		zgxx = (ImageView) findViewById(R.id.zzxx);
		zgxx.setOnClickListener(imgBtnClick(zgxx));
		tzgg = (ImageView) findViewById(R.id.tzgg);
		tzgg.setOnClickListener(imgBtnClick(tzgg));
		zsj = (ImageView) findViewById(R.id.zsj);
		zsj.setOnClickListener(imgBtnClick(zsj));
		yjxx = (ImageView) findViewById(R.id.yjxx);
		yjxx.setOnClickListener(imgBtnClick(yjxx));
		txl = (ImageView) findViewById(R.id.txl);
		txl.setOnClickListener(imgBtnClick(txl));
	}

	// 模块图标点击事件
	private OnClickListener imgBtnClick(final ImageView view) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reference comparison against the fields means exactly one branch matches for
				// each wired icon, and a view that matches no field does nothing.
				if (view == wddb)
					startNextAct(ModeConstants.M_MY_TASK, "我的待办");
				else if (view == wjcx)
					startNextAct(ModeConstants.M_DOC_QUERY, "文件查询");
				else if (view == zgxx)
					startNextAct(ModeConstants.M_PUBLIC_INFO, "公众信息");
				else if (view == hycx)
					startNextAct(ModeConstants.M_MEETING_QUERY, "会议查询");
				else if (view == tzgg)
					startNextAct(ModeConstants.M_NOTICE, "通知公告");
				else if (view == zsj)
					startNextAct(ModeConstants.M_SPECIAL, "专送件");
				else if (view == yjxx)
					startNextAct(ModeConstants.M_EMG, "应急信息");
				else if (view == txl)
					startNextAct(ModeConstants.M_CONTACT, "通讯录");
			}
		};
	}

	// 响应模块点击事件
    private void startNextAct(int module,String title) {
		// Routing by module: task, document, meeting and emergency modules open MenuActivity, the
		// three message-style modules open MessageAct, and contacts open ContactAct, each
		// receiving the same "module" and "title" extras; an unknown module is ignored.
		switch(module){
			case ModeConstants.M_MY_TASK:// 我的待办
			case ModeConstants.M_DOC_QUERY:// 文件查询
			case ModeConstants.M_MEETING_QUERY:// 会议查询
			case ModeConstants.M_EMG:// 应急信息
				Intent intent = new Intent(act, MenuActivity.class);
				intent.putExtra("module",module);
				intent.putExtra("title", title);
				act.startActivity(intent);
				break;
			case ModeConstants.M_PUBLIC_INFO:// 公众信息
			case ModeConstants.M_NOTICE:// 通知公告
			case ModeConstants.M_SPECIAL:// 专送件
                Intent intent2 = new Intent(act, MessageAct.class);
                intent2.putExtra("module",module);
                intent2.putExtra("title", title);
                act.startActivity(intent2);
                break;
			case ModeConstants.M_CONTACT:// 通讯录
                Intent intent3 = new Intent(act, ContactAct.class);
                intent3.putExtra("module",module);
                intent3.putExtra("title", title);
                act.startActivity(intent3);
                break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handed to UIHelper.Exit; returning true stops the default
		// behaviour of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//按返回键添加提示框
			UIHelper.Exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 must match the cases handled in onOptionsItemSelected.
		menu.add(1, 1, 1, "关于");
		menu.add(1, 2, 2, "切换部门");
		this.setMenuBackground();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handled ids return true; any other id falls through to the superclass.
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, AboutAct.class);
			this.startActivity(intent);
			break;
		case 2:
			Intent intent2 = new Intent(this, SwitchBackAct.class);
			this.startActivity(intent2);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected void setMenuBackground() {

		// The factory only intercepts the internal icon menu item view; for every other name it
		// returns null so normal inflation proceeds, and inflation errors are swallowed, which
		// also yields null.
		getLayoutInflater().setFactory(new Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						// The colour change is posted to run on a later pass of the message loop,
						// after the inflater has returned the view.
						new Handler().post(new Runnable() {
							public void run() {
								view.setBackgroundColor(Color.GREEN);// 把该控件的背景色改变了而已
							}
						});
						return view;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});
	}
	
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2]; 
	private int popupGravity = Gravity.NO_GRAVITY;
	private void popAwindow(View v) {
		// The popup content and its four listeners are created only on the first call; later calls
		// reuse the same window.
		if (window == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_menu, null);
			l_switch = (LinearLayout) view.findViewById(R.id.l_switch);
			l_switch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(Home.this, SwitchBackAct.class);
					Home.this.startActivity(intent2);
				}
			});
			l_about = (LinearLayout) view.findViewById(R.id.l_about);
			l_about.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(Home.this, AboutAct.class);
					Home.this.startActivity(intent2);
				}
			});
			
			l_update = (LinearLayout) view.findViewById(R.id.l_update);
			l_update.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UpdateManager.getUpdateManager().checkAppUpdate(Home.this, true);
				}
			});
			
			l_exit = (LinearLayout) view.findViewById(R.id.l_exit);
			l_exit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UIHelper.Exit(Home.this);
				}
			});
			
			// Fixed width of 300 pixels; the height wraps the inflated menu.
			window = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT);
			
		}
		
		// Focus plus outside touch lets a tap outside the popup dismiss it.
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());//要为popupwindow设置一个背景才有效
		window.setTouchable(true);// 设置popupwindow可点击
		window.setOutsideTouchable(true);
		
		// Horizontal offset relative to the anchor's left edge; on a 1080-pixel-wide screen with
		// the 300-pixel window this is 1080 - 30 - 150 = 900.
		int xPos = mScreenWidth - 30 - window.getWidth()/2;
		
		// With mLocation holding its initial (0, 0), the rect spans the anchor's own size, so
		// bottomMargin equals v's height; a 48-pixel icon gives a 48-pixel drop below the anchor.
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1] + v.getHeight());
		int bottomMargin = mRect.bottom;
		// 显示的时候设置显示的坐标
		window.showAsDropDown(v, xPos, bottomMargin);
	}
	
	private void hideView() {
		// Only reached from the "more" listener after it has checked that window is non-null and
		// showing.
		window.dismiss();
	}
	
}
