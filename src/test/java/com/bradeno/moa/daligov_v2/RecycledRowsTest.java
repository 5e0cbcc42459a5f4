/*
 * Checks that list adapters, when given back a row they already filled for an earlier record, set
 * or clear every field for the next record instead of leaving the earlier text in place. Each test
 * puts a record whose field is filled ahead of one where that field is blank, absent or zero,
 * binds all of them onto a single row with reuse, and then reads the final row. shown gives a
 * field's text only while it is visible, so an empty string and a hidden field count as different
 * results.
 */
package com.bradeno.moa.daligov_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.adapter.ListViewContactAdapter;
import com.bradeno.moa.daligov_v2.adapter.ListViewDoneMonitorDetailAdapter;
import com.bradeno.moa.daligov_v2.adapter.ListViewEmergencyAdapter;
import com.bradeno.moa.daligov_v2.adapter.ListViewIdeaAdapter;
import com.bradeno.moa.daligov_v2.adapter.ListViewMessageAdapter;
import com.bradeno.moa.daligov_v2.adapter.MenuAdapter;
import com.bradeno.moa.daligov_v2.bean.Contact;
import com.bradeno.moa.daligov_v2.bean.Emergency;
import com.bradeno.moa.daligov_v2.bean.Idea;
import com.bradeno.moa.daligov_v2.bean.MessageEntity;
import com.bradeno.moa.daligov_v2.bean.TaskDoneMonitorDetail;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.ui.Home;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row that a scrolling list reuses for another record shows that record's fields only. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {

	/**
	 * Robolectric's application context, which each adapter uses to inflate its rows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Binds each position in turn to one row, as a list does when it reuses the row; the row then. */
	private static View reuse(BaseAdapter adapter) {
		// Starting from null makes position 0 inflate a new row. Each later call gets the previous
		// result as convertView, so an adapter that reuses convertView binds every position onto
		// the same view. An adapter with no items returns null here, and the caller then fails at
		// findViewById.
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) row = adapter.getView(i, row, null);
		return row;
	}

	/** The text of a shown view, null when hidden. */
	private static String shown(View row, int id) {
		View v = row.findViewById(id);
		// Only VISIBLE counts as shown, so INVISIBLE and GONE both give null. The cast requires
		// the id to name a TextView; any other view type throws ClassCastException.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void contactRowOfAPersonShowsTheJobAfterADepartment() {
		Contact dept = new Contact();
		dept.setType("dept");
		Contact person = new Contact();
		person.setType("user");
		person.setJob("科长");
		// The department is bound first, so the job text has to be set when the same row is then
		// bound to the person.
		View row = reuse(new ListViewContactAdapter(context, Arrays.asList(dept, person),
				R.layout.contact_listitem, Constants.CONTACT_TYPE_GROUP));
		assertEquals("科长", shown(row, R.id.contact_listitem_post));
	}

	@Test
	public void blankFieldsClearWhatTheRowShowedBefore() {
		MessageEntity read = new MessageEntity();
		read.setStatus("未读");
		View msg = reuse(new ListViewMessageAdapter(context, Arrays.asList(read, new MessageEntity()),
				R.layout.msg_listitem));
		// Expecting "" rather than null also requires the status view to stay visible while it is
		// empty.
		assertEquals("", shown(msg, R.id.msg_listitem_status));

		Idea said = new Idea();
		said.setIdea("同意");
		View idea = reuse(new ListViewIdeaAdapter(context, Arrays.asList(said, new Idea()), R.layout.idea_listitem));
		assertEquals("", shown(idea, R.id.idea_listitem_idea));

		TaskDoneMonitorDetail done = new TaskDoneMonitorDetail();
		done.setSendUserName("张伟");
		done.setTacheName("拟办");
		done.setWaitTime("2小时");
		done.setNowUsername("吴刚");
		done.setFdFtDonetime("2013-04-25");
		View step = reuse(new ListViewDoneMonitorDetailAdapter(context,
				Arrays.asList(done, new TaskDoneMonitorDetail()), R.layout.done_monitor_detail_listitem));
		// These five fields are read directly, with no visibility check, so only the cleared text
		// is tested here.
		for (int id : new int[] { R.id.sendUserName, R.id.workName, R.id.arriveTime, R.id.signUser, R.id.signTime })
			assertEquals("", ((TextView) step.findViewById(id)).getText().toString());
	}

	@Test
	public void emergencyRowShowsAPlainDateAndClearsForNone() {
		Emergency timed = new Emergency();
		timed.setEventTime("2013-04-20 08:30:00");
		Emergency dated = new Emergency();
		dated.setEventTime("2013-04-21");
		Emergency none = new Emergency();
		none.setEventTime("");
		ListViewEmergencyAdapter adapter = new ListViewEmergencyAdapter(context,
				Arrays.asList(timed, dated, none), R.layout.emg_listitem);
		// A fresh row filled from the record that has a date and a time.
		View row = adapter.getView(0, null, null);
		// A date without a time is shown exactly as given.
		assertEquals("2013-04-21", shown(adapter.getView(1, row, null), R.id.emg_listitem_eventTime));
		// Refills the row from the timed record, so the empty case below starts from that text and
		// not from the previous date.
		adapter.getView(0, row, null);
		assertEquals("", shown(adapter.getView(2, row, null), R.id.emg_listitem_eventTime));
	}

	@Test
	public void menuRowHidesTheBadgeForNoTasks() {
		View row = reuse(new MenuAdapter(context, Arrays.asList(
				new MenuAdapter.CategoryItem(context, R.drawable.list_icon, R.string.app_name, "", 5, Home.class, 1),
				new MenuAdapter.CategoryItem(context, R.drawable.list_icon, R.string.app_name, "", 0, Home.class, 1))));
		// Null here means the badge is hidden, not just empty, after a row that showed a count of
		// 5.
		assertNull(shown(row, R.id.my_task_num));
	}
}
