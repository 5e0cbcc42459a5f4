/*
 * Serializable base for list items, carrying a long id that has no setter and an optional Notice
 * of message counts.
 */
package com.bradeno.moa.daligov_v2.bean;

import java.io.Serializable;

/**
 * 实体基类：列表项的编号与通知信息
 */
@SuppressWarnings("serial")
public class Entity implements Serializable {

	// 由各列表解析器直接赋值
	protected long id;

	private Notice notice;

	public long getId() {
		return id;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}
}
