/*
 * A launcher screen whose single button opens TreeActivity with a fixed task id and workflow id
 * packed in a bundle under the "bundle" extra, which are the keys TreeActivity reads in onCreate.
 * onCreate inflates the layout, finds the button and registers the activity itself as its click
 * listener, so onClick routes button1 to ev_test. test builds a three-level sample Node tree under
 * one root.
 */
package com.bradeno.moa.daligov_v2.tree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradeno.moa.daligov_v2.R;

public class DemoTreeActivity extends Activity implements View.OnClickListener {
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_main);
        btn = (Button)findViewById(R.id.button1);
        setListener();
    }
    
    /**
     * Must run after btn is assigned in onCreate, because it registers the listener on whatever
     * btn holds.
     */
    private void setListener(){
    	btn.setOnClickListener(this);
    }

    /**
     * Both ids go in as strings in a nested Bundle. TreeActivity also reads "selectMode" from it,
     * but that key is not put here, so getInt returns the default 0 there and the selectMode == 11
     * branch is not taken.
     */
    private void ev_test() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("fdFtTacheid", "101");
        bundle.putString("fdCWorkflowid", "10");
        intent.putExtra("bundle", bundle);
        intent.setClass(DemoTreeActivity.this, TreeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls through to default and does nothing.
        switch(view.getId()) {
            case R.id.button1:
                this.ev_test();
                break;
            default:
                break;
        }
    }
    
    /**
     * Each child is linked both ways: setParent points it at its parent and add puts it in the
     * parent's children, so walking up or down gives the same shape. The root gets the launcher
     * icon.
     */
    private Node test(){
    	Node root = new Node("合肥市公安局","000000");
    	root.setIcon(R.drawable.ic_launcher);
    	Node n1 = new Node("治安警察大队","1");
    	n1.setParent(root);
    	n1.setIcon(R.drawable.sys_tree_folder);
    	Node n11 = new Node("人员一","13800000001");
    	n11.setParent(n1);
    	n11.setIcon(R.drawable.sys_tree_folder);
    	Node n12 = new Node("人员二","13800000001");
    	n12.setParent(n1);
    	n12.setIcon(R.drawable.sys_tree_folder);
    	n1.add(n11);
    	n1.add(n12);
    	Node n2 = new Node("刑事警察大队","2");
    	n2.setParent(root);
    	n2.setIcon(R.drawable.sys_tree_folder);
    	Node n21 = new Node("人员三","13800000001");
    	n21.setParent(n2);
    	n21.setIcon(R.drawable.sys_tree_folder);
    	Node n22 = new Node("人员四","13800000001");
    	n22.setParent(n2);
    	n22.setIcon(R.drawable.sys_tree_folder);
    	Node n23 = new Node("人员五","13800000002");
    	n23.setParent(n2);
    	n23.setIcon(R.drawable.sys_tree_folder);
    	n2.add(n21);
    	n2.add(n22);
    	n2.add(n23);
  
    	Node n3 = new Node("巡警防暴大队","3");
    	n3.setParent(root);
    	n3.setIcon(R.drawable.sys_tree_folder);
    	Node n31 = new Node("人员六","13800000003");
    	n31.setParent(n3);
    	n31.setIcon(R.drawable.sys_tree_folder);
    	Node n32 = new Node("测试用户","13800000004");
    	n32.setParent(n3);
    	n32.setIcon(R.drawable.sys_tree_folder);
    	Node n33 = new Node("巡警第一中队","31");
    	n33.setParent(n3);
    	n33.setIcon(R.drawable.sys_tree_folder);
    	Node n331 = new Node("人员七","13800000005");
    	n331.setParent(n33);
    	Node n332 = new Node("人员八","13800000005");
    	n332.setParent(n33);
    	n332.setIcon(R.drawable.sys_tree_folder);
    	Node n333 = new Node("人员九","13800000005");
    	n333.setParent(n33);
    	// n33 sits inside n3, giving a third level: root, n3, n33, then n33's three children.
    	n33.add(n331);
    	n33.add(n332);
    	n33.add(n333);
    	n3.add(n31);
    	n3.add(n32);
    	n3.add(n33);
    	// The root's children are added in the order n3, n1, n2, which differs from the order they
    	// were created.
    	root.add(n3);
    	root.add(n1);
    	root.add(n2);
    	return root;
    }
}
