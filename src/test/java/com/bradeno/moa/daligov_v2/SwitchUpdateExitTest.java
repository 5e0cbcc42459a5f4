/*
 * Covers the department switch screen, the release check at Home's start and from the more popup,
 * and exit from that popup. Each test logs in through the shared helpers and talks to the server
 * they run. Tests read or change server.data() only while holding its lock, because the server
 * works on the same objects. Any change made to the data is undone in a finally block, so later
 * tests see the values loaded from the data file.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.ui.AboutAct;
import com.bradeno.moa.daligov_v2.ui.SwitchBackAct;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import officeserver.OfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitchUpdateExitTest extends AppTestBase {

	/**
	 * Reads a field of the i-th child view of the list. getChildAt counts only rows that have been
	 * laid out, so i must be one of those.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void switchDepartmentFromMenuListsRolesAndSwitches() throws Exception {
		login();
		Activity home = startHome();
		// Clicks the options-menu item with id 2, which the test expects to open the switch
		// screen.
		shadowOf(home).clickMenuItem(2);
		Activity switcher = follow(home);
		ListView list = switcher.findViewById(R.id.list_fontset);
		// The list is filled after the server replies, so the test waits for two rows before
		// reading them.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("办公室", row(list, 0, R.id.txt_fontSettingFileName));
		assertEquals("信息科", row(list, 1, R.id.txt_fontSettingFileName));
		// The first role is checked because OfficeData.load makes a user's first role the current
		// one.
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radion_fontSetting)).isChecked());
		assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.radion_fontSetting)).isChecked());

		shadowOf(list).performItemClick(0);
		switcher.findViewById(R.id.btn_commit).performClick();
		// Picking the department that is already current is refused with a toast.
		assertEquals("用户已经在当前部门", ShadowToast.getTextOfLatestToast());

		shadowOf(list).performItemClick(1);
		switcher.findViewById(R.id.btn_commit).performClick();
		waitFor(switcher::isFinishing);
		assertEquals("切换成功,当前部门是信息科", ShadowToast.getTextOfLatestToast());
		assertEquals("12", app.getCurOrgId());
		// The server thread also writes these fields, so they are read under the data lock.
		synchronized (server.data()) {
			assertEquals("12", server.data().userByAccount("zhangwei").curOrgId);
			assertEquals("4", server.data().userByAccount("zhangwei").curRoleId);
		}
	}

	@Test
	public void refusedOrFailedSwitchIsReportedAndKeepsTheDepartment() throws Exception {
		login();
		Activity switcher = start(new Intent(app, SwitchBackAct.class));
		ListView list = switcher.findViewById(R.id.list_fontset);
		waitFor(() -> list.getChildCount() == 2);
		// Picks whichever row is unchecked, so the test works whichever role is current when it
		// starts.
		int other = ((RadioButton) list.getChildAt(0).findViewById(R.id.radion_fontSetting)).isChecked() ? 1 : 0;
		shadowOf(list).performItemClick(other);
		String org = app.getCurOrgId();
		OfficeData.User user = server.data().userByAccount("zhangwei");
		OfficeData.Role gone;
		synchronized (server.data()) {
			gone = user.roles.remove(other);	// the server refuses: the role is gone
		}
		try {
			switcher.findViewById(R.id.btn_commit).performClick();
			waitFor(() -> "切换失败！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			synchronized (server.data()) {
				// Puts the role back at the same index, so the order of roles, and of the rows
				// built from them, is kept.
				user.roles.add(other, gone);
			}
		}
		// Clears the toasts, so the next wait sees a new failure toast rather than the one just
		// shown with the same text.
		ShadowToast.reset();
		synchronized (server.data()) {
			server.sessions.clear();	// the call itself fails
		}
		switcher.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> "切换失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After either failure the screen stays open and the app keeps the department it had.
		assertFalse(switcher.isFinishing());
		assertEquals(org, app.getCurOrgId());
	}

	@Test
	public void newerReleaseAtHomeStartIsAskedDownloadedAndInstalled() throws Exception {
		login();
		synchronized (server.data()) {
			// Raises the offered versionCode to 3 so the server has a newer release than the app.
			// The finally block sets it back to 2.
			server.data().release.versionCode = 3;
		}
		try {
			Activity home = startHome();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("程序已经发布新版本，是否更新？", shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Waits for the install activity. By then the progress dialog shows 100% and has been
			// dismissed.
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("100%", ((TextView) progress.findViewById(R.id.update_progress_text)).getText().toString());
			assertFalse(progress.isShowing());

			Intent install = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file the install intent points to holds the release content that was downloaded.
			assertEquals("stand-in apk 2.0",
					new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
		} finally {
			synchronized (server.data()) {
				server.data().release.versionCode = 2;
			}
		}
	}

	/** The silent check at Home's start (sent first) must add no toast to the asked one's. */
	@Test
	public void sameReleaseIsReportedOnlyWhenAskedFromPopup() throws Exception {
		login();
		Activity home = startHome();
		morePopup(home).getContentView().findViewById(R.id.l_update).performClick();
		// Exactly one toast and no dialog: the check made at Home's start stayed silent.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitFromPopupAsksThenFinishesEveryScreen() throws Exception {
		login();
		Activity home = startHome();
		// Keeps the popup's content view, so the same popup is used for the exit click below.
		View popup = morePopup(home).getContentView();
		popup.findViewById(R.id.l_about).performClick();
		Activity about = follow(home);
		assertEquals(AboutAct.class, about.getClass());

		popup.findViewById(R.id.l_exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出移动办公系统吗？", shadowOf(ask).getTitle().toString());
		assertFalse(home.isFinishing());
		// Home stays open until the positive button is pressed; after that both Home and the about
		// screen finish.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing() && about.isFinishing());
	}
}
