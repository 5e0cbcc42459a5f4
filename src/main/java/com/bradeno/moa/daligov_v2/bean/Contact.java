/*
 * Holds one address-book node, a department or a person, as plain strings with getters and setters
 * and no checks, so any field stays null until set. Besides the display name nodeName it keeps two
 * lowercase spelling forms, pinyin and szm. The class does not derive them from nodeName, so
 * whoever fills it must set them to match.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 通讯录节点：部门或人员（type 为 "user"）
 */
@SuppressWarnings("serial")
public class Contact extends Entity {

	private String contactId;
	private String nodeName;
	private String type;// "user" 为人员，其他为部门
	private String mobileTel;
	private String job;
	private String dept;
	private String email;
	private String pinyin;// 全拼（小写）
	private String szm;// 首字母（小写）

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Callers tell a person from a department by comparing this string with "user"; the class
	 * itself never interprets it.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSzm() {
		return szm;
	}

	public void setSzm(String szm) {
		this.szm = szm;
	}
}
