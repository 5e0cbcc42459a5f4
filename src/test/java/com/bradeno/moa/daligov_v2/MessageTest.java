/*
 * Robolectric tests of the message screens: notices, public info and special delivery. The notice
 * list loads in pages, with a footer that switches from "更多" to "已加载全部" once everything is loaded,
 * and it can be filtered by title and start date. Tapping a row opens a detail screen whose head
 * title depends on the list and, for special delivery, on the row. The attachment test follows a
 * link through the WebViewClient and DownloadListener. It checks that the stored file does not
 * hold the plain text while the viewer intent points to a readable copy, and that a missing SD
 * card, an unknown file id or a host without the session cookie end in toasts with no viewer.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTestBase {

	@Test
	public void noticesPageFilterAndOpenDetailWithTitle() throws Exception {
		login();
		Activity m = fromHome(R.id.tzgg);
		ListView lv = m.findViewById(R.id.notice);
		waitFor(() -> footer(lv).equals("更多"));
		assertEquals("通知公告", text(m, R.id.main_head_title));
		assertEquals("关于“五一”劳动节放假的通知 2013-04-25 未读", rows(lv).get(0));

		// Dragging up at the end of the list loads the next page; here the second page completes
		// the set of 7 rows.
		dragUp(lv);
		waitFor(() -> footer(lv).equals("已加载全部"));
		assertEquals(7, rows(lv).size());
		assertTrue(rows(lv).get(6).startsWith("关于2013年度培训计划的通知"));

		// 标题与发布日期
		m.findViewById(R.id.main_head_query).performClick();
		((EditText) m.findViewById(R.id.edt_doc_lib_title)).setText("检查");
		// Only the start date is set, so the filter is the title text plus "on or after" that
		// date, leaving one row.
		pickDate(m.findViewById(R.id.doc_receive_date_begin), 2013, 4, 22);
		m.findViewById(R.id.btn_query_doc).performClick();
		waitFor(() -> rows(lv).size() == 1);
		assertTrue(rows(lv).get(0).startsWith("关于开展办公室安全检查的通知 2013-04-22"));

		tap(lv, "关于开展办公室安全检查的通知");
		Activity d = follow(m);
		assertEquals("通知公告", text(d, R.id.question_detail_receive_head_title));
		WebView web = d.findViewById(R.id.msg_detail_webview);
		// The detail loads the server page for the tapped notice, with kind "msg" and its id.
		assertEquals(server.url() + "page?kind=msg&id=612", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void publicAndSpecialMessagesOpenWithTheirTitles() throws Exception {
		login();
		Activity pub = fromHome(R.id.zzxx);
		ListView lv = pub.findViewById(R.id.notice);
		waitFor(() -> rows(lv).size() == 3);
		assertEquals("公众信息", text(pub, R.id.main_head_title));
		tap(lv, "机关食堂就餐时间调整");
		assertEquals("公众信息", text(follow(pub), R.id.question_detail_receive_head_title));

		Activity special = fromHome(R.id.zsj);
		ListView sl = special.findViewById(R.id.notice);
		waitFor(() -> rows(sl).size() == 3);
		assertEquals("专送件", text(special, R.id.main_head_title));
		// coType "1" 的专送件以"通知公告"打开，其余为"专送件"
		tap(sl, "市委办公室专送");
		assertEquals("通知公告", text(follow(special), R.id.question_detail_receive_head_title));
		tap(sl, "信息化项目评审意见");
		assertEquals("专送件", text(follow(special), R.id.question_detail_receive_head_title));
	}

	@Test
	public void attachmentIsKeptEncryptedAndOpenedDecryptedOrFailsWithToast() throws Exception {
		login();
		// The download writes to external storage, which must be reported mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity m = fromHome(R.id.tzgg);
		ListView lv = m.findViewById(R.id.notice);
		// Five rows is the first page of notices.
		waitFor(() -> rows(lv).size() == 5);
		tap(lv, "关于“五一”劳动节放假的通知");
		Activity d = follow(m);
		WebView web = d.findViewById(R.id.msg_detail_webview);
		// The page is fetched directly so its HTML can be checked for the attachment link.
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("“五一”劳动节放假三天"));
		String link = server.url() + "getFileById?id=5";
		assertTrue(page.contains(link));

		// 点击附件链接：WebView 交给 WebViewClient，再把下载交给 DownloadListener
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "getFileById;jsessionid="));
		// a link without a query string is opened with the session too
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "getFileById"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "getFileById;jsessionid="));
		// The URL that carries the session is what is handed to the download, with a content
		// length of 15.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment", "text/plain", 15);
		waitFor(() -> "文件已保存 ".equals(ShadowToast.getTextOfLatestToast()));

		File saved = new File(Environment.getExternalStorageDirectory(), "moa/download/放假安排.txt");
		// The saved copy must not contain the attachment's plain text, while the file behind the
		// ACTION_VIEW intent holds exactly that text.
		assertFalse(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("放假安排表"));
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals("放假安排表", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

		// 无SD卡；下载失败
		DownloadListener dl = shadowOf(web).getDownloadListener();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dl.onDownloadStart(url, "", "attachment", "text/plain", 15);
		// With no SD card the toast comes straight away, so it is read without waiting.
		assertEquals("需要SD卡。", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Id 99 has no file on the server, so the download fails with the connection-error toast
		// and starts no viewer.
		dl.onDownloadStart(server.url() + "getFileById?id=99", "", "attachment", "text/plain", 10);
		waitFor(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(d).getNextStartedActivity());
		// another host gets no session cookie, so it refuses the file
		ShadowToast.reset();
		dl.onDownloadStart(server.url().replace("127.0.0.1", "localhost") + "getFileById?id=5", "", "attachment", "text/plain", 15);
		waitFor(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
