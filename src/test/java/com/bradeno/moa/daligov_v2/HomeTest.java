/*
 * Robolectric tests of the home screen against the shared test server. The expected to-do counts
 * are computed straight from the server's OfficeData, under the same lock the tests take when they
 * change it. `home()` logs in and waits until the badge matches that total. `next()` turns the
 * intent that a click started into a short "class module title" string, and `menu()` uses it to
 * pair each menu row with the screen it opens. The last test adds steps on the server and checks
 * that counts over 99 read "99+" in the menu, and on the badge only after the screen is resumed.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradeno.moa.daligov_v2.ui.Home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import officeserver.OfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	/** Home as zhangwei, once its to-do badge shows the server's total. */
	private Activity home() throws AppException {
		login();
		Activity home = startHome();
		// The expected total is fixed before waiting, because the badge is filled in
		// asynchronously and `waitFor` polls until the text matches it.
		String total = String.valueOf(open("zhangwei", null));
		waitFor(() -> total.equals(text(home, R.id.my_task_num)));
		return home;
	}

	/** The number of the user's open tasks on the server, of one catalog or (null) all. */
	private static int open(String account, String catalog) {
		OfficeData data = server.data();
		// Locking the data keeps the count consistent with edits made elsewhere under the same
		// lock, such as the 100 steps added in the last test.
		synchronized (data) {
			int n = 0;
			for (OfficeData.Step s : data.openSteps(data.userByAccount(account))) {
				// A null catalog counts every open step. A catalog such as "10" counts only the
				// steps whose `catalog()` equals it.
				if (catalog == null || s.catalog().equals(catalog)) n++;
			}
			return n;
		}
	}

	/** "Class module [title]" of the screen that {@code from} asked for. */
	private static String next(Activity from) {
		// `getNextStartedActivity` removes the intent it returns, so each click must be followed
		// by exactly one `next` call or later calls pair with the wrong click.
		Intent i = shadowOf(from).getNextStartedActivity();
		// `substring(4)` drops a four-character package prefix, so ".ui.MenuActivity" becomes
		// "MenuActivity". A missing module reads as 0, and a missing title is removed via " null",
		// so the About screen reads "AboutAct 0".
		return (i.getComponent().getShortClassName().substring(4) + " " + i.getIntExtra("module", 0) + " "
				+ i.getStringExtra("title")).replace(" null", "");
	}

	/** Opens a module's menu from Home: each row "title [badge] → screen it opens". */
	private static List<String> menu(Activity home, int icon, String title) {
		home.findViewById(icon).performClick();
		Activity menu = follow(home);
		assertEquals(title, text(menu, R.id.main_head_title));
		ListView list = menu.findViewById(R.id.list_info_category);
		// Menu rows arrive asynchronously, so the loop must not start until the list has children.
		waitFor(() -> list.getChildCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			list.performItemClick(list.getChildAt(i), i, 0);
			// Newlines in the row text become spaces so that a title and its badge form one
			// string, which is then joined with the screen that this row's click started.
			rows.add(screenText(list.getChildAt(i)).replace('\n', ' ') + "→ " + next(menu));
		}
		return rows;
	}

	@Test
	public void homeShowsTitleAndTodoTotalAndOpensEachModule() throws Exception {
		Activity home = home();
		// The decor view's text must begin with the app title as its own first line.
		assertTrue(screenText(home.getWindow().getDecorView()).startsWith("移动办公系统\n"));
		List<String> opened = new ArrayList<String>();
		// Each icon click is followed by `next`, so the list holds one entry per icon, in icon
		// order, with module numbers 1 to 8.
		for (int icon : new int[] { R.id.wddb, R.id.wjcx, R.id.hycx, R.id.zzxx, R.id.tzgg, R.id.zsj, R.id.yjxx,
				R.id.txl }) {
			home.findViewById(icon).performClick();
			opened.add(next(home));
		}
		assertEquals(Arrays.asList("MenuActivity 1 我的待办", "MenuActivity 2 文件查询", "MenuActivity 3 会议查询",
				"MessageAct 4 公众信息", "MessageAct 5 通知公告", "MessageAct 6 专送件", "MenuActivity 7 应急信息",
				"ContactAct 8 通讯录"), opened);
	}

	@Test
	public void morePopupOptionsMenuAndBack() throws Exception {
		Activity home = home();
		PopupWindow pop = morePopup(home);
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.l_switch).performClick();
		assertEquals("SwitchBackAct 0", next(home));
		pop.getContentView().findViewById(R.id.l_about).performClick();
		assertEquals("AboutAct 0", next(home));
		pop.getContentView().findViewById(R.id.l_update).performClick();
		// The update check reports through a toast that may come later, so the test waits for the
		// text rather than reading it once.
		waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		pop.getContentView().findViewById(R.id.l_exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_menu_surelogout), shadowOf(exit).getTitle());
		// The exit dialog is dismissed so that the back-key check below can prove that a new
		// dialog was shown.
		exit.dismiss();

		// Options-menu items 1 and 2 lead to the same screens as the popup's About and Switch
		// entries, in the opposite order.
		assertTrue(shadowOf(home).clickMenuItem(1));
		assertEquals("AboutAct 0", next(home));
		assertTrue(shadowOf(home).clickMenuItem(2));
		assertEquals("SwitchBackAct 0", next(home));

		// `onKeyDown` must return true for Back, meaning Home consumes the key and asks to confirm
		// logout instead of closing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(back != exit && back.isShowing());
		assertEquals(app.getString(R.string.app_menu_surelogout), shadowOf(back).getTitle());
	}

	@Test
	public void menusShowServerCountsAndRowsOpenTheirScreens() throws Exception {
		Activity home = home();
		List<String> todo = new ArrayList<String>();
		for (String row : new String[] { "发文待办 10", "收文待办 11", "会议待办 13", "督办待办 12", "文稿待办 22",
				"会议通知待办 14", "传阅待办 135" }) {
			// Each entry is "label catalog". The catalog is both the key for the server count and
			// the module number the row passes on.
			String[] r = row.split(" ");
			int n = open("zhangwei", r[1]);
			// A badge appears only when the count is above zero. With 3 open steps the row is
			// "发文待办 3 → TaskRecieveDoc 10 发文待办"; with none it is "发文待办 → TaskRecieveDoc 10 发文待办".
			todo.add(r[0] + (n > 0 ? " " + n : "") + " → TaskRecieveDoc " + r[1] + " " + r[0]);
		}
		todo.add("已办监控 → TaskDoneMonitorAct 15 已办监控");
		assertEquals(todo, menu(home, R.id.wddb, "我的待办"));
		assertEquals(Arrays.asList("发文查询 → DocumentQuery 22 发文查询", "收文查询 → DocumentQuery 21 收文查询",
				"文稿查询 → DocumentQuery 24 文稿查询", "督办查询 → DocumentQuery 23 督办查询",
				"审核查询 → DocumentQuery 25 审核查询"),
				menu(home, R.id.wjcx, "文件查询"));
		assertEquals(Arrays.asList("会议查询 → DocumentQuery 31 会议查询",
				"会议通知查询 → MeetingNoticeQuery 32 会议通知查询"),
				menu(home, R.id.hycx, "会议查询"));
		assertEquals(Arrays.asList("应急处置 → TaskRecieveDoc 23 应急处置", "应急待办 → TaskRecieveDoc 24 应急待办",
				"应急上报查询 → EmergencyAct 71 应急上报查询", "应急接收查询 → EmergencyAct 72 应急接收查询"),
				menu(home, R.id.yjxx, "应急信息"));
	}

	@Test
	public void moreThan99TasksShow99PlusInTheMenuAndOnResume() throws Exception {
		login("lina");
		// A controller is used instead of `startHome()` so the test can pause and resume the same
		// Home later.
		ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
		String before = String.valueOf(open("lina", null));
		waitFor(() -> before.equals(text(c.get(), R.id.my_task_num)));
		OfficeData data = server.data();
		synchronized (data) {
			OfficeData.Step send = null;
			for (OfficeData.Step s : data.openSteps(data.userByAccount("zhangwei"))) {
				// The last catalog-10 step of the first account serves as the template for the
				// copies.
				if (s.catalog().equals("10")) send = s;
			}
			// One hundred copies assigned to the second account push its catalog-10 count above
			// 99, whatever it was before.
			for (int i = 0; i < 100; i++) {
				data.addStep(send.workflow, send.tache, data.userByAccount("lina"), send.from, "0");
			}
		}
		assertTrue(menu(c.get(), R.id.wddb, "我的待办").get(0).startsWith("发文待办 99+ → "));
		// The badge still shows the earlier total, so the badge is not refreshed by opening the
		// menu.
		assertEquals(before, text(c.get(), R.id.my_task_num));
		// Pausing and resuming makes Home reload the total, which must then read "99+".
		c.pause().resume();
		waitFor(() -> "99+".equals(text(c.get(), R.id.my_task_num)));
	}
}
