/*
 * Robolectric tests of the query screens for received documents, sent documents, audits, meetings,
 * meeting notices and emergencies against the shared test server. The lists load in pages and are
 * filtered through a query panel with title, dates and a type spinner. Clear resets the fields,
 * the spinner and the list. Tapping a row starts `QuestionDetailReceive` read-only, or a notice or
 * emergency detail for those lists. The pull-to-refresh test adds a document to the server's data
 * under its lock and removes it in a finally block, so the other tests see the data unchanged.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import officeserver.OfficeData;

@RunWith(RobolectricTestRunner.class)
public class QueryTest extends AppTestBase {

	@Test
	public void receiveQueryPagesFiltersAndOpensReadOnlyDetail() throws Exception {
		login();
		Activity q = fromMenu(2, "文件查询", "收文查询");
		ListView lv = q.findViewById(R.id.document);
		waitFor(() -> footer(lv).equals("更多"));
		assertEquals("收文查询", text(q, R.id.main_head_title));
		// A row joins the title, file number, issuing office and date with spaces.
		assertEquals("关于做好“五一”期间值班工作的通知 市府办通〔2013〕31号 市人民政府办公室 2013-04-29", rows(lv).get(0));

		// 滚到底部加载下一页
		dragUp(lv);
		waitFor(() -> footer(lv).equals("已加载全部"));
		// The second page adds one row, making six, and the footer reports that everything is
		// loaded.
		assertEquals(6, rows(lv).size());
		assertTrue(rows(lv).get(5).startsWith("关于2012年度工作考核结果的通报"));

		// 查询条件：标题与日期
		q.findViewById(R.id.main_head_query).performClick();
		View panel = q.findViewById(R.id.doc_lib_query);
		((EditText) q.findViewById(R.id.edt_doc_lib_title)).setText("通知");
		// The start field shows the date as picked, without zero padding.
		assertEquals("2013-4-1", pickDate(q.findViewById(R.id.doc_receive_date_begin), 2013, 4, 1));
		pickDate(q.findViewById(R.id.doc_receive_date_end), 2013, 4, 27);
		q.findViewById(R.id.btn_query_doc).performClick();
		// The panel hides as soon as the query is sent, before the results arrive.
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> rows(lv).size() == 2);
		assertTrue(rows(lv).get(0).startsWith("关于召开全市信息化工作会议的通知"));
		assertTrue(rows(lv).get(1).startsWith("关于开展安全生产大检查的通知"));

		// 类型"发文"：收文中没有符合的
		q.findViewById(R.id.main_head_query).performClick();
		Spinner type = q.findViewById(R.id.spn_doc_lib_type);
		// With the type spinner at position 2 no received document matches, so the list is empty
		// and the footer reads "暂无数据".
		type.setSelection(2);
		q.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).isEmpty());
		assertEquals("暂无数据", footer(lv));

		// 清除条件：回到全部
		q.findViewById(R.id.main_head_query).performClick();
		q.findViewById(R.id.btn_clear).performClick();
		// Clear reloads the first page of five rows and returns the spinner to "全部".
		waitFor(() -> rows(lv).size() == 5);
		assertEquals("全部", type.getSelectedItem().toString());

		// 点击一行：只读的审批详情
		tap(lv, "关于召开全市信息化工作会议的通知");
		Intent detail = shadowOf(q).getNextStartedActivity();
		assertEquals(QuestionDetailReceive.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("isReadOnly", false));
		assertEquals("关于召开全市信息化工作会议的通知", detail.getStringExtra("fileTitle"));
		assertEquals("1005", detail.getStringExtra("fdCFileno"));
		// The workflow id fills both `fdCWorkflowid` and `fdFileid`, and `sysId` is the same id
		// with an "S" in front.
		assertEquals("3005", detail.getStringExtra("fdCWorkflowid"));
		assertEquals("3005", detail.getStringExtra("fdFileid"));
		assertEquals("S3005", detail.getStringExtra("sysId"));
		// The redirect URL carries the workflow id twice: once as the page id and once as
		// `iWorkflowId`.
		assertEquals(server.url() + "page?kind=workflow&id=3005&iWorkflowId=3005", detail.getStringExtra("redirectUrl"));
	}

	@Test
	public void pullToRefreshShowsNewDataToast() throws Exception {
		login();
		Activity q = fromMenu(2, "文件查询", "发文查询");
		ListView lv = q.findViewById(R.id.document);
		waitFor(() -> footer(lv).equals("已加载全部"));
		// The sent-document query fits on one page of three rows.
		assertEquals(3, rows(lv).size());
		// 文号为"null"时不显示
		assertEquals("关于申请2013年度信息化建设经费的请示 信息科 2013-05-01", rows(lv).get(0));

		OfficeData.Doc doc = new OfficeData.Doc();
		// Catalog "22" is the one the sent-document query covers, so the new document appears in
		// this list.
		doc.catalog = "22";
		doc.fileNo = "1199";
		doc.title = "关于做好夏季防暑降温工作的通知";
		doc.flowType = "2";
		// Its date is later than every existing row, so it comes first after the refresh.
		doc.date = "2013-05-03";
		// The data is locked so the edit does not overlap the server reading the list.
		synchronized (server.data()) {
			server.data().docs.add(doc);
		}
		try {
			pullDown(lv);
			waitFor(() -> rows(lv).size() == 4);
			// The refresh reports how many rows are new: exactly the one added.
			assertEquals("新加载1条数据", toastText());
			assertTrue(rows(lv).get(0).startsWith("关于做好夏季防暑降温工作的通知"));
			assertTrue(text(q, R.id.head_lastUpdatedTextView).startsWith("最后更新："));

			pullDown(lv);
			// A second refresh with nothing added gives the "no new data" toast and leaves four
			// rows.
			waitFor(() -> "没有新数据".equals(toastText()));
			assertEquals(4, rows(lv).size());
		} finally {
			synchronized (server.data()) {
				// Removing the document in finally keeps the shared data unchanged for later
				// tests, even when an assertion above fails.
				server.data().docs.remove(doc);
			}
		}
	}

	@Test
	public void auditAndMeetingQueriesOpenReadOnlyDetails() throws Exception {
		login();
		Activity audit = fromMenu(2, "文件查询", "审核查询");
		ListView lv = audit.findViewById(R.id.document);
		waitFor(() -> rows(lv).size() == 2);
		assertEquals("审核查询", text(audit, R.id.main_head_title));
		tap(lv, "2013年上半年工作总结（送审稿）");
		Intent detail = shadowOf(audit).getNextStartedActivity();
		assertTrue(detail.getBooleanExtra("isReadOnly", false));
		// The audit detail is read-only and carries the file number of the tapped row.
		assertEquals("1401", detail.getStringExtra("fdCFileno"));

		Activity meeting = fromMenu(3, "会议查询", "会议查询");
		ListView ml = meeting.findViewById(R.id.document);
		waitFor(() -> rows(ml).size() == 2);
		assertEquals("会议查询", text(meeting, R.id.main_head_title));
		tap(ml, "2013年第一季度工作例会纪要");
		detail = shadowOf(meeting).getNextStartedActivity();
		assertEquals("3101", detail.getStringExtra("fdCFileno"));
	}

	@Test
	public void meetingNoticesFilterAndOpenTabsWithCookie() throws Exception {
		login();
		Activity q = fromMenu(3, "会议查询", "会议通知查询");
		ListView lv = q.findViewById(R.id.meeting_notice);
		waitFor(() -> rows(lv).size() == 5);
		assertEquals("会议通知", text(q, R.id.main_head_title));
		assertEquals("全市安全生产工作会议 2013-05-09 未读", rows(lv).get(0));
		dragUp(lv);
		// The second page adds one notice, making six.
		waitFor(() -> rows(lv).size() == 6);
		assertTrue(rows(lv).get(5).startsWith("办公用品采购评审会"));

		q.findViewById(R.id.main_head_query).performClick();
		((EditText) q.findViewById(R.id.edt_doc_lib_title)).setText("例会");
		// Only the start date is set, so the title "例会" and "on or after" that date leave one
		// notice.
		pickDate(q.findViewById(R.id.doc_receive_date_begin), 2013, 5, 1);
		q.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("第二季度工作例会 2013-05-06 未读", rows(lv).get(0));

		tap(lv, "第二季度工作例会");
		Activity d = follow(q);
		WebView info = d.findViewById(R.id.info_webview);
		assertTrue(fetch(shadowOf(info).getLastLoadedUrl()).contains("三楼会议室"));

		WebView content = d.findViewById(R.id.content_webview);
		// The content view stays unloaded until its tab button is pressed.
		assertEquals(null, shadowOf(content).getLastLoadedUrl());
		Button contentBtn = d.findViewById(R.id.frame_btn_meeting_notice_content);
		contentBtn.performClick();
		assertTrue(fetch(shadowOf(content).getLastLoadedUrl()).contains("部署二季度任务"));
		assertEquals("会议内容", text(d, R.id.meeting_notice_detail_head_title));
		// The content tab disables its own button while it is showing.
		assertFalse(contentBtn.isEnabled());

		WebView ref = d.findViewById(R.id.reference_webview);
		d.findViewById(R.id.frame_btn_meeting_notice_reference).performClick();
		assertTrue(fetch(shadowOf(ref).getLastLoadedUrl()).contains("反馈参会人员名单"));
		// Switching to the reference tab hides the content view.
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void emergenciesFilterByTypeAndOpenInMessageDetail() throws Exception {
		login();
		Activity q = fromMenu(7, "应急信息", "应急接收查询");
		assertEquals("应急接收查询", text(q, R.id.main_head_title));
		ListView lv = q.findViewById(R.id.emergency);
		waitFor(() -> footer(lv).equals("更多"));
		assertEquals("暴雨预警 自然灾害 办公室 2013-05-02 2013-05-02", rows(lv).get(0));
		dragUp(lv);
		waitFor(() -> rows(lv).size() == 6);
		assertTrue(rows(lv).get(5).startsWith("学校食物中毒疑似病例报告 公共卫生事件"));

		// 类型(自然灾害)与截止日期，再加标题
		q.findViewById(R.id.main_head_query).performClick();
		((Spinner) q.findViewById(R.id.spn_doc_lib_type)).setSelection(0);
		pickDate(q.findViewById(R.id.doc_receive_date_end), 2013, 4, 30);
		q.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).size() == 2);
		assertTrue(rows(lv).get(1).startsWith("山体滑坡地质灾害预警"));
		q.findViewById(R.id.main_head_query).performClick();
		((EditText) q.findViewById(R.id.edt_doc_lib_title)).setText("火险");
		q.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).size() == 1);
		assertTrue(rows(lv).get(0).startsWith("北郊森林火险 自然灾害"));

		tap(lv, "北郊森林火险");
		Activity d = follow(q);
		// An emergency opens in the message detail screen, with the emergency page for its id.
		assertEquals("应急信息", text(d, R.id.question_detail_receive_head_title));
		WebView web = d.findViewById(R.id.msg_detail_webview);
		assertEquals(server.url() + "page?kind=emergency&id=804", shadowOf(web).getLastLoadedUrl());

		// 清除：条件框一并清空，下次查询不再带上旧条件
		q.findViewById(R.id.main_head_query).performClick();
		q.findViewById(R.id.btn_clear).performClick();
		q.findViewById(R.id.main_head_query).performClick();
		// The two fields join to an empty string only if Clear emptied both.
		assertEquals("", text(q, R.id.edt_doc_lib_title) + text(q, R.id.doc_receive_date_end));

		// 上报查询：lina 没有上报过应急信息
		login("lina");
		Activity s = fromMenu(7, "应急信息", "应急上报查询");
		assertEquals("应急上报查询", text(s, R.id.main_head_title));
		ListView sent = s.findViewById(R.id.emergency);
		waitFor(() -> footer(sent).equals("暂无数据"));
	}
}
