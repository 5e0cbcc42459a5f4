/*
 * Flattens a Node tree into list rows: the root, then depth-first every child of each expanded
 * node, rebuilt whenever expansion changes. getView indents each row by depth and shows an
 * expand/collapse icon on non-leaf rows. When enabled, leaf rows get a check box whose clicks are
 * written into the Node, so selection survives rebuilds. getSeletedNodes collects checked nodes
 * from the whole tree, collapsed branches included.
 */
package com.bradeno.moa.daligov_v2.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器：显示根节点及所有已展开节点的子节点。
 * 子节点可能在工作线程中加入，所以显示的行只在构造和展开/收起时重建。
 */
public class TreeAdapter extends BaseAdapter {

	protected Context con;
	protected LayoutInflater lif;
	protected Node root;
	// 当前显示的节点
	protected List<Node> nodes = new ArrayList<Node>();
	// 是否显示复选框
	private boolean hasCheckBox = false;
	private int expandedIcon;
	private int collapsedIcon;

	public TreeAdapter(Context context, Node root) {
		this.con = context;
		this.lif = LayoutInflater.from(context);
		this.root = root;
		// Built once here; children added later appear only after the next rebuild.
		establishNodeList();
	}

	/**
	 * 重建当前显示的节点列表
	 */
	protected void establishNodeList() {
		nodes.clear();
		if (root != null) {
			addNode(root);
		}
	}

	/**
	 * Pre-order walk: a root expanded with children A (collapsed, with children) and B yields
	 * [root, A, B].
	 */
	private void addNode(Node node) {
		nodes.add(node);
		if (node.isExpanded()) {
			for (Node child : node.getChildren()) {
				addNode(child);
			}
		}
	}

	/**
	 * 设置是否显示复选框
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * 设置展开和收起的图标
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * 取得整棵树中选中的节点
	 */
	public List<Node> getSeletedNodes() {
		List<Node> selected = new ArrayList<Node>();
		if (root != null) {
			addSelected(root, selected);
		}
		return selected;
	}

	/**
	 * Visits every node whatever its expansion, so checked nodes inside collapsed branches are
	 * returned too.
	 */
	private void addSelected(Node node, List<Node> selected) {
		if (node.isChecked()) {
			selected.add(node);
		}
		for (Node child : node.getChildren()) {
			addSelected(child, selected);
		}
	}

	/**
	 * 展开或收起节点
	 */
	public void ExpandOrCollapse(int position) {
		// position indexes the flattened rows and must be a row now shown; the rebuild runs before
		// notifyDataSetChanged so the list reads the new count.
		Node n = nodes.get(position);
		n.setExpanded(!n.isExpanded());
		establishNodeList();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it refers to a different node after a rebuild.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = lif.inflate(R.layout.sys_tree_listview_item_tree, null);
			holder = new ViewHolder();
			holder.tvPadding = (TextView) view.findViewById(R.id.tvPadding);
			holder.ivExEc = (ImageView) view.findViewById(R.id.ivExEc);
			holder.chbSelect = (CheckBox) view.findViewById(R.id.chbSelect);
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			holder.tvText = (TextView) view.findViewById(R.id.tvText);
			// 复选框不抢焦点，行的点击才能传给列表
			holder.chbSelect.setFocusable(false);
			// 复选框的点击(包括行点击时的performClick)改变节点的选中状态
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is reset on every bind, so a recycled row updates the node it
					// currently shows.
					Node n = (Node) v.getTag();
					n.setChecked(((CheckBox) v).isChecked());
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Node n = nodes.get(position);

		// 按层级缩进
		float density = con.getResources().getDisplayMetrics().density;
		// Indent is 20 dp per level: level 2 at density 1.5 gives 2 * 20 * 1.5 = 60 px.
		holder.tvPadding.setWidth((int) (n.getLevel() * 20 * density));

		// 展开/收起图标，叶子节点没有
		if (n.isLeaf()) {
			// INVISIBLE keeps the icon's space, so leaf labels line up with sibling folders.
			holder.ivExEc.setVisibility(View.INVISIBLE);
		} else {
			holder.ivExEc.setVisibility(View.VISIBLE);
			holder.ivExEc.setImageResource(n.isExpanded() ? expandedIcon : collapsedIcon);
		}

		// 复选框只显示在叶子节点上
		holder.chbSelect.setTag(n);
		if (hasCheckBox && n.isLeaf()) {
			holder.chbSelect.setVisibility(View.VISIBLE);
			// setChecked from code does not fire the OnClickListener, so binding never changes the
			// node.
			holder.chbSelect.setChecked(n.isChecked());
		} else {
			holder.chbSelect.setVisibility(View.GONE);
		}

		if (n.getIcon() == -1) {
			holder.ivIcon.setVisibility(View.GONE);
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setImageResource(n.getIcon());
		}

		holder.tvText.setText(n.getLabel());
		return view;
	}

	static class ViewHolder {
		TextView tvPadding;
		ImageView ivExEc;
		CheckBox chbSelect;
		ImageView ivIcon;
		TextView tvText;
	}
}
