/*
 * Fills detail rows from a list of TaskDoneMonitorDetail objects: a fixed icon, the title with the
 * task as its tag, a status, and five more fields that are checked before display. Child views are
 * found once per new row by ids such as icon, fileTitle and status, and cached in a ListItemView
 * set as the row's tag; recycled rows reuse that holder. The list is held by reference, so its
 * size at each getCount call sets the row count.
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
import com.bradeno.moa.daligov_v2.bean.TaskDoneMonitorDetail;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.util.List;

public class ListViewDoneMonitorDetailAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<TaskDoneMonitorDetail> listItems;// 数据集合

	/**
	 * Caches the eight child views of a row for reuse.
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView face;
		public TextView fileTitle;
		public TextView status;
		public TextView sendUserName;
		public TextView workName;
		public TextView arriveTime;
		public TextView signUser;
		public TextView signTime;
	}

	public ListViewDoneMonitorDetailAdapter(Context context,
			List<TaskDoneMonitorDetail> data, int resource) {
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

		// resource must name a layout with all eight ids; otherwise the matching holder field
		// stays null and its setText below fails.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.icon);
			listItemView.fileTitle = (TextView) convertView
					.findViewById(R.id.fileTitle);
			listItemView.status = (TextView) convertView
					.findViewById(R.id.status);
			listItemView.sendUserName = (TextView) convertView
					.findViewById(R.id.sendUserName);
			listItemView.workName = (TextView) convertView
					.findViewById(R.id.workName);
			listItemView.arriveTime = (TextView) convertView
					.findViewById(R.id.arriveTime);
			listItemView.signUser = (TextView) convertView
					.findViewById(R.id.signUser);
			listItemView.signTime = (TextView) convertView
					.findViewById(R.id.signTime);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		TaskDoneMonitorDetail task = listItems.get(position);
		// 设置控件的数据
		listItemView.face.setImageResource(R.drawable.list_icon);
		listItemView.fileTitle.setText(task.getTitle());
		// The tag lets code handling the row get the TaskDoneMonitorDetail back from the title
		// view.
		listItemView.fileTitle.setTag(task);
		// Status is always written. Each of the five fields below shows its value only when it
		// is non-empty and not exactly "null", and is cleared otherwise. That match is
		// case-sensitive, so "NULL" is still shown.
		listItemView.status.setText(task.getTacheStrutsName());
		// Writing "" instead of skipping the field matters for recycled rows, which would
		// otherwise keep the previous task's text.
		if (!StringUtils.isEmpty(task.getSendUserName())
				&& !"null".equals(task.getSendUserName()))
			listItemView.sendUserName.setText(task.getSendUserName());
		else
			listItemView.sendUserName.setText("");
		if (!StringUtils.isEmpty(task.getTacheName())
				&& !"null".equals(task.getTacheName()))
			listItemView.workName.setText(task.getTacheName());
		else
			listItemView.workName.setText("");
		// View names differ from the getters: arriveTime shows getWaitTime, signUser shows
		// getNowUsername and signTime shows getFdFtDonetime.
		if (!StringUtils.isEmpty(task.getWaitTime())
				&& !"null".equals(task.getWaitTime()))
			listItemView.arriveTime.setText(task.getWaitTime());
		else
			listItemView.arriveTime.setText("");
		if (!StringUtils.isEmpty(task.getNowUsername())
				&& !"null".equals(task.getNowUsername()))
			listItemView.signUser.setText(task.getNowUsername());
		else
			listItemView.signUser.setText("");
		if (!StringUtils.isEmpty(task.getFdFtDonetime())
				&& !"null".equals(task.getFdFtDonetime()))
			listItemView.signTime.setText(task.getFdFtDonetime());
		else
			listItemView.signTime.setText("");

		return convertView;
	}
}
