/*
 * Lists MessageEntity items with their title, release time and status. A row's text views are
 * found once when its layout is inflated and are kept in a ListItemView on the row's tag, so
 * recycled rows skip the lookups. Each call writes all three fields, and an unusable status
 * becomes empty text, so a recycled row never keeps the status of an earlier message.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.MessageEntity;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.util.List;

public class ListViewMessageAdapter extends BaseAdapter {
	private Context context;

	private List<MessageEntity> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * Caches the title, release time and status views of one row.
	 */
	static class ListItemView {
		public TextView msgTitle;
		// 自定义控件集合
		public TextView releseTime;
		public TextView status;
        
	}

	/**
	 * The list is stored by reference, so items added to it later count once getCount is called
	 * again. The layout must contain the msg_listitem ids.
	 */
	public ListViewMessageAdapter(Context context, List<MessageEntity> data,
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

		// A non-null convertView is assumed to carry the ListItemView tag set on inflation, since
		// the tag is cast without a check.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.msgTitle = (TextView) convertView
					.findViewById(R.id.msg_listitem_msgTitle);
			listItemView.releseTime = (TextView) convertView
					.findViewById(R.id.msg_listitem_realeseTime);
			listItemView.status = (TextView) convertView
					.findViewById(R.id.msg_listitem_status);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		MessageEntity msg = listItems.get(position);

		// getItem returns null, so the message is attached as the title view's tag for retrieval
		// from the row.
		listItemView.msgTitle.setTag(msg);
		listItemView.msgTitle.setText(msg.getMsgTitle());

		listItemView.releseTime.setText(msg.getReleaseTime());
		// A blank status or the exact lowercase "null" is not shown, and clears the field. Unlike
		// the idea adapter, this test is case-sensitive and does not trim.
		if(!StringUtils.isEmpty(msg.getStatus()) && !"null".equals(msg.getStatus())){
			listItemView.status.setText(msg.getStatus());
		}else{
			listItemView.status.setText("");
		}
		
		return convertView;
	}

}
