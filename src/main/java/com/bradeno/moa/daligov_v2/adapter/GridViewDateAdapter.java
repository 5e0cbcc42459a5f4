/*
 * Binds a list of maps to grid cells: each cell shows the String stored under key "itemText" and
 * uses the drawable resource id under key "itemImage" as a background, with the image forced
 * square at the given width. The constructor copies the entries into its own ArrayList, so adding
 * to or removing from the caller's list later does not change the count; the maps themselves stay
 * shared.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewDateAdapter extends BaseAdapter {
	
	private List<HashMap<String, Object>> lstData;  
    private Context context;  
    private TextView itemText;  
    private ImageView itemImage;  
    private int width;
	public static final int SIZE = 9;
	
	public GridViewDateAdapter(Context context,List<HashMap<String, Object>> lstData,int width) {
		this.context = context;
		this.width=width;
		this.lstData = new ArrayList<HashMap<String,Object>>();
        for (int i = 0; i < lstData.size(); i++) {  
        	this.lstData.add(lstData.get(i));  
        }  
		
	}

	@Override
	public int getCount() {
		return lstData.size();
	}

	@Override
	public Object getItem(int position) {
		return lstData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = lstData.get(position);
		// Every call inflates a fresh cell and never uses convertView, so the itemText and
		// itemImage fields only point at the most recently built cell.
		View view = LayoutInflater.from(this.context).inflate(R.layout.griditem, null);
		itemText=(TextView) view.findViewById(R.id.textView_ItemText);
		itemImage=(ImageView) view.findViewById(R.id.imageView_ItemImage);
		itemText.setText((String)map.get("itemText"));
		// The value must be an Integer resource id; a map with no "itemImage" entry fails when the
		// null is unboxed.
		itemImage.setBackgroundResource((Integer)map.get("itemImage") );
		// width is in pixels and sets both sides; for example, 120 gives a 120x120 image with 5
		// pixel side margins and 10 pixel top and bottom margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width);
		lp.setMargins(5,10,5,10);
		itemImage.setLayoutParams(lp);
		return view;
	}

}
