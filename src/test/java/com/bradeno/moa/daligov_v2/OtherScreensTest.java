/*
 * Robolectric tests of two screens outside the main menus. `SendHandler` only hosts a call to
 * `UIHelper.call` with two comma-separated numbers. That call opens `DialogAct`, which lists each
 * number, and picking one starts the dialer with it. The APN guide shows its notice in the "cannot
 * use" state and either finishes and opens `Step1` or simply finishes.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.apnsetting.MainActivity;
import com.bradeno.moa.daligov_v2.apnsetting.Step1;
import com.bradeno.moa.daligov_v2.common.UIHelper;
import com.bradeno.moa.daligov_v2.ui.DialogAct;
import com.bradeno.moa.daligov_v2.ui.SendHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestBase {

	/** SendHandler (nothing starts it) opens and serves as the calling screen. */
	@Test
	public void severalNumbersArePickedInDialogActThenDialled() {
		Activity from = start(new Intent(app, SendHandler.class));
		// More than one number in the string leads to the chooser instead of dialling at once.
		UIHelper.call(from, "13800000001,13800000002");
		Activity pick = follow(from);
		assertEquals(DialogAct.class, pick.getClass());
		ListView numbers = pick.findViewById(R.id.number);
		waitFor(() -> numbers.getChildCount() == 2);
		assertEquals("13800000002", ((TextView) numbers.getChildAt(1).findViewById(R.id.tel_no)).getText().toString());

		// Picking the second row dials the second number. ACTION_DIAL only opens the dialer with
		// the number filled in; it places no call.
		shadowOf(numbers).performItemClick(1);
		Intent dial = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
	}

	@Test
	public void apnGuideShowsItsNoticeAndGoesOnToStep1OrEnds() {
		Activity guide = start(new Intent(app, MainActivity.class));
		assertEquals(app.getString(R.string.if1), text(guide, R.id.default_apn));
		assertEquals(app.getString(R.string.if2), text(guide, R.id.if1));
		// Only the "cannot use" part of the guide is shown; the "can use" part is hidden.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.cannotuse).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.canuse).getVisibility());

		guide.findViewById(R.id.btn_setting).performClick();
		// The settings button finishes the guide before `Step1` opens, so Back does not return to
		// the guide.
		assertTrue(guide.isFinishing());
		assertEquals(Step1.class, follow(guide).getClass());

		Activity again = start(new Intent(app, MainActivity.class));
		// A fresh guide is used because the first one has already finished.
		again.findViewById(R.id.neednot).performClick();
		assertTrue(again.isFinishing());
	}
}
