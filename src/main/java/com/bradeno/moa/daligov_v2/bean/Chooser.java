/*
 * Holds the options of a contacts-chooser control, read from the first object of a JSON array.
 * parse builds a new instance from that text and copies each option through StringUtils. Callers
 * then read the options through the getters, or set them directly through the setters. All options
 * are kept as strings except multiSelect, which parse turns into a boolean.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Log;

import com.bradeno.moa.daligov_v2.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录选人控件实体类
 */
public class Chooser {
	/**
	 * Every field is filled by parse from the JSON key with the same spelling, for example
	 * "hirarchyId" for hirarchyId.
	 */
	private String regId;
	private String type;

	// 公司ID(点击默认部门或公司节点有效)
	private String comId;
	// 所在部门的groupId(点击默认进入部门或公司有效)
	private String groupId;
	// 部门的层级id，格式如：1/1/1/1(点击默认部门或公司节点有效)
	private String hirarchyId;
	// 默认全量加载数据 true全量显示 false非全量显示
	private String allUserData;
	// 默认显示周边单位 public ：开启周边单位 private : 不显示周边单位
	private String showOtherCompany;
	// 是否可以勾选 public : 可勾选 private : 不可勾选
	private String leafCanChecked;
	// 是否支持多选 true : 多选 false : 单选
	private boolean multiSelect;

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getHirarchyId() {
		return hirarchyId;
	}

	public void setHirarchyId(String hirarchyId) {
		this.hirarchyId = hirarchyId;
	}

	public String getAllUserData() {
		return allUserData;
	}

	public void setAllUserData(String allUserData) {
		this.allUserData = allUserData;
	}

	public String getShowOtherCompany() {
		return showOtherCompany;
	}

	public void setShowOtherCompany(String showOtherCompany) {
		this.showOtherCompany = showOtherCompany;
	}

	public String getLeafCanChecked() {
		return leafCanChecked;
	}

	public void setLeafCanChecked(String leafCanChecked) {
		this.leafCanChecked = leafCanChecked;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Returns null when there is nothing to read. Otherwise the text must be a JSON array, and
	 * only its first element is used. An empty array also gives null, so callers must check the
	 * result before using it.
	 */
	public static Chooser parse(String json) throws JSONException {
		Chooser chooser = null;
		// The literal text "null" in any letter case is treated like a missing value, so input of
		// "NULL" returns null without being parsed.
		if (json == null || "".equals(json) || "null".equalsIgnoreCase(json))
			return chooser;

		Log.d("chooser", json);
		
		// Text that is not a JSON array throws JSONException here, and the caller gets that
		// exception.
		JSONArray jsonArray = new JSONArray(json);

		if (jsonArray.length() > 0) {
			// The element is re-parsed from its text form, so the first element must itself be a
			// JSON object. Any later elements are ignored.
			JSONObject jsonObj = new JSONObject(jsonArray.get(0).toString());

			chooser = new Chooser();
			// JSONObject.getString throws JSONException when a key is absent, so the input must
			// contain all nine keys.
			chooser.setRegId(StringUtils.toEmpty(jsonObj.getString("regId")));
			chooser.setType(StringUtils.toEmpty(jsonObj.getString("type")));
			chooser.setComId(StringUtils.toEmpty(jsonObj.getString("comId")));
			chooser.setGroupId(StringUtils.toEmpty(jsonObj.getString("groupId")));
			chooser.setHirarchyId(StringUtils.toEmpty(jsonObj.getString("hirarchyId")));
			chooser.setAllUserData(StringUtils.toEmpty(jsonObj
					.getString("allUserData")));
			chooser.setShowOtherCompany(StringUtils.toEmpty(jsonObj
					.getString("showOtherCompany")));
			chooser.setLeafCanChecked(StringUtils.toEmpty(jsonObj
					.getString("leafCanChecked")));
			chooser.setMultiSelect(StringUtils.toBool(jsonObj
					.getString("multiSelect")));
		}
		return chooser;
	}

	@Override
	public String toString() {
		return "Chooser{" + "regId='" + regId + '\'' + ", type='" + type
				+ '\'' + ", comId='" + comId + '\'' + ", groupId='" + groupId
				+ '\'' + ", hirarchyId='" + hirarchyId + '\''
				+ ", allUserData='" + allUserData + '\''
				+ ", showOtherCompany='" + showOtherCompany + '\''
				+ ", leafCanChecked='" + leafCanChecked + '\'' + '}';
	}
}
