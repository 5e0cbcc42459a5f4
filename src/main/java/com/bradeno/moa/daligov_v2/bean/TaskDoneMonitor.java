/*
 * Holds one monitored document as read by TaskDocMonitorList.parse, with every field kept as the
 * raw element text.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 抽象的单条代办
 * 
 * 
 */
@SuppressWarnings("serial")
public class TaskDoneMonitor extends Entity {

	/**
	 * TaskDocMonitorList.parse uses this tag name both to start a new item and, at its end tag, to
	 * add that item to the list.
	 */
	public static final String NODE_START = "info";
	public static final String NODE_ID = "id";

	private String docTitle;//代办事宜
	private String workflowName;//当前流程名称
	private String createName;//代办发送人
	private String detailUrl;//详细页面url
	/**
	 * Kept as text, and nothing here parses it into a time.
	 */
	private String createTime;//代办发送时间
	
	public String getDocTitle() {
		return docTitle;
	}
	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}
	public String getWorkflowName() {
		return workflowName;
	}
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
	public String getCreateName() {
		return createName;
	}
	public void setCreateName(String createName) {
		this.createName = createName;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	
	
	
}
