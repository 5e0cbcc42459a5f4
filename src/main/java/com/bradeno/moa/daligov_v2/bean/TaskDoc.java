/*
 * Holds the fields of one task entry as plain values, with a getter and a setter for each.
 * TaskDocList.parse creates one TaskDoc per task element and copies the text of each recognised
 * child element into it.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * Description: 文档信息
 */
public class TaskDoc extends Entity {

	/**
	 * This is the same element name that TaskDocList.parse matches to open a new entry.
	 */
	public final static String NODE_START = "task";
	public final static String NODE_ID = "id";	
	
	/**
	 * Filled from the title element.
	 */
	private String fileTitle; //事项名称
	private String workName; //事项类型
	private String tacheName;//当前收件
	private String sendUserName;//发件人
	private String waitTime;//滞留时间		
	private String tacheUrl;//facelet动态页面地址	
	private String fdCFileno;//流程编号
	private String fdFtTacheid;//节点编号
	private String fdSysid;//	公文ID
	/**
	 * Filled from the fdCWorkflowid element, not from an element with this exact name.
	 */
	private String fdWorkflowid;
	private String fdFileid; 	
	/**
	 * TaskDocList.parse also converts this text into the entry's inherited numeric id.
	 */
	private String fdFtTacheno; 
	private String fdFtRuntacheid; 	
	/**
	 * TaskDocList.parse converts this from text to int, while the other fields keep the raw
	 * string.
	 */
	private int urgentLevel;//紧急程度
	private String redirectUrl;//直接跳转页面地址
	/**
	 * Kept as the raw element text, and no conversion to boolean is done here.
	 */
	private String disable;//是否可处理
	/**
	 * Stored exactly as received, and nothing in this class interprets it.
	 */
	private String fdFtTachestatus;
	
	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getTacheName() {
		return tacheName;
	}

	public void setTacheName(String tacheName) {
		this.tacheName = tacheName;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public String getTacheUrl() {
		return tacheUrl;
	}

	public void setTacheUrl(String tacheUrl) {
		this.tacheUrl = tacheUrl;
	}

	public String getFdCFileno() {
		return fdCFileno;
	}

	public void setFdCFileno(String fdCFileno) {
		this.fdCFileno = fdCFileno;
	}

	public String getFdFtTacheid() {
		return fdFtTacheid;
	}

	public void setFdFtTacheid(String fdFtTacheid) {
		this.fdFtTacheid = fdFtTacheid;
	}

	public String getFdSysid() {
		return fdSysid;
	}

	public void setFdSysid(String fdSysid) {
		this.fdSysid = fdSysid;
	}

	public String getFdWorkflowid() {
		return fdWorkflowid;
	}

	public void setFdWorkflowid(String fdWorkflowid) {
		this.fdWorkflowid = fdWorkflowid;
	}

	public String getFdFileid() {
		return fdFileid;
	}

	public void setFdFileid(String fdFileid) {
		this.fdFileid = fdFileid;
	}

	public String getFdFtTacheno() {
		return fdFtTacheno;
	}

	public void setFdFtTacheno(String fdFtTacheno) {
		this.fdFtTacheno = fdFtTacheno;
	}

	public String getFdFtRuntacheid() {
		return fdFtRuntacheid;
	}

	public void setFdFtRuntacheid(String fdFtRuntacheid) {
		this.fdFtRuntacheid = fdFtRuntacheid;
	}

	public int getUrgentLevel() {
		return urgentLevel;
	}

	public void setUrgentLevel(int urgentLevel) {
		this.urgentLevel = urgentLevel;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getDisable() {
		return disable;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	public String getFdFtTachestatus() {
		return fdFtTachestatus;
	}

	public void setFdFtTachestatus(String fdFtTachestatus) {
		this.fdFtTachestatus = fdFtTachestatus;
	}

}
