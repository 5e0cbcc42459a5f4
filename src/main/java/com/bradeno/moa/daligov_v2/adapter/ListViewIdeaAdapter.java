/*
 * Shows a list of Idea entries, one row each, with node name, actor, deal time and the idea text.
 * Row views are looked up once per inflated layout and kept in a ListItemView on the row's tag, so
 * recycled rows reuse them. Every field is written on each call, with empty text as the fallback
 * for the idea, so a recycled row never shows a previous entry's values.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Idea;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.util.List;

public class ListViewIdeaAdapter extends BaseAdapter {
	private Context context;

	private List<Idea> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * Caches the four text views of one row so that findViewById runs only when a layout is first
	 * inflated.
	 */
	static class ListItemView {
		public TextView nodeName;
						
		public TextView actor; 
		
		public TextView dealTime;
		public TextView idea;

        
	}

	/**
	 * The list is held by reference, so getCount reports its size at the time of the call. The
	 * layout must define the idea_listitem ids.
	 */
	public ListViewIdeaAdapter(Context context, List<Idea> data,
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

		// A recycled convertView must carry the ListItemView tag set below, which holds for rows
		// that this adapter inflated.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.nodeName = (TextView) convertView
					.findViewById(R.id.idea_listitem_nodeName);
			listItemView.actor = (TextView) convertView
					.findViewById(R.id.idea_listitem_actor);
			listItemView.dealTime = (TextView) convertView
					.findViewById(R.id.idea_listitem_dealTime);
			listItemView.idea = (TextView) convertView
					.findViewById(R.id.idea_listitem_idea);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Idea idea = listItems.get(position);

		// getItem returns null, so the Idea is attached as the node name view's tag for lookup
		// from the row.
		listItemView.nodeName.setTag(idea);
		listItemView.nodeName.setText(idea.getNodeName());
		listItemView.actor.setText(idea.getActor());
		listItemView.dealTime.setText(idea.getDealTime());

		// Blank text and the literal word "null", in any case and with surrounding spaces, count
		// as no idea and clear the field.
		if(!StringUtils.isEmpty(idea.getIdea()) && !"null".equalsIgnoreCase(idea.getIdea().trim())){
			listItemView.idea.setText(idea.getIdea());
		}else{
			listItemView.idea.setText("");
		}
		
		return convertView;
	}

}
