/*
 * Follows the app's start from the launcher activity. The splash leads to the secrecy notice,
 * which enters only after its box is ticked and closes on exit. With no network, the splash stays
 * put, shows a dialog and starts ContactInitService. Backing out during the splash must lead to no
 * further screen. Each test starts the app through the shared launch and follow helpers and reads
 * the app field they provide.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.bradeno.moa.daligov_v2.services.ContactInitService;
import com.bradeno.moa.daligov_v2.ui.Secrecy;
import com.bradeno.moa.daligov_v2.ui.Splash;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

	@Test
	public void launcherReachesSecrecyWhichShowsNoticeNeedsTheTickAndExitCloses() throws Exception {
		Activity splash = launch();
		Activity secrecy = follow(splash);
		assertEquals(Secrecy.class, secrecy.getClass());
		// The splash is finishing, so going back from the notice cannot return to it.
		assertTrue(splash.isFinishing());
		assertEquals(View.VISIBLE, secrecy.findViewById(R.id.cb_secrecy_check).getVisibility());
		assertEquals(View.VISIBLE, secrecy.findViewById(R.id.btn_secrecy_tologin).getVisibility());
		assertEquals(View.VISIBLE, secrecy.findViewById(R.id.btn_secrecy_toexit).getVisibility());
		WebView notice = secrecy.findViewById(R.id.secrecy_detail_webview);
		assertEquals("file:///android_asset/html/rwxz.htm", shadowOf(notice).getLastLoadedUrl());
		// AssetManager.open throws when the file is absent, so this line proves the page the
		// WebView loads is packaged.
		secrecy.getAssets().open("html/rwxz.htm").close();
		// The box is left unticked, so entering is refused with a toast and the screen stays open.
		secrecy.findViewById(R.id.btn_secrecy_tologin).performClick();
		assertEquals("请阅读并遵守上述“入网须知”的要求并勾选选项框后，方能“进入办公”。",
				ShadowToast.getTextOfLatestToast());
		assertFalse(secrecy.isFinishing());
		secrecy.findViewById(R.id.btn_secrecy_toexit).performClick();
		assertTrue(secrecy.isFinishing());
		// Exit finishes the screen and starts no other activity.
		assertNull(shadowOf(secrecy).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsDialogInsteadAndDownloadedBookStartsService() {
		// Sets the downloaded flag so that startup goes on to start ContactInitService.
		app.updateBookDownload("YES");
		// A null active network makes ConnectivityManager report no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity splash = launch();
		assertEquals(ContactInitService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Without a network the splash opens no screen and shows the "注意" dialog instead.
		assertNull(shadowOf(splash).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("注意", shadowOf(dialog).getTitle());
	}

	@Test
	public void leavingDuringTheSplashOpensNothingAfterIt() {
		// shown but not yet drawn: drawing runs the two-second fade, and the delay with it
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).create().start().resume();
		// Back is pressed and the activity is destroyed before any delayed start can run.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Advances the main looper's clock by two seconds and runs every task due in that span, so
		// a start that was still pending would be recorded by now.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
