package com.bradeno.moa.daligov_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.api.ApiClient;

import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test host: the office-server stand-in on loopback and the app's setting pointed at it. */
public abstract class AppTestBase {

	protected static OfficeServer server;

	protected AppContext app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = OfficeServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		app.setProperty("server_url", server.url());
	}

	/** Logs the main demo user in as Login does: loginVerify, then the cookie cache is dropped. */
	protected void login() throws AppException {
		app.loginVerify("zhangwei", "123456");
		ApiClient.cleanCookie();
	}

	/** Runs the main looper (and waits for worker threads) until the condition holds. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that {@code from} asked for, as the system would. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError("no activity started from " + from);
		return start(next);
	}

	/** Creates, starts and resumes the activity that the explicit intent names. */
	protected static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the manifest's launcher activity. */
	protected Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The texts of the shown TextViews (buttons and check boxes included), one a line. */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
