/*
 * Robolectric tests of the done-monitoring screen, reached from the first module's menu.
 * `lv.getCount()` includes the footer row, so 7 means six tasks plus footer, and 8 means all
 * seven. The title and date filter narrows the list to two tasks and hides the query panel, and
 * clearing brings back the first page. A task's detail lists its steps, and each step opens the
 * approval screen read-only, with that step's tache id.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;
import com.bradeno.moa.daligov_v2.ui.TaskDoneMonitorDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Done-monitoring. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends AppTestBase {

	@Test
	public void monitorListPagesAndFiltersByTitleAndDates() throws Exception {
		login();
		Activity monitor = fromMenu(1, "我的待办", "已办监控");	// module 15
		ListView lv = monitor.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		assertEquals("更多", footer(lv));
		assertEquals("已办监控", text(monitor, R.id.main_head_title));
		// The first page shows six tasks plus the "更多" footer.
		assertEquals(7, lv.getCount());
		dragUp(lv);
		settle();
		assertEquals("已加载全部", footer(lv));
		// After dragging up, all seven tasks are shown and the footer reads "已加载全部".
		assertEquals(8, lv.getCount());

		monitor.findViewById(R.id.main_head_query).performClick();
		View panel = monitor.findViewById(R.id.doc_lib_query);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((EditText) monitor.findViewById(R.id.edt_doc_lib_title)).setText("工作");
		// `pickDate` returns the text the field shows: months and days are not zero-padded, so the
		// year, month and day given appear as "2013-3-6".
		assertEquals("2013-3-6", pickDate(monitor.findViewById(R.id.doc_receive_date_begin), 2013, 3, 6));
		assertEquals("2013-4-27", pickDate(monitor.findViewById(R.id.doc_receive_date_end), 2013, 4, 27));
		monitor.findViewById(R.id.btn_query_monitor).performClick();
		settle();
		assertEquals(3, lv.getCount());
		assertEquals("关于召开全市信息化工作会议的通知", rowTitle(lv, 1));
		// Running the query hides the panel again.
		assertEquals(View.GONE, panel.getVisibility());

		monitor.findViewById(R.id.main_head_query).performClick();
		monitor.findViewById(R.id.btn_clear).performClick();
		// Clear drops every condition and reloads from the first page, so the count is back to 7
		// with "更多".
		settle();
		assertEquals("更多", footer(lv));
		assertEquals(7, lv.getCount());
	}

	@Test
	public void everyStepOfAMonitoredTaskOpensReadOnly() throws Exception {
		login();
		Activity monitor = fromMenu(1, "我的待办", "已办监控");
		ListView lv = monitor.findViewById(R.id.frame_listview_task_recieve_doc);
		settle();
		clickRow(lv, 1);
		Activity detail = follow(monitor);
		assertEquals(TaskDoneMonitorDetailAct.class, detail.getClass());
		// The detail URL carries the workflow id of the task in the clicked row.
		assertEquals(server.url() + "monitorDetail?fdCWorkflowid=3009", detail.getIntent().getStringExtra("detailUrl"));

		ListView steps = detail.findViewById(R.id.listview_task_done_detail);
		waitFor(() -> footer(steps).equals("已加载全部"));
		assertEquals(4, steps.getCount());	// three steps and the footer
		String[] taches = { "130", "131", "132" };
		for (int i = 0; i < taches.length; i++) {
			clickRow(steps, i);
			Intent step = shadowOf(detail).getNextStartedActivity();
			assertEquals(QuestionDetailReceive.class.getName(), step.getComponent().getClassName());
			assertTrue(step.getBooleanExtra("isReadOnly", false));
			assertEquals("关于做好“五一”期间值班工作的通知", step.getStringExtra("fileTitle"));
			assertEquals(taches[i], step.getStringExtra("fdFtTacheid"));
			assertEquals("3009", step.getStringExtra("fdFileid"));
			assertEquals("1009", step.getStringExtra("fdCFileno"));
			// The `&` on both sides stops a tache id from matching the start of a longer one:
			// "130" would otherwise match "&iTacheId=1301".
			assertTrue(step.getStringExtra("redirectUrl").contains("&iTacheId=" + taches[i] + "&"));
		}
	}
}
