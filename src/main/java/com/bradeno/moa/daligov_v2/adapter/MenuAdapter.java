/*
 * Fills a menu list with one row per CategoryItem, showing its icon, its title and a count badge
 * that appears only when the count is positive. The items live in a static list that each
 * constructor call replaces, so every MenuAdapter instance and any code reading menu_list share
 * the list passed in most recently. Rows are recycled without a holder: views are looked up on
 * every call, and the row's tag is set to its CategoryItem.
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

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Static, so it outlives any one adapter, and a second MenuAdapter swaps the list under the
	 * first one.
	 */
	public static List<CategoryItem> menu_list = new ArrayList<CategoryItem>();
	
	public MenuAdapter(Context context, List<CategoryItem> items){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		menu_list = items;
	}
	
	

	@Override
	public int getCount() {
		return menu_list.size();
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
		// A recycled row is reused as it is. Badge visibility is set in both branches below, so a
		// reused row cannot keep a badge from its previous item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.left_icon);
		
		CategoryItem categoryItem = menu_list.get(position);
		icon.setBackgroundResource(categoryItem.mIconId);
		TextView text = (TextView) convertView.findViewById(R.id.submenu_title);
		text.setText(categoryItem.mTitle);
		
		// Counts above 99 are capped, so 150 shows "99+" and 42 shows "42". Zero or less hides
		// the badge.
		if(categoryItem.num >0){
			TextView num = (TextView) convertView.findViewById(R.id.my_task_num);
			num.setVisibility(View.VISIBLE);
			if(categoryItem.num >99){
				num.setText("99+");
			}else {
				num.setText(String.valueOf(categoryItem.num));
			}
			
		}else{
			convertView.findViewById(R.id.my_task_num).setVisibility(View.GONE);
		}
		// The tag is replaced on each call, so it always holds the item currently shown in this
		// row rather than the one it was first inflated for.
		convertView.setTag(categoryItem);
		return convertView;
	}
	
	/**
	 * One menu entry: icon resource, title text, count string, badge number, a class and a module
	 * code, all as public mutable fields.
	 */
	public static class CategoryItem {

		/**
		 * 图标id
		 */
		public int mIconId;

		/**
		 * 菜单名称
		 */
		public String mTitle;

		/**
		 * 角标数量
		 */
		public String mCount;
		
		public int num;
		
		public Class clazz;
		
		public int module_code;

		/**
		 * The title argument is a string resource id, resolved through the context once at
		 * construction.
		 */
		public CategoryItem(Context context, int icon, int title, String count,
				int num, Class clazz,int module_code) {
			this.mIconId = icon;
			this.mTitle = context.getString(title);
			this.num = num;
			this.mCount = count;
			this.clazz = clazz;
			this.module_code = module_code;
		}

		/**
		 * num is not set, so it stays 0 and getView hides the badge for this item.
		 */
		public CategoryItem(Context context, int icon, int title, String count,Class clazz,int module_code) {
			this.mIconId = icon;
			this.mTitle = context.getString(title);
			this.mCount = count;
			this.clazz = clazz;
			this.module_code = module_code;
		}
		
		/**
		 * The title is taken as literal text. num, clazz and module_code keep the Java defaults 0,
		 * null and 0, so this item shows no badge.
		 */
		public CategoryItem(Context context, int icon, String title,
				String count) {
			this.mIconId = icon;
			this.mTitle = title;
			this.mCount = count;

		}
	}

}
