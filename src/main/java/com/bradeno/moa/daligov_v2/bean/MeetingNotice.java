/*
 * Holds one meeting notice: id, title, end time and status as raw strings, plus three page
 * addresses. UIHelper.showMeetingNoticeDetail forwards the addresses to MeetingNoticeDetail under
 * other extra names: detailUrl as infoUrl, contextUrl as contentUrl and feedBackUrl as
 * referenceUrl.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 会议通知
 */
@SuppressWarnings("serial")
public class MeetingNotice extends Entity {

	private String meetingId;
	private String meetingTitle;
	private String endTime;
	private String status;
	private String detailUrl;// 会议信息页面
	private String contextUrl;// 会议内容页面
	private String feedBackUrl;// 参会反馈页面

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetingTitle() {
		return meetingTitle;
	}

	public void setMeetingTitle(String meetingTitle) {
		this.meetingTitle = meetingTitle;
	}

	/**
	 * Kept as text; no date parsing happens here.
	 */
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getContextUrl() {
		return contextUrl;
	}

	public void setContextUrl(String contextUrl) {
		this.contextUrl = contextUrl;
	}

	public String getFeedBackUrl() {
		return feedBackUrl;
	}

	public void setFeedBackUrl(String feedBackUrl) {
		this.feedBackUrl = feedBackUrl;
	}
}
