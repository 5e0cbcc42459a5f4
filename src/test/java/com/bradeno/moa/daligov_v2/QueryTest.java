package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.ui.MenuActivity;
import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import officeserver.OfficeData;

@RunWith(RobolectricTestRunner.class)
public class QueryTest extends AppTestBase {

	@Test
	public void receiveQueryPagesFiltersAndOpensReadOnlyDetail() throws Exception {
		login();
		Activity q = fromMenu(2, "文件查询", "收文查询");
		ListView lv = q.findViewById(R.id.document);
		waitFor(() -> footer(q).equals("更多"));
		assertEquals("收文查询", text(q, R.id.main_head_title));
		assertEquals("关于做好“五一”期间值班工作的通知 市府办通〔2013〕31号 市人民政府办公室 2013-04-29", rows(lv).get(0));

		// 滚到底部加载下一页
		drag(lv, lv.getHeight() - 10, 10);
		waitFor(() -> footer(q).equals("已加载全部"));
		assertEquals(6, rows(lv).size());
		assertTrue(rows(lv).get(5).startsWith("关于2012年度工作考核结果的通报"));

		// 查询条件：标题与日期
		q.findViewById(R.id.main_head_query).performClick();
		View panel = q.findViewById(R.id.doc_lib_query);
		((EditText) q.findViewById(R.id.edt_doc_lib_title)).setText("通知");
		pickDate(q.findViewById(R.id.doc_receive_date_begin), 2013, 4, 1);
		pickDate(q.findViewById(R.id.doc_receive_date_end), 2013, 4, 27);
		assertEquals("2013-4-1", text(q, R.id.doc_receive_date_begin));
		q.findViewById(R.id.btn_query_doc).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> rows(lv).size() == 2);
		assertTrue(rows(lv).get(0).startsWith("关于召开全市信息化工作会议的通知"));
		assertTrue(rows(lv).get(1).startsWith("关于开展安全生产大检查的通知"));

		// 类型"发文"：收文中没有符合的
		q.findViewById(R.id.main_head_query).performClick();
		Spinner type = q.findViewById(R.id.spn_doc_lib_type);
		type.setSelection(2);
		q.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).isEmpty());
		assertEquals("暂无数据", footer(q));

		// 清除条件：回到全部
		q.findViewById(R.id.main_head_query).performClick();
		q.findViewById(R.id.btn_clear).performClick();
		waitFor(() -> rows(lv).size() == 5);
		assertEquals("全部", type.getSelectedItem().toString());

		// 点击一行：只读的审批详情
		tap(lv, "关于召开全市信息化工作会议的通知");
		Intent detail = shadowOf(q).getNextStartedActivity();
		assertEquals(QuestionDetailReceive.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("isReadOnly", false));
		assertEquals("关于召开全市信息化工作会议的通知", detail.getStringExtra("fileTitle"));
		assertEquals("1005", detail.getStringExtra("fdCFileno"));
		assertEquals("3005", detail.getStringExtra("fdCWorkflowid"));
		assertEquals("3005", detail.getStringExtra("fdFileid"));
		assertEquals("S3005", detail.getStringExtra("sysId"));
		assertEquals(server.url() + "page?kind=workflow&id=3005&iWorkflowId=3005", detail.getStringExtra("redirectUrl"));
	}

	@Test
	public void pullToRefreshShowsNewDataToast() throws Exception {
		login();
		Activity q = fromMenu(2, "文件查询", "发文查询");
		ListView lv = q.findViewById(R.id.document);
		waitFor(() -> footer(q).equals("已加载全部"));
		assertEquals(3, rows(lv).size());
		// 文号为"null"时不显示
		assertEquals("关于申请2013年度信息化建设经费的请示 信息科 2013-05-01", rows(lv).get(0));

		OfficeData.Doc doc = new OfficeData.Doc();
		doc.catalog = "22";
		doc.fileNo = "1199";
		doc.title = "关于做好夏季防暑降温工作的通知";
		doc.flowType = "2";
		doc.date = "2013-05-03";
		synchronized (server.data()) {
			server.data().docs.add(doc);
		}
		try {
			drag(lv, 10, lv.getHeight() - 10);
			waitFor(() -> rows(lv).size() == 4);
			assertEquals("新加载1条数据", toastText());
			assertTrue(rows(lv).get(0).startsWith("关于做好夏季防暑降温工作的通知"));
			assertTrue(text(q, R.id.head_lastUpdatedTextView).startsWith("最后更新："));

			drag(lv, 10, lv.getHeight() - 10);
			waitFor(() -> "没有新数据".equals(toastText()));
			assertEquals(4, rows(lv).size());
		} finally {
			synchronized (server.data()) {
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
		drag(lv, lv.getHeight() - 10, 10);
		waitFor(() -> rows(lv).size() == 6);
		assertTrue(rows(lv).get(5).startsWith("办公用品采购评审会"));

		q.findViewById(R.id.main_head_query).performClick();
		((EditText) q.findViewById(R.id.edt_doc_lib_title)).setText("例会");
		pickDate(q.findViewById(R.id.doc_receive_date_begin), 2013, 5, 1);
		q.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("第二季度工作例会 2013-05-06 未读", rows(lv).get(0));

		tap(lv, "第二季度工作例会");
		Activity d = follow(q);
		WebView info = d.findViewById(R.id.info_webview);
		assertTrue(fetch(shadowOf(info).getLastLoadedUrl()).contains("三楼会议室"));

		WebView content = d.findViewById(R.id.content_webview);
		assertEquals(null, shadowOf(content).getLastLoadedUrl());
		Button contentBtn = d.findViewById(R.id.frame_btn_meeting_notice_content);
		contentBtn.performClick();
		assertTrue(fetch(shadowOf(content).getLastLoadedUrl()).contains("部署二季度任务"));
		assertEquals("会议内容", text(d, R.id.meeting_notice_detail_head_title));
		assertFalse(contentBtn.isEnabled());

		WebView ref = d.findViewById(R.id.reference_webview);
		d.findViewById(R.id.frame_btn_meeting_notice_reference).performClick();
		assertTrue(fetch(shadowOf(ref).getLastLoadedUrl()).contains("反馈参会人员名单"));
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void emergenciesFilterByTypeAndOpenInMessageDetail() throws Exception {
		login();
		Activity q = fromMenu(7, "应急信息", "应急接收查询");
		ListView lv = q.findViewById(R.id.emergency);
		waitFor(() -> footer(q).equals("更多"));
		assertEquals("暴雨预警 自然灾害 办公室 2013-05-02 2013-05-02", rows(lv).get(0));
		drag(lv, lv.getHeight() - 10, 10);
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
		assertEquals("应急信息", text(d, R.id.question_detail_receive_head_title));
		WebView web = d.findViewById(R.id.msg_detail_webview);
		assertEquals(server.url() + "page?kind=emergency&id=804", shadowOf(web).getLastLoadedUrl());

		// 上报查询：lina 没有上报过应急信息
		app.loginVerify("lina", "123456");
		ApiClient.cleanCookie();
		Activity sent = fromMenu(7, "应急信息", "应急上报查询");
		waitFor(() -> footer(sent).equals("暂无数据"));
	}

	// ---- helpers, also used by MessageTest ----

	/** Opens the module's sub-menu as Home does, taps the row of that text, and opens its screen. */
	static Activity fromMenu(int module, String title, String row) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
				.putExtra("module", module).putExtra("title", title);
		Activity menu = start(i);
		ListView lv = menu.findViewById(R.id.list_info_category);
		waitFor(() -> lv.getChildCount() > 0);
		tap(lv, row);
		return follow(menu);
	}

	/** Taps the shown row whose text contains {@code text}. */
	static void tap(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (screenText(v).contains(text)) {
				lv.performItemClick(v, lv.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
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

	/** GETs a page with the cookie the WebView's cookie store holds for it. */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.new_data_toast_message)).getText().toString();
	}

	static String footer(Activity a) {
		return text(a, R.id.listview_foot_more);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drag on the view from y0 to y1 that rests at y1 before lifting (no fling). */
	static void drag(View v, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 20; i++) {
			int y = i >= 10 ? y1 : y0 + (y1 - y0) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Focuses a date field and picks the date in the picker it opens (month 1-12). */
	static void pickDate(EditText field, int y, int m, int d) {
		field.requestFocus();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
