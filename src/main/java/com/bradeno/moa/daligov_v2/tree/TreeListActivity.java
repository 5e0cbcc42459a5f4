/*
 * A second tree picker that loads the first levels in one background task and fetches each
 * branch's children when it is tapped. onCreate wires the header back and confirm buttons, reads
 * number and the two ids from the "bundle" extra and starts MyTask. MyTask gets the Chooser and
 * the initial node tree off the UI thread, then onPostExecute installs a TreeListAdapter and
 * creates mHandler, which stays null until then. Tapping a leaf toggles its checkbox, and tapping
 * a branch loads its children in a thread and expands it through mHandler. Confirm returns
 * comma-joined ids and labels together with the caller's number.
 */
package com.bradeno.moa.daligov_v2.tree;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.bean.Chooser;
import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;

import java.util.List;

public class TreeListActivity extends Activity implements AdapterView.OnItemClickListener {
    TreeListActivity oThis = this;
    Node node = null;
    ListView code_list;
    private Chooser chooser;
    private Handler mHandler;
    private AppContext appContext;
    private int selectMode = 0;
    private LinearLayout toolBar;
    String tacheId;
    String workflowId;
    private String number;
    private ImageView sure;
    private ImageView back;
    ProgressBar tree_head_progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext)getApplication();
        setContentView(R.layout.sys_tree_main);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        number=bundle.getString("number");
        
        selectMode = bundle.getInt("selectMode");
        sure = (ImageView)findViewById(R.id.main_head_sure);
		back=(ImageView)findViewById(R.id.main_head_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        sure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectUser();
				
			}});
        
        tree_head_progress = (ProgressBar) findViewById(R.id.tree_head_progress);
        
        toolBar = (LinearLayout)findViewById(R.id.toolBar);
        
        code_list = (ListView) findViewById(R.id.code_list);
        
        code_list.setOnItemClickListener(this);

        tacheId=bundle.getString("fdFtTacheid");
        workflowId=bundle.getString("fdCWorkflowid");
       
    	new MyTask().execute();
        

    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Node n = (Node) parent.getAdapter().getItem(position);
        // Level 0 rows ignore taps. A leaf toggles by simulating a click on the row's checkbox
        // view, and a branch passes its row position so the handler can expand that row.
        if(n.getLevel()!=0){
            if(n.isLeaf()){
                
                    CheckBox cb = (CheckBox)view.findViewById(R.id.chbSelect);
                    cb.performClick();

            }else{
                // mHandler is set only in setPreson, so this relies on the initial load having
                // finished.
                loadChildren(mHandler,n,position);
            }
        }
    }
    
    /**
     * Each selected leaf adds its node id to ids and its label to names, so both lists line up
     * index by index; branches are skipped. Example: leaves with ids 5 and 8 labelled X and Y give
     * ids "5,8" and names "X,Y".
     */
    public void selectUser(){
        List<Node> nodes = ((TreeListAdapter)code_list.getAdapter()).getSeletedNodes();
        if(nodes.size()<1){
            Toast.makeText(oThis, "没有选中任何项，请选择一个用户！", Toast.LENGTH_SHORT).show();
        }else if(!chooser.isMultiSelect() && nodes.size()>1){
            Toast.makeText(oThis, "只能选择一个续办用户，请重新选择！", Toast.LENGTH_SHORT).show();
        }else{
            String ids = "";
            String names = "";
            for (int i = 0; i < nodes.size(); i++) {
                Node n = nodes.get(i);
                if(n.isLeaf()){
                    if(!ids.equals("")) ids+=",";
                    if(!names.equals("")) names+=",";
                    ids+=n.getNodeId();
                    
                    //获取用户名用逗号分隔。
                    names+=n.getLabel();
                    
                }
            }
            if(ids.equals("")){
                Toast.makeText(oThis, "没有选中任何项", Toast.LENGTH_SHORT).show();
            }else{
            	//ids和names分别用逗号拼接后返回
                back(ids,names);
            }
        }
    }
    
    

    /**
     * Uses expansion level 1 and creates mHandler bound to this adapter, so child loads expand
     * rows in the adapter that is on the list.
     */
    private void setPreson() {
        TreeListAdapter ta=new TreeListAdapter(oThis,node);
        ta.setCheckBox(true);
        ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,R.drawable.sys_tree_tree_ec);
        ta.setExpandLevel(1);
        code_list.setAdapter(ta);
        mHandler = getLvHandler(ta);
    }
    
    /**
     * what == 1 carries the row position in arg1 and the child list in obj. A failure leaves what
     * at 0 with the exception in obj, which is why the else branch tests obj's type instead of
     * what.
     */
    private Handler getLvHandler(final TreeListAdapter adapter){
        return new Handler(){
            public void handleMessage(Message msg) {
                if (msg.what ==1) {
                    adapter.ExpandOrCollapse(msg.arg1,(List<Node>)msg.obj);
                } else if (msg.obj instanceof AppException) {
                    ((AppException) msg.obj).makeToast(oThis);
                }
            };
        };
    }
    
    /**
     * Reuses children already on the node and calls the server only when there are none, so a
     * second tap on a branch is served from memory. Any Exception, not only AppException, is
     * caught and passed to the handler.
     */
    private void loadChildren(final Handler handler,final Node currNode,final int postion){
        new Thread(){
            public void run() {
                Message msg = new Message();
                List<Node> list=null;
                try {
                    if(selectMode == 11){
                        chooser.setMultiSelect(true);
                        chooser.setRegId(appContext.getRegId());
                        chooser.setHirarchyId("4");
                        chooser.setType("user");
                        chooser.setType("user");
                    }
                    //已有子节点则直接使用，否则通过appContext获取
                    if(currNode.getChildren()==null||currNode.getChildren().size()==0){
                    	 list=appContext.getChildren(currNode,chooser);
                    }else{
                    	 list=currNode.getChildren();
                    }
                    
                    msg.arg1 = postion;
                    msg.obj = list;
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    	
    	// The confirm button stays disabled until onPostExecute of the loading task sets the list's
    	// adapter and enables it.
    	sure.setClickable(code_list.getAdapter() != null);
    }
    
    
    /**
     * Catches AppException and returns null, so doInBackground continues with a null chooser.
     */
    private Chooser getChooser(AppContext appContext,String tacheId, String workflowId){
        Chooser  chooser = null;
        try {
            chooser = ApiClient.getTreeRootNodeChooser(appContext,tacheId, workflowId);
        } catch (AppException e) {
            e.printStackTrace();
        }
        return chooser;
    }

    
    //异步加载界面
    
    private class MyTask extends AsyncTask<String, Integer, String> {


		@Override
		protected void onPreExecute() {
            tree_head_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; chooser is set before initLevelOrgNode uses it. Results
			// travel through the chooser and node fields, and the return value is always null.
			chooser=getChooser(appContext,tacheId, workflowId);
			node=appContext.initLevelOrgNode(chooser);
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
        protected void onPostExecute(String result) {
            // setPreson installs the adapter that onResume checks when it decides whether confirm
            // is clickable.
            tree_head_progress.setVisibility(View.GONE);
            sure.setClickable(true);
            setPreson();
            super.onPostExecute(result);

		}
		

		@Override
		protected void onCancelled() {
		}

	}
    
    	 /**
    	  * Puts the comma-joined ids, the names and the number received in the starting bundle on
    	  * the result intent with RESULT_OK, then closes the screen.
    	  */
    	 public void back(String ids,String names) {
    	    	   Intent intent = new Intent(this, QuestionDetailReceive.class);
    	    	   
    	    	   intent.putExtra("userIds", ids);
    	           intent.putExtra("userNames", names);	
    	          
    	           intent.putExtra("number",number);
    	    	   
    	    	   setResult(RESULT_OK, intent);   
    	    	   finish();  
    	    } 
    	
}
