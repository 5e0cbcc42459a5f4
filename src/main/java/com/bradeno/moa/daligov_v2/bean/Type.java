/*
 * Holds one file type as a name, an id and a selection flag. The flag stays as the raw string and
 * has no getter, so nothing here turns it into a boolean.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 文件类型
 */
@SuppressWarnings("serial")
public class Type extends Entity {

	private String name;
	private String fileTypeId;
	private String isSelected;// 原样保存的 "true"/"false"

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileTypeId() {
		return fileTypeId;
	}

	public void setFileTypeId(String fileTypeId) {
		this.fileTypeId = fileTypeId;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}
}
