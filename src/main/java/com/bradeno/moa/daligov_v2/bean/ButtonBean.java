/*
 * Pair of a button label and the node type sent with it; both are set only in the constructor and
 * cannot change afterwards.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 办结类按钮：按钮文字和提交时的节点类型
 */
public class ButtonBean {

	private String buttonName;
	private int nodeType;

	public ButtonBean(String buttonName, int nodeType) {
		this.buttonName = buttonName;
		this.nodeType = nodeType;
	}

	public String getButtonName() {
		return buttonName;
	}

	public int getNodeType() {
		return nodeType;
	}
}
