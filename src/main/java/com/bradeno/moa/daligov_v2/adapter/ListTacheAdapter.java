/*
 * Shows each Tache as a one-line row holding its name and uses the position as the row id. The
 * caller's list is kept rather than copied, so changes to it show once the view refreshes.
 */
package com.bradeno.moa.daligov_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Tache;

import java.util.List;

public class ListTacheAdapter extends BaseAdapter {
	
	private List<Tache> nextTacheList;
	private Context mContext;
	
	public ListTacheAdapter(Context context, List<Tache> nextTacheList) {
		mContext = context;
		this.nextTacheList = nextTacheList;
	}

	@Override
	public int getCount() {
		return nextTacheList.size();
	}

	@Override
	public Object getItem(int position) {
		return nextTacheList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// A new row is inflated on each call and any recycled view is ignored, so nothing carries
		// over between positions.
		convertView = layoutInflater.inflate(R.layout.spinner_next_tache, null);
		if (convertView != null) {
			TextView textViewTacheName = (TextView)convertView.findViewById(R.id.tacheName);
			textViewTacheName.setText(nextTacheList.get(position).getTacheName());
			// The TextView carries its Tache as a tag, so code handling the row can get the object
			// back from the view.
			textViewTacheName.setTag(nextTacheList.get(position));
		}
		return convertView;
	}

}
