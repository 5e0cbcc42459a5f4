package com.bradeno.moa.daligov_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.bean.TaskDoc;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.ui.Home;
import com.bradeno.moa.daligov_v2.ui.MenuActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Test host: the office-server stand-in on loopback and the app's setting pointed at it. */
public abstract class AppTestBase {

	protected static OfficeServer server;

	protected AppContext app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = OfficeServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		app.setProperty("server_url", server.url());
	}

	/** Logs the main demo user in as Login does: loginVerify, then the cookie cache is dropped. */
	protected void login() throws AppException {
		login("zhangwei");
	}

	/** Logs that demo user in (password 123456) as Login does. */
	protected void login(String account) throws AppException {
		app.loginVerify(account, "123456");
		ApiClient.cleanCookie();
	}

	/** Runs the main looper (and waits for worker threads) until the condition holds. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that {@code from} asked for, as the system would. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError("no activity started from " + from);
		return start(next);
	}

	/** Creates, starts and resumes the activity that the explicit intent names. */
	protected static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the manifest's launcher activity and lets its splash delay pass. */
	protected Activity launch() {
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return splash;
	}

	protected Activity startHome() {
		return start(new Intent(app, Home.class));
	}

	/** Home, then the module icon: the screen it opens. */
	protected Activity fromHome(int icon) {
		Activity home = startHome();
		home.findViewById(icon).performClick();
		return follow(home);
	}

	/** Home's "more" pop-up, opened. */
	protected PopupWindow morePopup(Activity home) {
		home.findViewById(R.id.more).performClick();
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Opens the module's sub-menu as Home does, taps the row of that text, and opens its screen. */
	static Activity fromMenu(int module, String title, String row) {
		Activity menu = start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
				.putExtra("module", module).putExtra("title", title));
		ListView lv = menu.findViewById(R.id.list_info_category);
		waitFor(() -> lv.getChildCount() > 0);
		tap(lv, row);
		return follow(menu);
	}

	/** The user's to-do item of that workflow, or null. */
	protected TaskDoc task(String catalog, String workflowId) throws AppException {
		for (int page = 0;; page++) {
			List<TaskDoc> tasks = app.getTaskDocList(catalog, page, false).getTaskList();
			if (tasks.isEmpty()) return null;
			for (TaskDoc t : tasks) {
				if (t.getFdWorkflowid().equals(workflowId)) return t;
			}
		}
	}

	/** Opens the approval screen with the intent UIHelper.showQuestionDetail builds for the item. */
	protected Activity openTask(String catalog, String workflowId) throws AppException {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showQuestionDetail(list, 0, task(catalog, workflowId));
		return follow(list);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of a shown view, null when hidden. */
	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	/** The text the latest toast shows (the app's own toast views too), null for none. */
	static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : screenText(t.getView()).trim();
	}

	/** The shown row of the list that contains the text. */
	static View row(ListView list, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (screenText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text + " in " + screenText(list));
	}

	/** Taps the shown row that contains the text. */
	static void tap(ListView list, String text) {
		View row = row(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Scrolls row {@code position} into view and taps it. */
	static void clickRow(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.performItemClick(v, position, lv.getItemIdAtPosition(position));
	}

	/** The text of each data row of a list with the pull header and the footer. */
	static List<String> rows(ListView lv) {
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add(screenText(a.getView(i, null, lv)).replace('\n', ' ').trim());
		}
		return rows;
	}

	static String rowTitle(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.question_listitem_title)).getText().toString();
	}

	/** The text of the list's load footer (its last row). */
	static String footer(ListView lv) {
		View f = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		return ((TextView) f.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** Waits until the list screens' load threads (TaskRecieveDoc$n, TaskDoneMonitorAct$n) have ended, then handles what they sent. */
	static void settle() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.bradeno.moa.daligov_v2.ui.Task")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list back to its top, then pulls it down and lets go (one refresh: a pull while refreshing is ignored). */
	static void pullDown(ListView lv) {
		for (int i = 0; i < 3 && lv.getFirstVisiblePosition() > 0; i++)
			drag(lv, 10, lv.getHeight() - 10);
		drag(lv, 10, lv.getHeight() - 10);
	}

	/** Drags the list up a screen, so that its end comes into view. */
	static void dragUp(ListView lv) {
		drag(lv, lv.getHeight() - 10, 10);
	}

	/** A finger drag on the view from {@code fromY} to {@code toY}, resting there before lifting (no fling). */
	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** Taps a date field and sets the date in the picker that opens (month 1-12); the field's text then. */
	static String pickDate(View field, int year, int month, int day) {
		field.requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) field).getText().toString();
	}

	/** GETs a page with the cookie the WebView's cookie store holds for it. */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The texts of the shown TextViews (buttons and check boxes included), one a line. */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
