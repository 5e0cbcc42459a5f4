package com.bradeno.moa.daligov_v2;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part and no more. The office-server stand-in runs on loopback, the
 * app's server setting points at it, the manifest's launcher activity is launched, the splash
 * runs, and the screen that it reaches is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = follow(launch());
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(screenText(screen.getWindow().getDecorView()));
	}
}
