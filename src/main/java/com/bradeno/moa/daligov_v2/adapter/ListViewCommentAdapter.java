/*
 * Fills rows from a list of Comment objects, putting date, face, author, author id and content
 * into five TextViews of the row layout given by resource id. A row view's children are looked up
 * once, kept in a ListItemView set as the view's tag, and read back when that view is reused. The
 * caller's list is held by reference and sets the row count directly.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Comment;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<Comment> listItems;// 数据集合

	/**
	 * Caches a row's child views so a recycled row skips the lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView pubDate;
		public TextView portrait;
		public TextView author;
		public TextView authorid;
		public TextView content;
	}

	public ListViewCommentAdapter(Context context, List<Comment> data,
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

		// A row is inflated only when no view is offered for reuse; its five TextViews are found
		// once and cached in the holder, which the else branch reads back.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.pubDate = (TextView) convertView
					.findViewById(R.id.comment_spjl_listitem_pubDate);
			listItemView.portrait = (TextView) convertView
					.findViewById(R.id.comment_spjl_listitem_portrait);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.comment_spjl_listitem_author);
			listItemView.authorid = (TextView) convertView
					.findViewById(R.id.comment_spjl_listitem_authorid);
			listItemView.content = (TextView) convertView
					.findViewById(R.id.comment_spjl_listitem_content);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Each of the five fields is overwritten on every bind, so a reused row holds only this
		// comment's values.
		Comment comment = listItems.get(position);
		// 设置控件的数据
		listItemView.pubDate.setText(comment.getPubDate());
		// portrait is a TextView, so the value from getFace is shown as text, not loaded as an
		// image.
		listItemView.portrait.setText(comment.getFace());
		listItemView.author.setText(comment.getAuthor());
		listItemView.authorid.setText(comment.getAuthorId());
		listItemView.content.setText(comment.getContent());

		return convertView;
	}
}
