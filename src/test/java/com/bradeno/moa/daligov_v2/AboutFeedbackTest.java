/*
 * Robolectric tests for the About and feedback screens, run through AppTestBase helpers and its
 * test server. They open About from the home screen's more popup and check its dial and feedback
 * actions. They also check the older About screen's version label. A final test checks that
 * feedback without an opinion is rejected, and that a filled form is stored on the server with the
 * expected fields.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bradeno.moa.daligov_v2.ui.About;
import com.bradeno.moa.daligov_v2.ui.AboutAct;
import com.bradeno.moa.daligov_v2.ui.FeedBackAct;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest extends AppTestBase {

	@Test
	public void aboutFromHomeShowsVersionDialsAndOpensFeedback() throws Exception {
		login();
		Activity home = startHome();
		morePopup(home).getContentView().findViewById(R.id.l_about).performClick();
		Activity about = follow(home);
		assertEquals("移动办公2.0", text(about, R.id.appname));

		about.findViewById(R.id.l_call).performClick();
		// The dial action must start ACTION_DIAL with the asserted tel: URI; Robolectric records
		// the intent instead of launching it.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		about.findViewById(R.id.l_feedback).performClick();
		assertEquals(FeedBackAct.class, follow(about).getClass());
	}

	@Test
	public void olderAboutScreenShowsVersion() {
		Activity about = start(new Intent(app, About.class));
		assertEquals("版本：2.0", text(about, R.id.appname));
	}

	@Test
	public void feedbackNeedsOpinionThenServerStoresItAndScreenCloses() throws Exception {
		login();
		Activity about = start(new Intent(app, AboutAct.class));
		about.findViewById(R.id.l_feedback).performClick();
		Activity feedback = follow(about);
		List<Map<String, String>> stored = server.data().feedbacks;
		int before;
		synchronized (server.data()) {
			// The size is read before submitting, under the same monitor the later assertions
			// hold, so only this test's entry is counted.
			before = stored.size();
		}
		((EditText) feedback.findViewById(R.id.edt_name)).setText("赵六");
		feedback.findViewById(R.id.btn_feed).performClick();
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		// With the opinion empty, a toast appears and the screen stays open.
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.edt_opinio)).setText("希望增加搜索功能");
		feedback.findViewById(R.id.btn_feed).performClick();
		// Submission finishes asynchronously, so the test waits until the activity finishes before
		// reading the toast.
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		synchronized (server.data()) {
			// Exactly one new entry shows the rejected first click stored nothing.
			assertEquals(before + 1, stored.size());
			Map<String, String> sent = stored.get(before);
			assertEquals("赵六", sent.get("title"));
			// The phone field is never filled, so the stored value must be an empty string.
			assertEquals("", sent.get("phone"));
			assertEquals("希望增加搜索功能", sent.get("content"));
			// The form never sets an account, so this value must come from the signed-in session.
			assertEquals("zhangwei", sent.get("account"));
		}
	}
}
