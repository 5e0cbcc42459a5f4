package com.bradeno.moa.daligov_v2.bean;

import android.util.Log;

import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeNodeBeanList {

	private List<TreeNodeBean> treeNodelist = new ArrayList<TreeNodeBean>();

	public List<TreeNodeBean> getTreeNodelist() {
		return treeNodelist;
	}
	
	/**
	 * Returns null, not an empty list, for null, "" or "null" in any case, so callers must check.
	 * A JSONException is printed and thrown on.
	 */
	public static TreeNodeBeanList parse(String inputStream) throws JSONException {
		TreeNodeBeanList treeNodeBeanListRtn = new TreeNodeBeanList();
	    
		try {
			if(inputStream==null || "".equalsIgnoreCase(inputStream) || "null".equalsIgnoreCase(inputStream)){
				treeNodeBeanListRtn = null;
			}
			else{
				JSONArray jsonArray = new JSONArray(inputStream);
				Log.d("cwy",inputStream);
				
				if(jsonArray.length()>0){
				
					JSONObject jsonObject = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						
						String temp = "";
						
						if(jsonArray.get(i)==null){
							temp = "";
						}
						else{
							temp = jsonArray.get(i).toString();
						}
						
						// Each element is re-read from its string form. It may be a JSON object or
						// a string holding one.
						jsonObject = new JSONObject(temp);
						
						TreeNodeBean nodes = new TreeNodeBean();
						
						// getString throws when a key is absent, so each key below is required.
						nodes.setEventAndFunction(StringUtils.toEmpty(jsonObject.getString("eventAndFunction")));
						nodes.setIfChooseMyself(StringUtils.toEmpty(jsonObject.getString("ifChooseMyself")));
						nodes.setIfLeaf(StringUtils.toEmpty(jsonObject.getString("ifLeaf")));
						nodes.setImgPath(StringUtils.toEmpty(jsonObject.getString("imgPath")));
						nodes.setLabel(StringUtils.toEmpty(jsonObject.getString("label")));
						nodes.setNodeId(StringUtils.toEmpty(jsonObject.getString("nodeId")));
						nodes.setOther(StringUtils.toEmpty(jsonObject.getString("other")));
						nodes.setParentId(StringUtils.toEmpty(jsonObject.getString("parentId")));
						nodes.setParentType(StringUtils.toEmpty(jsonObject.getString("parentType")));
						nodes.setRegionId(StringUtils.toEmpty(jsonObject.getString("regionId")));
						nodes.setType(StringUtils.toEmpty(jsonObject.getString("type")));
						
						treeNodeBeanListRtn.getTreeNodelist().add(nodes);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return treeNodeBeanListRtn;
	}
}
