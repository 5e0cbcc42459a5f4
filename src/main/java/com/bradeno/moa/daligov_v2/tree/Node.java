/*
 * Holds one tree item: display text and value, server identifiers, an optional icon resource, and
 * the check and expand flags that TreeAdapter reads when it flattens and draws the tree. The
 * parent link is used only to compute depth. add does not set the child's parent, so callers link
 * it themselves, as TreeListAdapter does.
 */
package com.bradeno.moa.daligov_v2.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 树节点：显示文字、值、服务器节点信息，以及选中/展开状态。
 * 适配器在每次加载后会重建，所以选中和展开状态保存在节点中。
 */
public class Node {
	private Node parent = null;
	// 子节点在工作线程中添加，界面线程同时遍历
	private List<Node> children = new CopyOnWriteArrayList<Node>();
	private String text = null;
	private String value = null;
	private String nodeId = null;
	private String type = null;
	private String parentId = null;
	private String parentType = null;
	private String other = null;
	private String regionId = null;
	/**
	 * -1 means no icon; TreeAdapter hides the image view for it.
	 */
	private int icon = -1;
	// 是否显示复选框(服务器的叶子标志)
	private boolean hasCheckBox = false;
	private boolean isChecked = false;
	private boolean isExpanded = false;

	public Node() {
	}

	/**
	 * @param text
	 *            显示文字
	 * @param value
	 *            值
	 */
	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public void setParent(Node node) {
		this.parent = node;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * The child's parent is left unchanged, so its getLevel stays 0 until setParent is called.
	 */
	public void add(Node node) {
		children.add(node);
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 显示名称(用户名)
	 */
	public String getLabel() {
		return text;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public String getParentType() {
		return parentType;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOther() {
		return other;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionId() {
		return regionId;
	}

	/**
	 * 设置是否显示复选框(只有叶子节点有复选框)
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * 是否叶子节点(即有复选框的节点)；未加载子节点的部门不是叶子
	 */
	public boolean isLeaf() {
		// Leaf status comes from the check box flag alone, not from whether children exist.
		return hasCheckBox;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * 层级，根节点为0
	 */
	public int getLevel() {
		// Recurses up the parent chain: root gives 0, its child 1, a grandchild 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
