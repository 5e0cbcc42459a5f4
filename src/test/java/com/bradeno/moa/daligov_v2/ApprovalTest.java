/*
 * Drives the approval screen against the local office server. Each test logs in, opens a to-do
 * item through openTask, works its buttons, spinners and opinion box, and then checks the toast,
 * whether the screen closes, and the last request the server recorded. The Downloads shadow
 * captures the WebView's download listener so that a test can fire downloads itself. pick and sent
 * are used in that order: pick answers the chooser the screen started, and sent waits for the
 * screen to finish and then reads fields of the newest entry in server.data().sends.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import officeserver.OfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The approval screen and sending a task on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApprovalTest.Downloads.class)
public class ApprovalTest extends AppTestBase {

	/** Keeps the download listener the screen gives its WebView. */
	@Implements(WebView.class)
	public static class Downloads extends ShadowWebView {
		/**
		 * Set when the screen calls setDownloadListener. It stays null until then, so read it only
		 * after the screen is set up.
		 */
		DownloadListener listener;

		@Implementation
		protected void setDownloadListener(DownloadListener l) {
			listener = l;
		}
	}

	/** In the chooser the screen asked for: opens the department, ticks the users, confirms. */
	private static String pick(Activity qdr, String dept, String... users) {
		// getNextStartedActivity takes the intent off the queue, so later follow or pick calls
		// only see requests made after this one.
		Intent ask = shadowOf(qdr).getNextStartedActivity();
		Activity tree = start(ask);
		ListView list = tree.findViewById(R.id.code_list);
		// The chooser builds its adapter off the main thread. A tap before the adapter exists
		// would find no row.
		waitFor(() -> list.getAdapter() != null);
		tap(list, dept);
		// Only the first user's row is awaited, so all the given users must appear in the
		// department once it opens.
		waitFor(() -> screenText(list).contains(users[0]));
		// Each tap toggles a tick, and a second tap on a user unticks them (see ChooserTest), so
		// repeating a user in users would cancel the tick out.
		for (String u : users) tap(list, u);
		click(tree, R.id.main_head_sure);
		// Robolectric does not deliver the chooser's result by itself. receiveResult hands the
		// result code and intent to qdr, as the system would.
		shadowOf(qdr).receiveResult(ask, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		// Returns "<fdFtTacheid> <selectMode>" read from the screen's own request bundle. For
		// example, the second step with the 局领导 pick gives "132 0".
		Bundle b = ask.getBundleExtra("bundle");
		return b.getString("fdFtTacheid") + " " + b.getInt("selectMode");
	}

	/** After a commit the screen closes with the server's answer; the values the server got. */
	private String sent(Activity qdr, String answer, String... keys) {
		// The screen finishes itself once the server answers a commit. Waiting on isFinishing also
		// lets the worker's reply run on the main looper.
		waitFor(() -> qdr.isFinishing());
		assertEquals(answer, ShadowToast.getTextOfLatestToast());
		// Only the newest request is read, so call this right after the commit under test and
		// before anything else sends. A key the request lacks comes out as "null".
		Map<String, String> req = server.data().sends.get(server.data().sends.size() - 1);
		String values = "";
		// Values are joined with one space and trimmed. For example, nextTacheId, userIdPk,
		// opinion and awokeType give "132 u10 请吴局长批示 2".
		for (String k : keys) values += req.get(k) + " ";
		return values.trim();
	}

	/**
	 * Presses OK on the newest AlertDialog, the confirmation that the back and sign buttons raise
	 * before sending.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void opinion(Activity qdr, String text) {
		((EditText) qdr.findViewById(R.id.edt_stc_content)).setText(text);
	}

	@Test
	public void showsPageRecordsOpinionsAndOpensAttachmentKeptEncrypted() throws Exception {
		login();
		Activity qdr = openTask("11", "3005");
		WebView web = qdr.findViewById(R.id.todo_fileInfo_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith(server.url() + "page?kind=workflow&id=3005&"));
		// The app's stored cookie ends in ";", which CookieManager leaves out, so one is appended
		// before comparing.
		assertEquals(app.getProperty("cookie"), CookieManager.getInstance().getCookie(page) + ";");
		ListView records = qdr.findViewById(R.id.approve_record_listview);
		click(qdr, R.id.frame_btn_question_receive_shenpijilulist);
		// The footer reads 已加载全部 once every row is loaded, which covers the list's background
		// load.
		waitFor(() -> screenText(records).contains("已加载全部"));
		assertTrue(screenText(records).matches("(?s)收文登记.*拟办.*张伟.*批办.*吴刚.*"));
		ListView ideas = qdr.findViewById(R.id.idea_listview);
		click(qdr, R.id.framebtn_Question_todo_idea);
		waitFor(() -> screenText(ideas).contains("已加载全部"));
		assertTrue(screenText(ideas).matches("(?s)拟办\n张伟.*请吴局长批示.*批办\n吴刚.*请办公室承办.*"));

		// the page's attachment link, then the download the WebView reports for it
		String link = server.url() + "getFileById?id=4";
		// A true result means the screen handles the link itself. It then reloads the link with
		// ;jsessionid=<hex> in the path, which the next check matches.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		String got = shadowOf(web).getLastLoadedUrl();
		assertTrue(got.matches("\\Q" + server.url() + "getFileById;jsessionid=\\E[0-9a-f]+\\?id=4"));
		DownloadListener dl = ((Downloads) Shadow.extract(web)).listener;
		dl.onDownloadStart(got, "", "attachment", "application/octet-stream", 45);
		// External storage is unmounted by default, so the first download is refused with this
		// toast.
		assertEquals("需要SD卡。", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dl.onDownloadStart(got, "", "attachment", "application/octet-stream", 45);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("文件正在打开"));
		Intent viewer = shadowOf(qdr).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " 会议议程.txt", viewer.getAction() + " " + viewer.getData().getLastPathSegment());
		byte[] plain = "会议议程：一、总结；二、部署。".getBytes("UTF-8");
		// The viewer gets a separate copy holding the plain text, while the copy kept under
		// moa/download differs from the plain bytes.
		assertArrayEquals(plain, Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
		File kept = new File(Environment.getExternalStorageDirectory(), "moa/download/会议议程.txt");
		assertFalse(Arrays.equals(plain, Files.readAllBytes(kept.toPath())));
		// another host gets no session cookie, so it refuses the file
		dl.onDownloadStart(server.url().replace("127.0.0.1", "localhost") + "getFileById?id=4", "", "attachment", "application/octet-stream", 45);
		// The download runs off the main thread, so waitFor idles the looper until the error toast
		// arrives. No viewer is started.
		waitFor(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(qdr).getNextStartedActivity());
	}

	@Test
	public void sendsToTheChosenStepAndUserWithTheOpinion() throws Exception {
		login();
		Activity qdr = openTask("11", "3003");
		click(qdr, R.id.frame_btn_question_receive_zhuansong);
		click(qdr, R.id.btn_choose_user);
		// With no next step chosen, the choose button only shows a toast and sends nothing.
		assertEquals("请选择下一环节", ShadowToast.getTextOfLatestToast());
		Spinner steps = qdr.findViewById(R.id.spinner_next_tache);
		assertEquals(3, steps.getCount());
		steps.setSelection(1);
		opinion(qdr, "请吴局长批示 ");
		// With cb_mail ticked, the request carries awokeType 2.
		click(qdr, R.id.cb_mail);
		click(qdr, R.id.btn_choose_user);
		assertEquals("132 0", pick(qdr, "局领导", "吴刚"));
		// The opinion was typed with a trailing space, but it arrives without one.
		assertEquals("132 u10 请吴局长批示 2", sent(qdr, "发送成功", "nextTacheId", "userIdPk", "opinion", "awokeType"));

		// task pages until it reaches an empty page. A null result means the item has left
		// zhangwei's list, and the record and opinion lists each now hold two entries.
		assertNull(task("11", "3003"));
		assertEquals(2, app.getApproveRecordList("1003", "3003").getApproveRecords().size());
		assertEquals("请吴局长批示", app.getIdealList("1003", "3003").getIdeas().get(1).getIdea());
		// login replaces the session, so later app calls run as wugang, who now holds the item.
		login("wugang");
		assertEquals("批办", task("11", "3003").getTacheName());
	}

	@Test
	public void registrationNeedsFileTypeGoesBackWithReasonAndSigns() throws Exception {
		login();
		Activity qdr = openTask("11", "3001");
		click(qdr, R.id.frame_btn_question_receive_zhuansong);
		Spinner types = qdr.findViewById(R.id.spinner_file_type);
		// The type spinner opens on a placeholder entry out of four.
		assertEquals("--请选择-- 4", types.getSelectedItem() + " " + types.getCount());
		click(qdr, R.id.btn_choose_user);
		assertEquals("请选择文件类型", ShadowToast.getTextOfLatestToast());
		// A return needs a reason. The type chosen on the next lines is sent along as fileTypeId
		// 1.
		click(qdr, R.id.btn_back);
		assertEquals("请填写退回原因", ShadowToast.getTextOfLatestToast());
		opinion(qdr, "请补充材料");
		types.setSelection(1);
		click(qdr, R.id.btn_back);
		confirm();
		assertEquals("true 31 1", sent(qdr, "退回成功", "isFinish", "nodeType", "fileTypeId"));

		Activity sign = openTask("11", "3002");
		// Item 3002 opens with its file type already selected.
		assertEquals("平级来文", ((Spinner) sign.findViewById(R.id.spinner_file_type)).getSelectedItem().toString());
		click(sign, R.id.btn_sign);
		confirm();
		assertEquals("32", sent(sign, "签收成功", "nodeType"));
	}

	@Test
	public void forwardJointApprovalAndTheStepsWithTheirOwnButtons() throws Exception {
		login();
		Activity reading = openTask("135", "3008");
		// On this item the next-step spinner is hidden and the choose button reads 转发.
		assertEquals(View.GONE, reading.findViewById(R.id.spinner_next_tache).getVisibility());
		assertEquals("转发 完成处理", text(reading, R.id.btn_choose_user) + " " + text(reading, R.id.btn_finish_1));
		click(reading, R.id.btn_choose_user);
		assertEquals("135 1", pick(reading, "办公室", "王芳"));
		assertEquals("u3 2", sent(reading, "发送成功", "userIdPk", "nodeType"));

		Activity audit = openTask("10", "3101");
		assertEquals("联合审批", text(audit, R.id.btn_choose_user_2));
		assertNull(text(audit, R.id.btn_choose_user));
		click(audit, R.id.btn_choose_user_2);
		// Ticking two users in a joint approval is allowed, and they are sent comma-joined as
		// "u2,u3".
		assertEquals("101 11", pick(audit, "办公室", "李娜", "王芳"));
		assertEquals("u2,u3 11", sent(audit, "发送成功", "userIdPk", "nodeType"));

		// a joint approver's step (run id set): sending it completes the joint approval
		Activity joint = openTask("22", "3401");
		// A joint approver's own step has no joint-approval button, only a direct send.
		assertNull(text(joint, R.id.btn_choose_user_2));
		click(joint, R.id.btn_direct_1);
		assertEquals("12", sent(joint, "会审完成", "nodeType"));

		Activity handling = openTask("11", "3005");
		assertEquals("转发 完成处理", text(handling, R.id.btn_choose_user) + " " + text(handling, R.id.btn_finish_1));
		Activity review = openTask("11", "3006");
		assertEquals("送领导审阅 非办、阅件", text(review, R.id.btn_direct_1) + " " + text(review, R.id.btn_finish_1));
		click(review, R.id.btn_finish_1);
		assertEquals("61", sent(review, "办理成功", "nodeType"));
	}

	@Test
	public void returnToDraftNeedsReasonAndDoneElsewhereClosesTheScreen() throws Exception {
		login();
		Activity qdr = openTask("10", "3102");
		assertEquals("退回拟稿", text(qdr, R.id.btn_direct_1));
		click(qdr, R.id.btn_direct_1);
		assertEquals("请填写退回原因", ShadowToast.getTextOfLatestToast());
		// The server's data is changed while holding its monitor, as everywhere else in these
		// tests.
		synchronized (server.data()) {
			for (OfficeData.Step s : server.data().workflow("3102").steps) {
				if (s.isOpen()) s.close("已办", null);
			}
		}
		// The finish gets a done-elsewhere reply. The toast shows at once, but the screen stays
		// open until later looper time.
		click(qdr, R.id.btn_finish_1);
		waitFor(() -> "当前环节已经在其他设备上完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(qdr.isFinishing());
		// Advancing the main looper 2 seconds runs the delayed finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(qdr.isFinishing());
	}
}
