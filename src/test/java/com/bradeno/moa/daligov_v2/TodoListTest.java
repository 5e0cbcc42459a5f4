package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.ui.MenuActivity;
import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;

import officeserver.OfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2 of issue 4: the to-do lists and opening a task. */
@RunWith(RobolectricTestRunner.class)
public class TodoListTest extends AppTestBase {

	@Test
	public void receiveListPagesLoadsMoreAndCountsNewDataOnPull() throws Exception {
		login();
		Activity list = openMenuRow(1, "我的待办", 1);	// 收文待办, module 11
		ListView lv = list.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("更多", footer(lv));
		assertEquals("我的收文待办", ((TextView) list.findViewById(R.id.main_head_title)).getText().toString());
		assertEquals(7, lv.getCount());	// pull header, 5 tasks, footer
		assertEquals("关于报送一季度统计数据的函", rowTitle(lv, 1));

		dragUp(lv);	// the footer comes into view
		settle();
		assertEquals("已加载全部", footer(lv));
		assertEquals(9, lv.getCount());
		assertEquals("关于加强公文处理工作的通知", rowTitle(lv, 7));

		OfficeData data = server.data();
		OfficeData.Step sent;
		synchronized (data) {
			sent = data.addStep(data.workflow("3009"), "131", data.user("u1"), data.user("u3"), "0");
		}
		try {
			pullDown(lv);
			settle();
			assertEquals("新加载1条数据\n", screenText(ShadowToast.getLatestToast().getView()));
			assertEquals(7, lv.getCount());
			assertEquals("关于做好“五一”期间值班工作的通知", rowTitle(lv, 1));
			View head = lv.getAdapter().getView(0, null, lv);
			assertTrue(((TextView) head.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().startsWith("最后更新："));

			pullDown(lv);
			settle();
			assertEquals("没有新数据\n", screenText(ShadowToast.getLatestToast().getView()));
		} finally {
			synchronized (data) {
				sent.workflow.steps.remove(sent);
			}
		}
	}

	@Test
	public void taskOpensApprovalScreenUnlessOnlyOnPc() throws Exception {
		login();
		Activity list = openMenuRow(1, "我的待办", 1);
		ListView lv = list.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("更多", footer(lv));

		clickRow(lv, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(QuestionDetailReceive.class.getName(), detail.getComponent().getClassName());
		assertEquals("关于报送一季度统计数据的函", detail.getStringExtra("fileTitle"));
		assertEquals("1002", detail.getStringExtra("fdCFileno"));
		assertEquals("3002", detail.getStringExtra("fdCWorkflowid"));
		assertEquals("130", detail.getStringExtra("fdFtTacheid"));
		assertEquals("S3002", detail.getStringExtra("sysId"));
		assertEquals("0", detail.getStringExtra("fdFtRuntacheid"));
		assertEquals(server.url() + "page?kind=workflow&id=3002&iWorkflowId=3002&iTacheId=130"
				+ "&forwardTo=receive&uploadFileType=doc", detail.getStringExtra("redirectUrl"));
		assertFalse(detail.getBooleanExtra("isReadOnly", false));

		dragUp(lv);
		settle();
		assertEquals("已加载全部", footer(lv));
		clickRow(lv, 7);	// step 5013, disable=true
		assertEquals("请在电脑上完成该环节!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void taskDoneElsewhereIsDroppedAndEmptyListSaysSo() throws Exception {
		login();
		Activity list = openMenuRow(7, "应急信息", 0);	// 应急处置, module 23
		ListView lv = list.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("已加载全部", footer(lv));
		assertEquals("北郊森林火险处置", rowTitle(lv, 1));

		OfficeData data = server.data();
		synchronized (data) {
			data.step("5603").close("已办", "已处置");	// handled on another device
		}
		clickRow(lv, 1);
		assertEquals("当前环节已经在其他设备上完成！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		settle();
		assertEquals("暂无数据", footer(lv));
		assertEquals(2, lv.getCount());
	}

	/** Waits until the list screens' load threads (TaskRecieveDoc$n, TaskDoneMonitorAct$n) have ended, then handles what they sent. */
	static void settle() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.bradeno.moa.daligov_v2.ui.Task")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens module sub-menu {@code module} as Home does and taps its row {@code row}. */
	static Activity openMenuRow(int module, String title, int row) {
		Activity menu = start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
				.putExtra("module", module).putExtra("title", title));
		ListView lv = menu.findViewById(R.id.list_info_category);
		waitFor(() -> lv.getAdapter() != null);
		clickRow(lv, row);
		return follow(menu);
	}

	/** Scrolls row {@code position} into view and taps it. */
	static void clickRow(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.performItemClick(v, position, lv.getItemIdAtPosition(position));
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

	/** A finger drag on the list from {@code fromY} to {@code toY}, resting there before lifting (no fling). */
	static void drag(ListView lv, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 5, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, toY, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
