/*
 * Shows an APN setup guide screen with no title bar. The setting button opens Step1 and closes
 * this screen, while both guide icons call the inherited finishGuide. Static helpers query the
 * telephony carriers provider. One returns the preferred APN's name, and another reports whether
 * any APN entry's apn column contains a given string. A private method logs the preferred APN
 * rows.
 */
package com.bradeno.moa.daligov_v2.apnsetting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;

public class MainActivity extends BaseApnAct{
	/**
	 * Column read by getDefaultApnAlias.
	 */
	private static String APN_NAME = "name";
	
    /**
     * Full carriers table, searched by isAPNExist.
     */
    private static Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
       
    private Button cancle;

    private Button setting;

	/**
	 * With this non-empty value, the check in onCreate shows cannotuse and hides canuse.
	 */
	private String PRIVATE_APN = "DLZW.YN";
    
    ImageView need;
    ImageView neednot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
  	Log.d("cwy","on create");
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the reverse
		// order throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setting_apn);

		setting = (Button)findViewById(R.id.btn_setting);
		((TextView)findViewById(R.id.default_apn)).setText(R.string.if1);
		((TextView)findViewById(R.id.if1)).setText(R.string.if2);
		
		// An empty APN name shows canuse; any other value shows cannotuse.
		if(PRIVATE_APN.equals("")){
			((TextView)findViewById(R.id.canuse)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.cannotuse)).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.cannotuse)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.canuse)).setVisibility(View.GONE);
		}
		
		
	   

		setting.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(final View v) {
			
			setApn();
			
			}
			}
			);
		
		//设置我不再提示的功能
		need = (ImageView)findViewById(R.id.need);
		neednot = (ImageView)findViewById(R.id.neednot);
		
		// Both icons run the same finishGuide, so which one is tapped makes no difference here.
		need.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(final View v) {
		            finishGuide();
			}
		});
		neednot.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(final View v) {
		            finishGuide();
			}
		});
	}

	private void setApn(){
		Intent intent = new Intent(MainActivity.this, Step1.class);
		startActivity(intent);
		// finish() removes this screen, so going back from Step1 does not return here.
		finish();	
	}
	
	
	  /**
	   * Returns null when the query gives no cursor or no rows. Each row overwrites name, so with
	   * several rows the last one is returned.
	   */
	  public static String getDefaultApnAlias(Context context) {
	        Uri preferdApnUri = Uri.parse("content://telephony/carriers/preferapn");
	        ContentResolver cr = context.getContentResolver();
	        Cursor cu = cr.query(preferdApnUri, new String[] { "_id", "name", "apn" }, null,
	                null, null);
	        String name = null;
	        while (cu != null && cu.moveToNext()) {
	            name = cu.getString(cu
	                    .getColumnIndex(APN_NAME));

	        }
	        if (cu != null) {
	            cu.close();
	        }

	        return name;
	    }
	  
	  /**
	   * Each row is logged as id, name and apn joined with no separator; for example id 3, name
	   * "A" and apn "b" log as "3Ab".
	   */
	  private void displayDefaultAPN(){
	        Uri preferdApnUri = Uri.parse("content://telephony/carriers/preferapn");
	        ContentResolver cr = this.getContentResolver();
	        Cursor cu = cr.query(preferdApnUri, new String[] { "_id", "name", "apn" }, null,
	                null, null);
		  
	        while (cu != null && cu.moveToNext()) {
	            short id = cu.getShort(cu
	                    .getColumnIndex("_id"));
	            
	            String name = cu.getString(cu
	                    .getColumnIndex("name"));
	            
	            String apn = cu.getString(cu
	                    .getColumnIndex("apn"));
	            
	            Log.v("cwy apn is", id+name+apn);
	        }
	        if (cu != null) {
	            cu.close();
	        }
	  }
	
	//判断是否存在指定的网络接入点配置
	public static boolean isAPNExist(Context context,String PRIVATE_APN) {
		// -1 stands for "not found". Only the first row of the result is read, and its _id
		// replaces the -1.
		int currentID = -1;
		ContentResolver cr = context.getContentResolver();
		  
        // The value is wrapped in % wildcards, so any apn that contains it matches, for example
        // "xDLZW.YNx" for "DLZW.YN".
        Cursor cu = cr.query(APN_LIST_URI, new String[] { "_id", "name", "apn" },"apn like ?",
                new String[] { "%"+PRIVATE_APN+"%" }, null);
        
        if (cu != null && cu.moveToNext()) {
            short id = cu.getShort(cu
                    .getColumnIndex("_id"));
 
            currentID = id;
  
        }
        if (cu != null) {
            cu.close();
        }
	        
        if(currentID != -1){
        	return true;
        }else{
		      return false;
        }
	
	}
 
	
}
