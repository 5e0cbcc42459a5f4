/*
 * Supplies toolbar buttons to a grid, one cell per entry in names, inflating the toolbar item
 * layout and filling only its text. Item ids come from the parallel positions array, so a click
 * handler receiving the id gets the button number rather than the cell index.
 */
package com.bradeno.moa.daligov_v2.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;

/**
 * 底部工具栏(GridView)的适配器
 */
public class ToolbarAdapter extends BaseAdapter {

	private LayoutInflater lif;
	private String[] names;
	private int[] positions;

	/**
	 * @param context
	 * @param names
	 *            按钮文字
	 * @param icons
	 *            按钮图标(调用者传null，不显示图标)
	 * @param positions
	 *            按钮的编号
	 */
	public ToolbarAdapter(Context context, String[] names, int[] icons, int[] positions) {
		this.lif = LayoutInflater.from(context);
		this.names = names;
		this.positions = positions;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// positions must have at least names.length entries, or this indexing throws
		// ArrayIndexOutOfBoundsException.
		return positions[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = lif.inflate(R.layout.sys_tree_item_toolbar, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item_text);
		tv.setText(names[position]);
		return convertView;
	}
}
