/*
 * Fills contact rows from a list of Contact objects, with call and message buttons on each row.
 * The type passed to the constructor decides how a row is filled. In CONTACT_TYPE_PINYIN mode,
 * phone, job and department are always written. In any other mode, phone and job are shown only
 * for records whose type is "user", and that area is hidden for other records. Both buttons go
 * through call or sendMsg, which pass the mobile number to UIHelper only when it passes a check.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Contact;
import com.bradeno.moa.daligov_v2.common.Constants;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.util.List;

public class ListViewContactAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<Contact> listItems;// 数据集合
	/**
	 * Set once at construction, so every row of one adapter takes the same branch in getView.
	 */
	private int type;

	static class ListItemView { // 自定义控件集合
		public TextView nodeName;
		public TextView post;
		public LinearLayout email_tel;
		public LinearLayout l_name;
		public TextView tel;
		public ImageView call;
		public ImageView sms;
		public TextView dept;
	}

	public ListViewContactAdapter(Context context, List<Contact> data,
			int resource, int type) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.type = type;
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

		// The eight child views are looked up once per new row and kept in the holder tag; the
		// else branch reads them back from a reused row.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.nodeName = (TextView) convertView
					.findViewById(R.id.contact_listitem_name);
			listItemView.post = (TextView) convertView
					.findViewById(R.id.contact_listitem_post);
			listItemView.tel = (TextView) convertView
					.findViewById(R.id.contact_listitem_tel);
			listItemView.call = (ImageView) convertView
					.findViewById(R.id.contact_listitem_call);
			listItemView.sms = (ImageView) convertView
					.findViewById(R.id.contact_listitem_sms);
			listItemView.dept = (TextView) convertView
					.findViewById(R.id.contact_listitem_dept);
			listItemView.email_tel = (LinearLayout) convertView
					.findViewById(R.id.l_email_tel);
			listItemView.l_name = (LinearLayout) convertView
					.findViewById(R.id.l_name);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final Contact record = listItems.get(position);
		// 设置控件的数据
		listItemView.nodeName.setText(record.getNodeName());
		// The name view carries its Contact as a tag, so code handling the row can read the record
		// back from the view.
		listItemView.nodeName.setTag(record);
		// Both listeners are set again on every bind and capture the final record, so a recycled
		// row's buttons act on the contact shown now, not on the one shown before.
		listItemView.sms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendMsg(record);
			}
		});
		listItemView.call.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				call(record);
			}
		});
		if (type == Constants.CONTACT_TYPE_PINYIN) {
			listItemView.tel.setText(record.getMobileTel());
			listItemView.post.setText(record.getJob());
			listItemView.dept.setText(record.getDept());
		} else {
			// The match ignores case, so "User" and "USER" also count; a null type compares false
			// and the row is handled as a non-user.
			if ("user".equalsIgnoreCase(record.getType())) {
				listItemView.tel.setText(record.getMobileTel());
				listItemView.post.setText(record.getJob());
				listItemView.post.setVisibility(View.VISIBLE);
				// Visibility is set in both branches because rows are reused; without that, a row
				// hidden for a non-user record could come back hidden for a user.
				listItemView.email_tel.setVisibility(View.VISIBLE);
			} else {
				// Only the views are hidden here; tel and post keep whatever text the row last
				// had, out of sight.
				listItemView.email_tel.setVisibility(View.GONE);
				listItemView.post.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private void call(Contact contact) {
		// The number must be non-empty per StringUtils.isEmpty and must not be a suffix of "null",
		// so "null", "ll" or "l" are skipped while a value such as "12345" goes through.
		if (!StringUtils.isEmpty(contact.getMobileTel())
				&& !"null".endsWith(contact.getMobileTel()))
			UIHelper.call(context, contact.getMobileTel());
	}

	/**
	 * Same check as in call, before the number goes to UIHelper.sendMsg.
	 */
	private void sendMsg(Contact contact) {
		if (!StringUtils.isEmpty(contact.getMobileTel())
				&& !"null".endsWith(contact.getMobileTel()))
			UIHelper.sendMsg(context, contact.getMobileTel());
	}
}
