/*
 * Holds one next step in a workflow as five strings with getters and setters: id, name, the direct
 * flag and two button captions. The class does no parsing or checking. direct is kept as text, so
 * callers compare it with "0" rather than reading a number.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 流程环节（下一步）
 */
@SuppressWarnings("serial")
public class Tache extends Entity {

	private String tacheId;
	private String tacheName;
	private String direct;// "0" 需要选人，其他为直接发送
	private String buttonName;
	private String finishButtonName;

	public String getTacheId() {
		return tacheId;
	}

	public void setTacheId(String tacheId) {
		this.tacheId = tacheId;
	}

	public String getTacheName() {
		return tacheName;
	}

	public void setTacheName(String tacheName) {
		this.tacheName = tacheName;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getFinishButtonName() {
		return finishButtonName;
	}

	public void setFinishButtonName(String finishButtonName) {
		this.finishButtonName = finishButtonName;
	}
}
