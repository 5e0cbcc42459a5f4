/*
 * Extends TreeAdapter for a tree whose children are loaded on demand: the caller passes the loaded
 * children when a row is expanded, and they are attached to that node once. setExpandLevel sets
 * expansion over the whole tree by depth and refreshes the rows.
 */
package com.bradeno.moa.daligov_v2.tree;

import android.content.Context;

import java.util.List;

/**
 * 人员选择树的适配器：子节点按需加载，展开时挂到节点下。
 * 根节点可以为null(列表为空)。
 */
public class TreeListAdapter extends TreeAdapter {

	public TreeListAdapter(Context context, Node root) {
		super(context, root);
	}

	/**
	 * 设置默认展开的层级：层级小于level的节点展开，其余收起
	 */
	public void setExpandLevel(int level) {
		if (root != null) {
			setExpandLevel(root, level);
		}
		establishNodeList();
		this.notifyDataSetChanged();
	}

	private void setExpandLevel(Node node, int level) {
		// With level 1 only the root (level 0) is expanded; level 0 collapses everything.
		node.setExpanded(node.getLevel() < level);
		for (Node child : node.getChildren()) {
			setExpandLevel(child, level);
		}
	}

	/**
	 * 展开或收起节点；节点还没有子节点时先挂上加载到的子节点(可以为null)
	 */
	public void ExpandOrCollapse(int position, List<Node> children) {
		Node n = nodes.get(position);
		// Children attach only to a node without any, so repeated toggles do not duplicate them;
		// setParent gives them correct depth for indenting.
		if (n.getChildren().size() == 0 && children != null) {
			for (Node child : children) {
				child.setParent(n);
				n.add(child);
			}
		}
		ExpandOrCollapse(position);
	}
}
