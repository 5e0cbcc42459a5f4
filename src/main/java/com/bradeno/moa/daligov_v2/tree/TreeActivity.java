/*
 * Shows an organisation tree in a ListView, loads it from the server in stages and returns the
 * chosen leaf values to the caller. onCreate reads the task and workflow ids from the "bundle"
 * extra and puts a placeholder root in the list. It then creates lvMainHandler and starts a
 * background thread that fetches the Chooser and the root data into rootNode. Each row tap starts
 * another thread that adds the tapped node's new children and toggles that row. Both threads
 * report through lvMainHandler, which rebuilds the adapter on the UI thread, and the confirm
 * button passes the selected leaf values back through setResult.
 */
package com.bradeno.moa.daligov_v2.tree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.bean.Chooser;
import com.bradeno.moa.daligov_v2.bean.TreeNodeBean;
import com.bradeno.moa.daligov_v2.bean.TreeNodeBeanList;
import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;

import java.util.List;

/**
 * Fields are shared between the UI thread and the loader threads: chooser is set by the root
 * loader and read by the child loader and the confirm button, and rootNode is filled in place by
 * the root loader.
 */
public class TreeActivity extends Activity implements AdapterView.OnItemClickListener {

    private TreeAdapter treeAdapter;
    private Handler lvMainHandler;
    ListView code_list;
    /**
     * Lets the anonymous listener and handler classes reach this activity as a Context for toasts
     * and the adapter.
     */
    TreeActivity oThis = this;
    /**
     * Stays the same Node object for the activity's life; loadLvRootTreeData overwrites its fields
     * instead of replacing it, so every adapter built in setTreeAdapter points at it.
     */
    Node rootNode = null;
    private LinearLayout toolBar;
    ProgressBar tree_head_progress;
    private AppContext appContext;
    private Chooser chooser;
    /**
     * Read from the bundle; the value 11 makes the child loader switch the shared chooser to
     * multi-select user lookups, and any other value leaves chooser as getChooser returned it.
     */
    private int selectMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_tree_main);
        // The caller must supply the "bundle" extra; missing id keys read as null and a missing
        // selectMode reads as 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String tacheId=bundle.getString("fdFtTacheid");
        String workflowId=bundle.getString("fdCWorkflowid");
        selectMode = bundle.getInt("selectMode");

        tree_head_progress = (ProgressBar) findViewById(R.id.tree_head_progress);
        
        toolBar = (LinearLayout)findViewById(R.id.toolBar);
        
        code_list = (ListView) findViewById(R.id.code_list);
        code_list.setOnItemClickListener(this);

        // Labels pair with positions 0 (confirm) and 1 (back), the indexes the toolbar click
        // switch tests.
        setToolBar(new String[]{"确  定","返  回"}, new int[]{0,1});


        appContext = (AppContext)getApplication();
        // rootNode is null here on every new instance, so a loading placeholder with no checkbox
        // is shown until the root data arrives.
        if(rootNode == null){
            rootNode = new Node("正在加载中...","");
            rootNode.setCheckBox(false);
        }

        // Order matters: the adapter must exist before initTreeListViewData captures it in the
        // handler, and the handler must exist before loadLvRootTreeData hands it to the thread.
        this.setTreeAdapter();

        this.initTreeListViewData();

        this.loadLvRootTreeData(lvMainHandler, rootNode, tacheId, workflowId);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The child fetch runs in the background, so ExpandOrCollapse below acts on the children
        // present now, and the list is rebuilt again when the handler gets what == 1.
        Node currNode = (Node)parent.getAdapter().getItem(position);
        this.loadLvTreeData(lvMainHandler, currNode, selectMode);
        TreeAdapter trAd = (TreeAdapter)parent.getAdapter();
        trAd.ExpandOrCollapse(position);
    }

    /**
     * Called from onCreate and again from the handler after each successful load; each call puts a
     * new TreeAdapter over the same rootNode on the list.
     */
    private void setTreeAdapter(){
        treeAdapter = new TreeAdapter(oThis, rootNode);
        treeAdapter.setCheckBox(true);
        treeAdapter.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,R.drawable.sys_tree_tree_ec);
        code_list.setAdapter(treeAdapter);
    }

    /**
     * Clears toolBar before adding a new two-column GridView, so calling it again replaces the
     * buttons instead of stacking them.
     */
    private void setToolBar(String[] name_array,int[] pos_array){
        toolBar.removeAllViews();
        GridView toolbarGrid = new GridView(this);
        toolbarGrid.setNumColumns(2);
        toolbarGrid.setGravity(Gravity.CENTER);
        ToolbarAdapter adapter = new ToolbarAdapter(this,name_array, null, pos_array);
        toolbarGrid.setAdapter(adapter);
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // arg2 is the tapped grid position, matching the pos_array values passed in.
                switch(arg2){
                    case 0://确  定
                        // Checks run in order: nothing selected, then more than one selected while
                        // the chooser is single-select, then no leaf in the selection. Selected
                        // branch nodes are skipped, so selecting only departments gives the last
                        // toast. Example: two leaves with values 7 and 9 plus their parent branch
                        // give msg "7,9".
                        List<Node> nodes = ((TreeAdapter)code_list.getAdapter()).getSeletedNodes();
                        if(nodes.size()<1){
                            Toast.makeText(oThis, "没有选中任何项，请选择一个用户！", Toast.LENGTH_SHORT).show();
                        }else if(!chooser.isMultiSelect() && nodes.size()>1){
                            Toast.makeText(oThis, "只能选择一个续办用户，请重新选择！", Toast.LENGTH_SHORT).show();
                        }else{
                            String msg = "";
                            Node n = null;
                            for (int i = 0; i < nodes.size(); i++) {
                                n = nodes.get(i);
                                if(n.isLeaf()){
                                    if(!msg.equals("")) msg+=",";
                                    msg+=n.getValue();
                                }
                            }
                            if(msg.equals("")){
                                Toast.makeText(oThis, "没有选中任何项", Toast.LENGTH_SHORT).show();
                            }else{
                                back(msg);
                            }
                        }
                        break;
                    case 1://返  回
                        oThis.finish();
                        break;
                }
            }});

        toolBar.addView(toolbarGrid);
    }
    
    /**
     * Only the result code and the "userIds" extra reach the caller through setResult; finish then
     * closes this screen.
     */
    public void back(String ids) {
    	   Intent intent = new Intent(TreeActivity.this, QuestionDetailReceive.class);  
    	   
    	   intent.putExtra("userIds", ids);
    	  
    	   Log.d("cwy", ids);
    	   
    	   setResult(RESULT_OK, intent);   
    	   finish();  
    } 

    /**
     * For each node the server returns for currNode, a child is added only when no existing child
     * has the same node id, so tapping a branch again adds no duplicates. Example: children A and
     * B exist and the server returns B and C, so only C is added and what becomes 1. A new node
     * gets a checkbox only when its ifLeaf is "1".
     */
    private void loadLvTreeData(final Handler handler,final Node currNode,final int selectMode){
        tree_head_progress.setVisibility(View.VISIBLE);
        new Thread(){
            public void run() {
                Message msg = new Message();
                TreeNodeBean treeNodeBeanAdd;
                TreeNodeBeanList treeNodeBeanList;
                boolean isExist;
                try {
                    // The shared chooser is changed in place before the request, so the change
                    // also holds for later taps and for the confirm button's multi-select check.
                    if(selectMode == 11){
                        chooser.setMultiSelect(true);
                        chooser.setRegId(appContext.getRegId());
                        chooser.setHirarchyId("4");
                        chooser.setType("user");
                        chooser.setType("user");
                    }
                    //获取当前节点下的子节点
                    treeNodeBeanList = appContext.getTreeLeafNodeList(currNode, chooser);
                    // msg.what stays 0 when the list is null or empty, and is -1 with the
                    // AppException when the load fails. The tree is rebuilt only for 1.
                    if (treeNodeBeanList != null
                            && treeNodeBeanList.getTreeNodelist().size() > 0) {
                        for (int i = 0; i < treeNodeBeanList.getTreeNodelist().size(); i++) {
                            treeNodeBeanAdd = treeNodeBeanList.getTreeNodelist().get(i);
                            isExist = false;
                            for(Node node : currNode.getChildren()){
                                //判断当前部门下的用户列表中是否已经包含了新增用户
                                if(treeNodeBeanAdd.getNodeId().equals(node.getNodeId())){
                                    isExist = true;
                                    break;
                                }
                            }
                            if(!isExist){
                                //若不存在，则添加到当前部门下
                                Node newnode = new Node();
                                newnode.setText(treeNodeBeanAdd.getLabel());
                                newnode.setValue(treeNodeBeanAdd.getNodeId());
                                newnode.setNodeId(treeNodeBeanAdd.getNodeId());
                                newnode.setType(treeNodeBeanAdd.getType());
                                newnode.setParentId(treeNodeBeanAdd.getParentId());
                                newnode.setParentType(treeNodeBeanAdd.getParentType());
                                newnode.setOther(treeNodeBeanAdd.getOther());
                                newnode.setRegionId(treeNodeBeanAdd.getRegionId());
                                if(("1").equals(treeNodeBeanAdd.getIfLeaf())){
                                    newnode.setCheckBox(true);
                                }else{
                                    newnode.setCheckBox(false);
                                }
                                // Value and node id both hold the server id, and the value is what
                                // the confirm button joins; the node is linked both ways, parent
                                // pointer and children list.
                                newnode.setParent(currNode);

                                currNode.add(newnode);
                            }
                        }
                        msg.what = 1;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The Chooser is fetched first because the root request needs it, and it is stored in the
     * shared field for later taps and the confirm button. Each returned root entry overwrites the
     * same currNode fields, so with two entries the second one's text and ids remain; with none,
     * the placeholder text stays.
     */
    private void loadLvRootTreeData(final Handler handler,final Node currNode,final String tacheId,final String workflowId){
        tree_head_progress.setVisibility(View.VISIBLE);
        new Thread(){
            public void run() {
                Message msg = new Message();
                TreeNodeBean treeNodeBeanAdd;
                TreeNodeBeanList treeNodeBeanList;
                try {
                    chooser  = getChooser(appContext,tacheId, workflowId);

                    treeNodeBeanList = appContext.getTreeRootNodeList(chooser);
                    if (treeNodeBeanList != null
                            && treeNodeBeanList.getTreeNodelist().size() > 0) {
                        for (int i = 0; i < treeNodeBeanList.getTreeNodelist().size(); i++) {
                            treeNodeBeanAdd = treeNodeBeanList.getTreeNodelist().get(i);
                            currNode.setText(treeNodeBeanAdd.getLabel());
                            currNode.setValue(treeNodeBeanAdd.getNodeId());
                            currNode.setNodeId(treeNodeBeanAdd.getNodeId());
                            currNode.setType(treeNodeBeanAdd.getType());
                            currNode.setParentId(treeNodeBeanAdd.getParentId());
                            currNode.setParentType(treeNodeBeanAdd.getParentType());
                            currNode.setOther(treeNodeBeanAdd.getOther());
                            currNode.setRegionId(treeNodeBeanAdd.getRegionId());
                            if(("1").equals(treeNodeBeanAdd.getIfLeaf())){
                                currNode.setCheckBox(true);
                            }else{
                                currNode.setCheckBox(false);
                            }
                        }
                        msg.what = 1;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }
    
    /**
     * Must run after setTreeAdapter, because the handler captures treeAdapter at this moment.
     */
    private void initTreeListViewData(){
        lvMainHandler = this.getLvHandler(this.treeAdapter);
    }
    
    /**
     * Created in onCreate on the UI thread, so handleMessage runs there, and that is where the
     * loader threads' results reach the views; it also hides the progress bar once at creation.
     */
    private Handler getLvHandler(final BaseAdapter adapter){
        tree_head_progress.setVisibility(View.INVISIBLE);
        return new Handler(){
            // Every finished load hides the progress bar. Only what == 1 triggers a refresh: a new
            // adapter over rootNode is set on the list, then the adapter captured when the handler
            // was created is notified. A failed load (-1) shows its error.
            public void handleMessage(Message msg) {
                tree_head_progress.setVisibility(View.INVISIBLE);
            	if (msg.what ==1) {
                    setTreeAdapter();
                    adapter.notifyDataSetChanged();
                } else if (msg.what == -1) {
                    ((AppException) msg.obj).makeToast(oThis);
                }
            };
        };
    }
    
    /**
     * The AppException thrown here is caught by the root loader thread and sent to the handler as
     * what == -1.
     */
    private Chooser getChooser(AppContext appContext,String tacheId, String workflowId) throws AppException{
        return ApiClient.getTreeRootNodeChooser(appContext,tacheId, workflowId);
    }


}
