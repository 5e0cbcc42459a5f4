/*
 * Fills rows from a list of ApproveRecord objects, writing six of its text fields into matching
 * TextViews of the row layout given by resource id. Rows are recycled: when a row view is first
 * built, its children are looked up once and kept in a ListItemView stored as the view's tag, and
 * later binds read that holder instead of searching again. The list is held by reference, so
 * changes to it appear after the adapter is notified.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.ApproveRecord;

import java.util.List;

public class ListViewApproveAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<ApproveRecord> listItems;// 数据集合

	/**
	 * Caches a row's child views so a recycled row needs no findViewById calls.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView nodeName;
		public TextView arriveTime;
		public TextView signer;
		public TextView sender;
		public TextView completeStatus;
		public TextView signTime;
	}

	/**
	 * resource must name a layout that contains every approve_listitem id used in getView;
	 * otherwise the matching holder field stays null and the setText on it fails.
	 */
	public ListViewApproveAdapter(Context context, List<ApproveRecord> data,
			int resource) {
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

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.nodeName = (TextView) convertView
					.findViewById(R.id.approve_listitem_nodeName);
			listItemView.arriveTime = (TextView) convertView
					.findViewById(R.id.approve_listitem_arriveTime);
			listItemView.completeStatus = (TextView) convertView
					.findViewById(R.id.approve_listitem_completeStatus);
			listItemView.signer = (TextView) convertView
					.findViewById(R.id.approve_listitem_signer);
			listItemView.sender = (TextView) convertView
					.findViewById(R.id.approve_listitem_sender);
			listItemView.signTime = (TextView) convertView
					.findViewById(R.id.approve_listitem_signTime);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// All six fields are written on every bind, including reused rows, so no text from the
		// row's previous record stays visible.
		ApproveRecord approveRecord = listItems.get(position);
		// 设置控件的数据
		listItemView.nodeName.setText(approveRecord.getNodeName());
		listItemView.arriveTime.setText(approveRecord.getArriveTime());
		listItemView.signTime.setText(approveRecord.getSignTime());
		listItemView.completeStatus
				.setText(approveRecord.getCompleteStatus());
		listItemView.signer.setText(approveRecord.getSigner());
		listItemView.sender.setText(approveRecord.getSender());

		return convertView;
	}
}
