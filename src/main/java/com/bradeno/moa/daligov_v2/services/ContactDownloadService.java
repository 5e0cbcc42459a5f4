/*
 * Downloads the whole contact list page by page on a background thread. The contacts then replace
 * the local table through UserService and are loaded into AppContext. When the work ends, the
 * service broadcasts the finish action to this package with a success or fail status. download
 * fetches page 1 to learn the total and hands each remaining page to a DownloadThread; all of them
 * share one Vector and one CountDownLatch. It saves only when the collected count reaches the
 * reported total.
 */
package com.bradeno.moa.daligov_v2.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.bean.Contact;
import com.bradeno.moa.daligov_v2.bean.ContactList;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.common.DownloadThread;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 分页下载整个通讯录，存入本地表并读入内存，完成后发出广播 FINISHED（downloadStatus 为
 * success 或 fail）
 */
public class ContactDownloadService extends Service {

	// 每页下载的人数
	private static final int PAGE_SIZE = 5;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Network and database work stay off the main thread; once download returns, true or
		// false, the finish broadcast is sent so listeners hear the outcome.
		new Thread() {
			public void run() {
				boolean success = download();
				Intent finish = new Intent(Constants.CONTACT_DOWNLOAD_FINISH_ACTION);
				// Limits delivery to receivers inside this application's package.
				finish.setPackage(getPackageName());
				finish.putExtra(Constants.DOWNLOAD_STATUS, success ? Constants.DOWNLOAD_SUCCESS_STRING
						: Constants.DOWNLOAD_FAIL_STRING);
				sendBroadcast(finish);
			}
		}.start();
		// If the process is killed mid-download the system does not restart the service with this
		// intent.
		return START_NOT_STICKY;
	}

	/**
	 * 先取第 1 页得到总人数，其余各页各用一个线程下载；全部到齐才保存
	 */
	private boolean download() {
		AppContext appContext = (AppContext) getApplication();
		String url = appContext.getServerUrl() + "contacts?all=1";
		try {
			ContactList first = ContactList.parse(ApiClient.http_get(appContext, url
					+ "&pageSize=" + PAGE_SIZE + "&curPageNum=1"));
			Vector<Contact> allUser = new Vector<Contact>(first.getContacts());
			// Ceiling division: a total of 12 gives (12 + 4) / 5 = 3 pages; a total of 0 gives 0
			// pages, so no threads start and an empty list is saved.
			int pageCount = (first.getTotalCount() + PAGE_SIZE - 1) / PAGE_SIZE;
			if (pageCount > 1) {
				// One count per extra page; await blocks until the latch has been counted down
				// pageCount - 1 times, and the synchronized Vector takes the threads' additions.
				CountDownLatch latch = new CountDownLatch(pageCount - 1);
				String cookie = appContext.getProperty("cookie");
				for (int curPageNum = 2; curPageNum <= pageCount; curPageNum++) {
					new DownloadThread(url, cookie, allUser, PAGE_SIZE, curPageNum, latch).start();
				}
				latch.await();
			}
			// 有页面下载失败
			if (allUser.size() < first.getTotalCount()) {
				return false;
			}
			// The whole table is replaced, then reloaded so the in-memory list has the table's
			// order (call count, then pinyin).
			UserService userService = new UserService(this);
			userService.save(allUser);
			appContext.setAllContact(userService.getAll());
			appContext.updateBookDownload("YES");
			return true;
		} catch (AppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, whose stack trace has been printed.
		return false;
	}
}
