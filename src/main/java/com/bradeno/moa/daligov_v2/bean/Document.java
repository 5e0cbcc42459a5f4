/*
 * Plain data holder for one document record, with string fields and a getter and setter for each.
 * The fields cover two sets of list values: the title, number, company and received date, and the
 * docTitle, file number, posting unit and process date. It also holds workflow and file
 * identifiers, an update date and a user name. Two constants name the query keywords for sent and
 * received documents, and a third holds the "id" key.
 */
package com.bradeno.moa.daligov_v2.bean;

public class Document extends Entity{

	// 发文查询关键字
		public static final String NODE_SEND_START = "info";
		// 收文查询关键字
		public static final String NODE_RECIEVE_START = "receiveDoc";

		/**
		 * A plain string constant kept next to the two query keywords. Nothing in this class reads
		 * it.
		 */
		public static final String NODE_ID = "id";
	
	/**
	 * The sysId accessors come after redirectUrl in the method order, but the field is declared
	 * first.
	 */
	private String sysId;
	private String title;
	private String documentNo;
	private String compName;
	/**
	 * Dates are stored as strings, so any parsing or formatting of receiveDate, processDate and
	 * updateDate is left to whoever reads them.
	 */
	private String receiveDate;
	/**
	 * Kept as a string rather than a boolean, so its value is stored exactly as it was supplied.
	 */
	private String ifSign;
	private String redirectUrl;

	/**
	 * docTitle, fileNumber, postingUnitName and processDate form the second set of title, number,
	 * unit and date values. They are separate from title, documentNo, compName and receiveDate.
	 */
	private String docTitle;
	private String fileNumber;
	private String postingUnitName;
	private String processDate;
	
		/**
		 * fdCWorkflowid, fdFileid and fdCFileno are used as they stand, with one getter and setter
		 * each.
		 */
		private String fdCWorkflowid;
		private String fdFileid;
		private String fdCFileno;
		private String updateDate;
		private String userName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocumentNo() {
		return documentNo;
	}

	public void setDocumentNo(String documentNo) {
		this.documentNo = documentNo;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(String receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getIfSign() {
		return ifSign;
	}

	public void setIfSign(String ifSign) {
		this.ifSign = ifSign;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public String getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(String fileNumber) {
		this.fileNumber = fileNumber;
	}

	public String getPostingUnitName() {
		return postingUnitName;
	}

	public void setPostingUnitName(String postingUnitName) {
		this.postingUnitName = postingUnitName;
	}

	public String getProcessDate() {
		return processDate;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	public String getFdCWorkflowid() {
		return fdCWorkflowid;
	}

	public void setFdCWorkflowid(String fdCWorkflowid) {
		this.fdCWorkflowid = fdCWorkflowid;
	}

	public String getFdFileid() {
		return fdFileid;
	}

	public void setFdFileid(String fdFileid) {
		this.fdFileid = fdFileid;
	}

	public String getFdCFileno() {
		return fdCFileno;
	}

	public void setFdCFileno(String fdCFileno) {
		this.fdCFileno = fdCFileno;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
}
