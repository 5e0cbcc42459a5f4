package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bradeno.moa.daligov_v2.ui.Secrecy;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

	@Test
	public void launcherReachesSecrecyWithCheckboxAndButtons() throws Exception {
		Activity splash = launch();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity secrecy = follow(splash);
		assertEquals(Secrecy.class, secrecy.getClass());
		assertTrue(splash.isFinishing());
		assertEquals(View.VISIBLE, secrecy.findViewById(R.id.cb_secrecy_check).getVisibility());
		assertEquals(View.VISIBLE, secrecy.findViewById(R.id.btn_secrecy_tologin).getVisibility());
		assertEquals(View.VISIBLE, secrecy.findViewById(R.id.btn_secrecy_toexit).getVisibility());
	}
}
