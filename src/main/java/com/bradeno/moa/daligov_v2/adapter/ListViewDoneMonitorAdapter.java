/*
 * Fills rows from a list of TaskDoneMonitor objects with the document title, workflow name,
 * creator name and creation time, plus a fixed list icon. Row views are built once and their
 * children cached in a ListItemView tag. Every field is rewritten on each bind, so a reused row
 * shows only the current task.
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
import com.bradeno.moa.daligov_v2.bean.TaskDoneMonitor;

import java.util.List;

public class ListViewDoneMonitorAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<TaskDoneMonitor> listItems;// 数据集合

	/**
	 * Caches the five child views of a row so binding a recycled row skips the lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView face;
		public TextView fileTitle;
		public TextView workName;
		public TextView sendUserName;
		public TextView waitTime;
	}

	public ListViewDoneMonitorAdapter(Context context,
			List<TaskDoneMonitor> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// Only a missing convertView causes inflation; the layout given as resource must contain
		// all five question_listitem ids.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.question_listitem_userface);
			listItemView.fileTitle = (TextView) convertView
					.findViewById(R.id.question_listitem_title);
			listItemView.workName = (TextView) convertView
					.findViewById(R.id.question_listitem_workName);
			listItemView.sendUserName = (TextView) convertView
					.findViewById(R.id.question_listitem_sendUserName);
			listItemView.waitTime = (TextView) convertView
					.findViewById(R.id.question_listitem_waitTime);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		TaskDoneMonitor task = listItems.get(position);
		// 设置控件的数据
		listItemView.face.setImageResource(R.drawable.list_icon);
		listItemView.fileTitle.setText(task.getDocTitle());
		// The task is kept on the title view as a tag, so code handling the row can read it back.
		listItemView.fileTitle.setTag(task);
		listItemView.workName.setText(task.getWorkflowName());
		listItemView.sendUserName.setText(task.getCreateName());
		// The waitTime view is filled from getCreateTime.
		listItemView.waitTime.setText(task.getCreateTime());

		return convertView;
	}
}
