/*
 * Renders a list of MeetingNotice entries, each row showing a fixed icon, the meeting title, the
 * end time and the status. The first inflation of a row layout looks up its views into a
 * ListItemView kept on the row's tag, and later calls with that recycled row read the holder back.
 * All four views are set on every call, so a reused row fully reflects its new notice.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.MeetingNotice;

import java.util.List;

public class ListViewMeetingNoticeAdapter extends BaseAdapter {
	private Context context;

	private List<MeetingNotice> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * Holds the icon and three text views of one row, found once per inflated layout.
	 */
	static class ListItemView {
		public ImageView face;
				
		public TextView meetingTitle; 
		
		public TextView endTime;
		public TextView status;

        
	}

	/**
	 * The data list is kept by reference and read again on each getCount and getView call. The
	 * layout must define the meeting_notice_listitem ids.
	 */
	public ListViewMeetingNoticeAdapter(Context context, List<MeetingNotice> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// A reused convertView is expected to be one this adapter inflated, since its tag is cast
		// to ListItemView.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.meeting_notice_listitem_userface);
			listItemView.meetingTitle = (TextView) convertView
					.findViewById(R.id.meeting_notice_listitem_title);
			listItemView.endTime = (TextView) convertView
					.findViewById(R.id.meeting_notice_listitem_end_time);
			listItemView.status = (TextView) convertView
					.findViewById(R.id.meeting_notice_listitem_status);
            

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		MeetingNotice msg = listItems.get(position);

		// Every row gets the same drawable. It is set on each call so that the icon does not
		// depend on what a reused row held before.
		listItemView.face.setImageResource(R.drawable.widget_workflow_send2);

		listItemView.meetingTitle.setText(msg.getMeetingTitle());
		// getItem returns null, so the MeetingNotice is reachable from the row through the title
		// view's tag.
		listItemView.meetingTitle.setTag(msg);
		listItemView.endTime.setText(msg.getEndTime());
		listItemView.status.setText(msg.getStatus());

		return convertView;
	}

}
