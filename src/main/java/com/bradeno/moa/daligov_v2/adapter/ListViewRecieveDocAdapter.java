/*
 * Binds TaskDoc items to list rows with a fixed icon, file title, work name, tache name, sender
 * name and wait time. It looks up the same question_listitem ids as ListViewQuestionAdapter, so it
 * works with any layout that defines them. Views are cached in a ListItemView on each inflated
 * row's tag, and all six are set again on every call, so recycled rows show only the current
 * TaskDoc.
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
import com.bradeno.moa.daligov_v2.bean.TaskDoc;

import java.util.List;

public class ListViewRecieveDocAdapter extends BaseAdapter {
	private Context context;

	private List<TaskDoc> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * Caches the icon and five text views of one row for reuse when the list view recycles it.
	 */
	static class ListItemView {
		public ImageView face;
		
		public TextView fileTitle; // 标题文字
		// 自定义控件集合
		public TextView workName;
		public TextView tacheName;
		public TextView sendUserName;
		public TextView waitTime;
        
	}

	/**
	 * The list is stored by reference, so getCount and getView see its current contents. The
	 * layout passed in must define the question_listitem ids, not ids specific to this adapter.
	 */
	public ListViewRecieveDocAdapter(Context context, List<TaskDoc> data,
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

		// A recycled convertView must carry the ListItemView tag set on inflation, since the cast
		// is not checked.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.question_listitem_userface);
			listItemView.fileTitle = (TextView) convertView
					.findViewById(R.id.question_listitem_title);
			listItemView.workName = (TextView) convertView
					.findViewById(R.id.question_listitem_workName);
			listItemView.tacheName = (TextView) convertView
					.findViewById(R.id.question_listitem_tacheName);
			listItemView.sendUserName = (TextView) convertView
					.findViewById(R.id.question_listitem_sendUserName);
			listItemView.waitTime = (TextView) convertView
					.findViewById(R.id.question_listitem_waitTime);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		TaskDoc task = listItems.get(position);

		// The same drawable goes on every row. It is reset on each call so that a reused row
		// always shows it.
		listItemView.face.setImageResource(R.drawable.list_icon);

		listItemView.fileTitle.setText(task.getFileTitle());
		// getItem returns null, so the TaskDoc is attached as the title view's tag for retrieval
		// from the row.
		listItemView.fileTitle.setTag(task);
		listItemView.workName.setText(task.getWorkName());
		listItemView.tacheName.setText(task.getTacheName());
		listItemView.sendUserName.setText(task.getSendUserName());
		listItemView.waitTime.setText(task.getWaitTime());

		return convertView;
	}

}
