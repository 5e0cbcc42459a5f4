/*
 * Lists the phone numbers passed in the "number" extra as one comma-separated string, one row per
 * number, and dials the tapped number through UIHelper. The list is built once in onCreate and
 * does not change afterwards.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogAct extends BaseActivity {

	private ListView lvNumber;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tel);
		number = this.getIntent().getStringExtra("number");
		initView();
	}

	private void initView() {
		lvNumber = (ListView) this.findViewById(R.id.number);
		// split keeps empty pieces in the middle but drops trailing ones, so "a,,b," gives three
		// rows: "a", an empty row and "b".
		String[] numbers=number.split(",");
		List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
		for(String num:numbers){
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("TEL_NO", num);
			data.add(map);
		}
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(
				DialogAct.this,
				data,
				R.layout.tel_number_list_item,
				new String[] {"TEL_NO"},
				new int[] {R.id.tel_no});
		lvNumber.setAdapter(mSimpleAdapter);
		
		lvNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item at the tapped position is the map built above, so TEL_NO yields exactly
				// the piece produced by the split.
				String num =(String) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("TEL_NO");
				UIHelper.call(DialogAct.this, num);
			}
		});
	}
	
}
