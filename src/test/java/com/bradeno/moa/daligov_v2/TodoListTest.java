/*
 * Drives the to-do lists opened from the menu. Covers loading more pages through the footer,
 * pull-to-refresh reporting how many new items arrived, opening a task's approval screen, and
 * tasks that are closed or may only be handled on a PC. The pull header is row 0 and the footer is
 * the last row, so task n sits at row n. Tests that add or close server steps take the lock on the
 * data while doing so.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;

import officeserver.OfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The to-do lists and opening a task. */
@RunWith(RobolectricTestRunner.class)
public class TodoListTest extends AppTestBase {

	@Test
	public void receiveListPagesLoadsMoreAndCountsNewDataOnPull() throws Exception {
		login();
		Activity list = fromMenu(1, "我的待办", "收文待办");	// module 11
		ListView lv = list.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("更多", footer(lv));
		assertEquals("我的收文待办", text(list, R.id.main_head_title));
		assertEquals(7, lv.getCount());	// pull header, 5 tasks, footer
		assertEquals("关于报送一季度统计数据的函", rowTitle(lv, 1));

		dragUp(lv);	// the footer comes into view
		settle();
		assertEquals("已加载全部", footer(lv));
		// Header, seven tasks and footer. The footer now reports that every task is loaded.
		assertEquals(9, lv.getCount());
		assertEquals("关于加强公文处理工作的通知", rowTitle(lv, 7));

		OfficeData data = server.data();
		OfficeData.Step sent;
		synchronized (data) {
			// Adds an open step in workflow 3009 for user u1, sent by u3. addStep numbers it one
			// past the highest step number and stamps it as received now, so it is the newest
			// step.
			sent = data.addStep(data.workflow("3009"), "131", data.user("u1"), data.user("u3"), "0");
		}
		try {
			pullDown(lv);
			settle();
			assertEquals("新加载1条数据", toastText());
			// A refresh shows only the first page again, five tasks, so the rows loaded earlier by
			// paging are gone.
			assertEquals(7, lv.getCount());
			// The new step's workflow title is now the first task row.
			assertEquals("关于做好“五一”期间值班工作的通知", rowTitle(lv, 1));
			assertTrue(text(list, R.id.head_lastUpdatedTextView).startsWith("最后更新："));

			pullDown(lv);
			settle();
			// A second pull with no change reports that there is no new data.
			assertEquals("没有新数据", toastText());
		} finally {
			synchronized (data) {
				// Removes the added step so later tests see the steps as loaded from the file.
				sent.workflow.steps.remove(sent);
			}
		}
	}

	@Test
	public void taskOpensApprovalScreenUnlessOnlyOnPc() throws Exception {
		login();
		Activity list = fromMenu(1, "我的待办", "收文待办");
		ListView lv = list.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("更多", footer(lv));

		clickRow(lv, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		// The extras carry the task's file number, workflow, step ids and page address to the
		// approval screen.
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
		Activity list = fromMenu(7, "应急信息", "应急处置");	// module 23
		ListView lv = list.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("已加载全部", footer(lv));
		assertEquals("北郊森林火险处置", rowTitle(lv, 1));

		OfficeData data = server.data();
		synchronized (data) {
			data.step("5603").close("已办", "已处置");	// handled on another device
		}
		// The list still shows the closed step. Clicking it gives a toast and opens nothing.
		clickRow(lv, 1);
		assertEquals("当前环节已经在其他设备上完成！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		settle();
		assertEquals("暂无数据", footer(lv));
		// After the reload only the header and the footer remain, and the footer says there is no
		// data.
		assertEquals(2, lv.getCount());
	}
}
