/*
 * Tests the contact book reached from Home: the download offer, loading at start, search, browsing
 * departments, the dial and SMS icons, and the database upgrade. Robolectric does not run started
 * services by itself, so runStartedService builds and starts the newest one after checking its
 * class. downloadBook chains logging in, opening the book, accepting the offer and running
 * ContactDownloadService until the flat list holds all 11 contacts.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.api.DbHelper;
import com.bradeno.moa.daligov_v2.services.ContactDownloadService;
import com.bradeno.moa.daligov_v2.services.ContactInitService;
import com.bradeno.moa.daligov_v2.ui.ContactAct;

import officeserver.OfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact book (Home → 通讯录): download, load at start, search, departments, call and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTestBase {

	/** Runs the service the app started last, as the system would. */
	private void runStartedService(Class<? extends Service> c) {
		// The start request may only be queued after pending main-looper work runs, so the test
		// waits until it shows up.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		// The service starts with flags 0 and start id 1.
		Robolectric.buildService(c, intent).create().startCommand(0, 1);
	}

	/** Logs in, opens the book, accepts the download offer and waits for the flat list. */
	private Activity downloadBook() throws AppException {
		login();
		Activity contacts = fromHome(R.id.txl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runStartedService(ContactDownloadService.class);
		// There are 11 contacts at this point. The update test removes one to reach 10.
		waitFor(() -> pinyinList(contacts).getAdapter().getCount() == 11);
		return contacts;
	}

	private static ListView pinyinList(Activity contacts) {
		return (ListView) contacts.findViewById(R.id.contact_pinyin_list);
	}

	/** The names of the rows on screen, one a line. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.contact_listitem_name);
			// Rows without a name view are skipped, so only contact rows count.
			if (name != null) sb.append(name.getText()).append('\n');
		}
		return sb.toString();
	}

	/** Types into the search box and waits until the list shows just these names. */
	private static void search(Activity contacts, String text, String shown) {
		((EditText) contacts.findViewById(R.id.search_editer)).setText(text);
		// The match is exact, trailing newline included. An empty shown string means no named rows
		// at all.
		waitFor(() -> names(pinyinList(contacts)).equals(shown));
	}

	@Test
	public void firstOpenOffersDownloadThenUpdateDownloadsAgain() throws Exception {
		Activity contacts = downloadBook();
		assertEquals(ContactAct.class, contacts.getClass());
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isContactBookDownload());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.btn_update).getVisibility());

		// a person leaves: the update replaces the stored book
		OfficeData.User gone;
		synchronized (server.data()) {
			// Index 10 is removed and put back at the same index in finally, so later tests see
			// the full list.
			gone = server.data().users.remove(10);
		}
		try {
			contacts.findViewById(R.id.btn_update).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			runStartedService(ContactDownloadService.class);
			waitFor(() -> pinyinList(contacts).getAdapter().getCount() == 10);
			assertTrue(app.isContactBookDownload());
		} finally {
			synchronized (server.data()) {
				server.data().users.add(10, gone);
			}
		}
	}

	@Test
	public void failedDownloadReportsFailure() throws Exception {
		login();
		synchronized (server.data()) {
			server.sessions.clear();
		}
		Activity contacts = fromHome(R.id.txl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runStartedService(ContactDownloadService.class);
		waitFor(() -> "下载失败，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isContactBookDownload());
		assertEquals(View.GONE, contacts.findViewById(R.id.btn_update).getVisibility());
	}

	@Test
	public void splashLoadsDownloadedBook() throws Exception {
		downloadBook().finish();
		// Clearing the in-memory list leaves only the database and the downloaded flag, so
		// ContactInitService has to reload the book.
		app.setAllContact(null); // a new start: only the database and the flag remain
		// Resetting dialogs lets the null check below prove that no download offer appears once
		// the book is stored.
		ShadowAlertDialog.reset();
		launch();
		runStartedService(ContactInitService.class);
		waitFor(() -> app.getAllContact() != null);
		Activity contacts = fromHome(R.id.txl);
		waitFor(() -> pinyinList(contacts).getAdapter().getCount() == 11);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.btn_update).getVisibility());
	}

	@Test
	public void searchMatchesNamePinyinInitialsAndMobile() throws Exception {
		Activity contacts = downloadBook();
		search(contacts, "张", "张伟\n");
		search(contacts, "wang", "王芳\n");
		search(contacts, "ZW", "张伟\n");
		// 11 only matches one person's mobile number.
		search(contacts, "11", "孙悦\n");
		search(contacts, "xyz", "");
		((EditText) contacts.findViewById(R.id.search_editer)).setText("");
		waitFor(() -> pinyinList(contacts).getAdapter().getCount() == 11);
	}

	@Test
	public void browseDepartmentsAndBackUp() throws Exception {
		login();
		Activity contacts = fromHome(R.id.txl);
		// Cancelling the offer leaves the book undownloaded, yet browsing by department still
		// works.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		contacts.findViewById(R.id.btn_by_group).performClick();
		ListView list = (ListView) contacts.findViewById(R.id.contact_list);
		TextView title = (TextView) contacts.findViewById(R.id.main_head_title);
		waitFor(() -> names(list).equals("办公室\n信息科\n财务科\n局领导\n"));
		assertEquals("示例机构", title.getText().toString());

		// Row 0 is 办公室. Its sub-department is listed before its people.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> names(list).equals("文书科\n张伟\n李娜\n王芳\n"));
		assertEquals("办公室", title.getText().toString());
		String rows = screenText(list);
		// A person's row shows the name, the job title and the mobile number.
		assertTrue(rows, rows.contains("张伟\n主任\n13800000001\n"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> names(list).equals("刘洋\n陈静\n"));
		assertEquals("文书科", title.getText().toString());

		// The logo goes up one level each time. At the top level it finishes the screen.
		View logo = contacts.findViewById(R.id.main_head_logo);
		logo.performClick();
		waitFor(() -> names(list).equals("文书科\n张伟\n李娜\n王芳\n"));
		logo.performClick();
		waitFor(() -> names(list).equals("办公室\n信息科\n财务科\n局领导\n"));
		assertEquals("示例机构", title.getText().toString());
		logo.performClick();
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void rowIconsDialAndText() throws Exception {
		Activity contacts = downloadBook();
		View first = pinyinList(contacts).getChildAt(0); // 陈静, first by pinyin
		first.findViewById(R.id.contact_listitem_call).performClick();
		// The call icon starts a dial intent for that contact's mobile, and the SMS icon starts
		// smsto for the same number.
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000005", dial.getDataString());
		first.findViewById(R.id.contact_listitem_sms).performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000005", sms.getDataString());
	}

	@Test
	public void raisedDatabaseVersionUpgradesTheContactTable() {
		DbHelper helper = new DbHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		// After upgrading from version 1 to 2, the query throws if the contacts table has no grade
		// column, which fails the test.
		helper.onUpgrade(db, 1, 2);
		db.rawQuery("select grade from contacts", null).close();
		db.close();
	}
}
