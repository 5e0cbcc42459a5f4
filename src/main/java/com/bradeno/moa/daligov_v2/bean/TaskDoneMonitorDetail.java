/*
 * Holds the workflow-step details of one document as a flat set of strings. Each field has a
 * getter and a setter with no checks, so values, including null, come back exactly as they were
 * set.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 抽象的单条代办
 * 
 * 
 */
@SuppressWarnings("serial")
public class TaskDoneMonitorDetail extends Entity {

	/**
	 * Same tag name as TaskDoneMonitor.NODE_START, and nothing in this class reads it.
	 */
	public static final String NODE_START = "info";
	public static final String NODE_ID = "id";
	//以下是发送文件中问价详情页面代办字段获取
	private String title;//标题名称
	/**
	 * Declared apart from the workflow group below, and its accessors sit near the end of the
	 * class rather than after those for title.
	 */
	private String nowUsername;	//当前用户名称
	
	private String workflowName;//当前流程名称
	private String tacheName;//节点名称
	private String fdFtTachestatus;//节点状态
	/**
	 * Kept as text like every other field here, so a caller that sorts or compares waiting times
	 * has to parse it first.
	 */
	private String waitTime;//等待时长
	private String tacheUrl;//流程连接
	private String fdCFileno;//发文 fdCFileNo
	private String fdFtTacheid;//流程ID
	
	/**
	 * The fields from here to fdFtDonetime carry identifiers and flags of the workflow instance.
	 * None is computed from another; each holds only what its setter last stored.
	 */
	private String fdSysid;//FDSYSID
	private String fdCWorkflowid;//FDCWorkflowID
	/**
	 * This is a String, not a boolean, so any test for a disabled flow must compare text.
	 */
	private String disable;//规则返回流程实例的disable
	private String fdFileid;//FDFILEID
	private String fdFtTacheno;//FDFTTACHENO
	
	private String fdFtRuntacheid;//FDFTRUNTACHEID
	private String urgentLevel;//URGENTLEVEL
	private String tacheStrutsName;//TACHESTRUTSNAME
	private String redirectUrl;//REDIRECTURL
	/**
	 * Also text, with no date format applied or checked.
	 */
	private String fdFtDonetime;//FDFTDONETIME
	
	/**
	 * Separate from nowUsername: one holds the sender and the other the current user, and each is
	 * set on its own.
	 */
	private String sendUserName;//发送人 
	
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWorkflowName() {
		return workflowName;
	}
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
	public String getTacheName() {
		return tacheName;
	}
	public void setTacheName(String tacheName) {
		this.tacheName = tacheName;
	}
	public String getFdFtTachestatus() {
		return fdFtTachestatus;
	}
	public void setFdFtTachestatus(String fdFtTachestatus) {
		this.fdFtTachestatus = fdFtTachestatus;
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
	public String getFdCWorkflowid() {
		return fdCWorkflowid;
	}
	public void setFdCWorkflowid(String fdCWorkflowid) {
		this.fdCWorkflowid = fdCWorkflowid;
	}
	public String getDisable() {
		return disable;
	}
	public void setDisable(String disable) {
		this.disable = disable;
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
	public String getUrgentLevel() {
		return urgentLevel;
	}
	public void setUrgentLevel(String urgentLevel) {
		this.urgentLevel = urgentLevel;
	}
	public String getTacheStrutsName() {
		return tacheStrutsName;
	}
	public void setTacheStrutsName(String tacheStrutsName) {
		this.tacheStrutsName = tacheStrutsName;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public String getNowUsername() {
		return nowUsername;
	}
	public void setNowUsername(String nowUsername) {
		this.nowUsername = nowUsername;
	}
	public String getFdFtDonetime() {
		return fdFtDonetime;
	}
	public void setFdFtDonetime(String fdFtDonetime) {
		this.fdFtDonetime = fdFtDonetime;
	}
	public String getSendUserName() {
		return sendUserName;
	}
	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}
	
	
}
