/*
 * Turns a JSON array text into a list of TreeNodeBean objects, one per element, copying eleven
 * named string fields from each element.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Log;

import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeNodeBeanList {

	/**
	 * Starts empty, so an input of "[]" yields an empty list rather than null.
	 */
	private List<TreeNodeBean> treeNodelist = new ArrayList<TreeNodeBean>();

	public List<TreeNodeBean> getTreeNodelist() {
		return treeNodelist;
	}
	
	/**
	 * Returns null, not an empty list, for null, "" or "null" in any case, so callers must check.
	 * A JSONException is printed and thrown on.
	 */
	public static TreeNodeBeanList parse(String json) throws JSONException {
		TreeNodeBeanList treeNodeBeanListRtn = new TreeNodeBeanList();
	    
		try {
			if(json==null || "".equalsIgnoreCase(json) || "null".equalsIgnoreCase(json)){
				treeNodeBeanListRtn = null;
			}
			else{
				// The whole text must be a JSON array, and an object or other value at the top
				// throws JSONException here.
				JSONArray jsonArray = new JSONArray(json);
				// Logs the full raw input at debug level under the tag "cwy" on every non-empty
				// call.
				Log.d("cwy",json);
				
				if(jsonArray.length()>0){
				
					JSONObject jsonObject = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						
						String temp = "";
						
						if(jsonArray.get(i)==null){
							temp = "";
						}
						else{
							// Each element is turned back into text and parsed again. An element
							// that is not a JSON object therefore makes the JSONObject constructor
							// throw, and the whole parse fails.
							temp = jsonArray.get(i).toString();
						}
						
						jsonObject = new JSONObject(temp);
						
						TreeNodeBean node = new TreeNodeBean();
						
						// getString throws when a key is absent, so each key below is required.
						node.setEventAndFunction(StringUtils.toEmpty(jsonObject.getString("eventAndFunction")));
						node.setIfChooseMyself(StringUtils.toEmpty(jsonObject.getString("ifChooseMyself")));
						node.setIfLeaf(StringUtils.toEmpty(jsonObject.getString("ifLeaf")));
						node.setImgPath(StringUtils.toEmpty(jsonObject.getString("imgPath")));
						node.setLabel(StringUtils.toEmpty(jsonObject.getString("label")));
						node.setNodeId(StringUtils.toEmpty(jsonObject.getString("nodeId")));
						node.setOther(StringUtils.toEmpty(jsonObject.getString("other")));
						node.setParentId(StringUtils.toEmpty(jsonObject.getString("parentId")));
						node.setParentType(StringUtils.toEmpty(jsonObject.getString("parentType")));
						node.setRegionId(StringUtils.toEmpty(jsonObject.getString("regionId")));
						node.setType(StringUtils.toEmpty(jsonObject.getString("type")));
						
						// Nodes are added in array order, and no check is made for a repeated
						// nodeId.
						treeNodeBeanListRtn.getTreeNodelist().add(node);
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
