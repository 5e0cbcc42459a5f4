/*
 * Loads the already stored contacts from the local table into AppContext on a worker thread. It
 * then calls stopSelf with this request's startId, so the service keeps running if a newer start
 * command has arrived meanwhile.
 */
package com.bradeno.moa.daligov_v2.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradeno.moa.daligov_v2.AppContext;

/**
 * 启动时把已下载的通讯录（表 contacts）读入内存，完成后自行停止
 */
public class ContactInitService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final AppContext appContext = (AppContext) getApplication();
		new Thread() {
			public void run() {
				appContext.setAllContact(new UserService(ContactInitService.this).getAll());
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
