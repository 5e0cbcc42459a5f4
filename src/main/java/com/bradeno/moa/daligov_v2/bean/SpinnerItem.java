/*
 * Pairs an id with display text; both are fixed at construction, since the class has no setters.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 下拉框选项：编号和显示文字
 */
public class SpinnerItem {

	private String id;
	private String text;

	public SpinnerItem(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	// ArrayAdapter 显示的文字
	@Override
	public String toString() {
		return text;
	}
}
