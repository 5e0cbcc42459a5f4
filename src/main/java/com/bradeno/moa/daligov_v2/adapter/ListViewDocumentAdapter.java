/*
 * Fills rows from a list of Document objects, and the module number given to the constructor
 * decides which document fields go into which views. Received-document mode shows the company
 * name, receive date and document number. Draft mode shows the user name, posting unit, process
 * date and update date. Any other module shows the posting unit, process date and file number.
 * Every mode sets the same list icon and the title, with the Document kept as the title's tag.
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
import com.bradeno.moa.daligov_v2.bean.Document;
import com.bradeno.moa.daligov_v2.common.ModeConstants;

import java.util.List;

public class ListViewDocumentAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<Document> listItems;// 数据集合
	/**
	 * Compared against ModeConstants in getView; it stays fixed for the adapter's life, so all
	 * rows, new or recycled, go through the same branch.
	 */
	private int module;

	static class ListItemView { // 自定义控件集合
		public ImageView face;
		public TextView title;
		public TextView fileNo;
		public TextView dept;
		public TextView releaseTime;
		public TextView draftDeptName;
	}

	public ListViewDocumentAdapter(Context context, List<Document> data,
			int resource, int module) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.module = module;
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

		// Only a missing convertView causes inflation; the six child views are then cached in the
		// holder tag for reuse.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.document_listitem_userface);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.document_listitem_title);
			listItemView.fileNo = (TextView) convertView
					.findViewById(R.id.document_listitem_fileNo);
			listItemView.dept = (TextView) convertView
					.findViewById(R.id.document_listitem_dept);
			listItemView.releaseTime = (TextView) convertView
					.findViewById(R.id.document_listitem_releaseTime);
			listItemView.draftDeptName = (TextView) convertView
					.findViewById(R.id.draft_dept_name);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Document document = listItems.get(position);
		if (module == ModeConstants.M_DOC_QUERY_RECEIVE) {
			listItemView.face.setImageResource(R.drawable.list_icon);
			listItemView.dept.setText(document.getCompName());
			listItemView.releaseTime.setText(document.getReceiveDate());
			// A null number, or the text "null" in any case such as "NULL", leaves the field
			// blank; clearing it matters because a recycled row would otherwise keep the previous
			// document's number.
			if (document.getDocumentNo() != null
					&& !"null".equalsIgnoreCase(document.getDocumentNo()))
				listItemView.fileNo.setText(document.getDocumentNo());
			else
				listItemView.fileNo.setText("");
		} else if (module == ModeConstants.M_DOC_QUERY_DRAFT) {
			listItemView.face.setImageResource(R.drawable.list_icon);
			// In this mode the views take other data: fileNo shows the user name, dept shows the
			// process date and releaseTime shows the update date. draftDeptName is written only in
			// this branch.
			listItemView.fileNo.setText(document.getUserName());
			listItemView.draftDeptName.setText(document.getPostingUnitName());
			listItemView.dept.setText(document.getProcessDate());
			listItemView.releaseTime.setText(document.getUpdateDate());
		} else {
			listItemView.face.setImageResource(R.drawable.list_icon);
			listItemView.dept.setText(document.getPostingUnitName());
			listItemView.releaseTime.setText(document.getProcessDate());
			// Same rule as in the received branch, applied to getFileNumber.
			if (document.getFileNumber() != null
					&& !"null".equalsIgnoreCase(document.getFileNumber()))
				listItemView.fileNo.setText(document.getFileNumber());
			else
				listItemView.fileNo.setText("");
		}
		listItemView.title.setText(document.getTitle());
		// The tag lets code handling the row get the Document back from the title view.
		listItemView.title.setTag(document);

		return convertView;
	}
}
