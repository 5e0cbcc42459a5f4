/*
 * Serializable holder for four message counters attached to an Entity. This class only offers
 * setters, and each count is zero until it is set.
 */
package com.bradeno.moa.daligov_v2.bean;

import java.io.Serializable;

/**
 * 通知信息（各类消息的数量）
 */
@SuppressWarnings("serial")
public class Notice implements Serializable {

	private int atmeCount;
	private int msgCount;
	private int reviewCount;
	private int newFansCount;

	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}
}
