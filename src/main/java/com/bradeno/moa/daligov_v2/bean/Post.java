/*
 * Read-only view of a pending item: six string values reachable only through getters, with no
 * setters or constructor in this class.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 待办帖子（仅 ListViewQuestionAdapter 使用）
 */
@SuppressWarnings("serial")
public class Post extends Entity {

	private String face;
	private String fileTitle;
	private String workName;
	private String tacheName;
	private String sendUserName;
	private String waitTime;

	public String getFace() {
		return face;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public String getWorkName() {
		return workName;
	}

	public String getTacheName() {
		return tacheName;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public String getWaitTime() {
		return waitTime;
	}
}
