/*
 * Binds a list of Emergency records to the rows of a ListView, with one inflated layout per
 * visible row. getView finds the row's text views once, when a layout is first inflated, and keeps
 * them in a ListItemView stored as the row's tag, so a recycled row skips those lookups. Each call
 * rewrites every bound field, including empty text for missing, short or unknown values, so a
 * reused row never keeps text from the record it showed before.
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
import com.bradeno.moa.daligov_v2.bean.Emergency;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.util.List;

public class ListViewEmergencyAdapter extends BaseAdapter {
	private Context context;

	private List<Emergency> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * Holds the looked-up views of one inflated row. The face field is declared but getView never
	 * fills it.
	 */
	static class ListItemView {
		public ImageView face;
				
		public TextView title; 
		
		public TextView eventType;
		public TextView eventTime;
		public TextView submitTime;
		public TextView dept;
        
	}

	/**
	 * The list is kept by reference, so getCount and getView read its current contents on each
	 * call. The resource must be a layout that defines the emg_listitem ids looked up in getView.
	 */
	public ListViewEmergencyAdapter(Context context, List<Emergency> data,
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

		// A null convertView means no row is free for reuse. A non-null one must have come from
		// this adapter, or the cast of its tag to ListItemView fails.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView
					.findViewById(R.id.emg_listitem_emgTitle);
			listItemView.eventType = (TextView) convertView
					.findViewById(R.id.emg_listitem_type);
			listItemView.eventTime = (TextView) convertView
					.findViewById(R.id.emg_listitem_eventTime);
			listItemView.submitTime = (TextView) convertView
					.findViewById(R.id.emg_listitem_submitTime);
			listItemView.dept = (TextView) convertView
					.findViewById(R.id.emg_listitem_receiveUnit);
			
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Emergency msg = listItems.get(position);

		// getItem returns null, so the title view's tag is where the row's Emergency can be read
		// back.
		listItemView.title.setTag(msg);
		listItemView.title.setText(msg.getTitle());

		// Only the first 10 characters are shown. For example, a 19-character time keeps
		// characters 0 to 9. A shorter time clears the field.
		if(!StringUtils.isEmpty(msg.getEventTime()) && msg.getEventTime().length()>=10){
			listItemView.eventTime.setText(msg.getEventTime().substring(0,10));
		}else{
			listItemView.eventTime.setText("");
		}
		
		listItemView.submitTime.setText(msg.getSubmitTime());

		listItemView.dept.setText(msg.getReceiveUnit());
		String s_type = "";
		// Codes 1 to 4 each pick one fixed label, and any other code, such as 0 or 5, leaves the
		// type text empty.
		switch (msg.getEmergencyType()) {
		case 1:
			s_type = "自然灾害";
			break;
		case 2:
			s_type = "事故灾难";
			break;
		case 3:
			s_type = "公共卫生事件";
			break;
		case 4:
			s_type = "社会安全事";
			break;
		default:
			s_type = "";
			break;
		}
		listItemView.eventType.setText(s_type);
		
		
		return convertView;
	}

}
