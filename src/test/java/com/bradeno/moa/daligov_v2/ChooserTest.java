/*
 * Tests the people chooser, TreeListActivity, reached from the approval screen's send button and
 * from DemoTreeActivity's button. Each test waits for the tree's background load, taps department
 * and user rows, and reads the result the chooser sets when confirmed. The last test clears the
 * server's sessions first, so the tree load fails.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradeno.moa.daligov_v2.tree.DemoTreeActivity;
import com.bradeno.moa.daligov_v2.tree.TreeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The people chooser. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest extends AppTestBase {

	@Test
	public void chooserOpensDepartmentsAndHandsBackOneTickedUser() throws Exception {
		login();
		Activity qdr = openTask("11", "3004");
		click(qdr, R.id.frame_btn_question_receive_zhuansong);
		((Spinner) qdr.findViewById(R.id.spinner_next_tache)).setSelection(2);
		click(qdr, R.id.btn_choose_user);
		// The chooser is built by hand, keeping its controller so the test can drive the lifecycle
		// later.
		ActivityController<TreeListActivity> shown = Robolectric.buildActivity(TreeListActivity.class,
				shadowOf(qdr).getNextStartedActivity()).setup();
		Activity tree = shown.get();
		ListView list = tree.findViewById(R.id.code_list);
		waitFor(() -> list.getAdapter() != null);
		// screenText lists the root and then each department, one a line.
		assertEquals("示例机构\n办公室\n信息科\n财务科\n局领导\n", screenText(list));
		// away and back again: the loaded tree can still be confirmed
		shown.pause().stop().restart().start().resume();
		assertTrue(tree.findViewById(R.id.main_head_sure).isClickable());
		click(tree, R.id.main_head_sure);
		assertEquals("没有选中任何项，请选择一个用户！", ShadowToast.getTextOfLatestToast());
		tap(list, "办公室");
		waitFor(() -> screenText(list).contains("王芳"));
		tap(list, "李娜");
		tap(list, "王芳");
		click(tree, R.id.main_head_sure);
		// With two users ticked, confirming only shows this toast. Tapping 王芳 again unticks her,
		// leaving 李娜 (u2).
		assertEquals("只能选择一个续办用户，请重新选择！", ShadowToast.getTextOfLatestToast());
		tap(list, "王芳");
		click(tree, R.id.main_head_sure);
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		Intent back = shadowOf(tree).getResultIntent();
		assertEquals("u2 李娜", back.getStringExtra("userIds") + " " + back.getStringExtra("userNames"));
	}

	@Test
	public void treeFromDemoReturnsTheTickedUsers() throws Exception {
		login();
		Activity demo = Robolectric.buildActivity(DemoTreeActivity.class).setup().get();
		click(demo, R.id.button1);
		Activity tree = follow(demo);
		ListView list = tree.findViewById(R.id.code_list);
		// This tree opens on the root alone, so the root and then the department are expanded
		// before any user shows.
		waitFor(() -> screenText(list).contains("示例机构"));
		tap(list, "示例机构");
		waitFor(() -> screenText(list).contains("办公室"));
		tap(list, "办公室");
		waitFor(() -> screenText(list).contains("王芳"));
		assertEquals(View.INVISIBLE, tree.findViewById(R.id.tree_head_progress).getVisibility());
		// Users are ticked through the checkbox in the row rather than by tapping the row.
		row(list, "张伟").findViewById(R.id.chbSelect).performClick();
		row(list, "王芳").findViewById(R.id.chbSelect).performClick();
		GridView bar = (GridView) ((ViewGroup) tree.findViewById(R.id.toolBar)).getChildAt(0);
		// The looper is idled so the grid lays out its cells before screenText and
		// performItemClick read them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确  定\n返  回\n", screenText(bar));
		// Cell 0 is 确定. The ticked ids come back comma-joined, and the chooser finishes.
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		assertEquals("u1,u3", shadowOf(tree).getResultIntent().getStringExtra("userIds"));
		assertTrue(tree.isFinishing());
	}

	@Test
	public void treeReportsAFailedLoad() throws Exception {
		login();
		synchronized (server.data()) {
			// With its sessions cleared, the server no longer knows the login cookie and answers
			// 403. That status ends up in the toast, and the progress indicator is hidden.
			server.sessions.clear();
		}
		Activity demo = Robolectric.buildActivity(DemoTreeActivity.class).setup().get();
		click(demo, R.id.button1);
		Activity tree = follow(demo);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("服务器响应异常，状态码：403", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, tree.findViewById(R.id.tree_head_progress).getVisibility());
	}
}
