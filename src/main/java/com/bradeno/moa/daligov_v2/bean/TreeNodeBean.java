/*
 * Holds one node of the person-picker tree as eleven strings. Links between nodes exist only as
 * the id strings nodeId and parentId, and the bean holds no references to other nodes, so any tree
 * structure must come from matching those ids. Flags such as ifLeaf stay text. eventAndFunction,
 * ifChooseMyself and imgPath have setters but no getters, so they can be filled but not read back
 * through this class.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 选人树节点（服务器返回的 JSON 对象）
 */
public class TreeNodeBean {

	private String eventAndFunction;
	private String ifChooseMyself;
	private String ifLeaf;// "1" 为可选的叶子节点
	private String imgPath;
	private String label;
	private String nodeId;
	private String other;
	private String parentId;
	private String parentType;
	private String regionId;
	private String type;

	public void setEventAndFunction(String eventAndFunction) {
		this.eventAndFunction = eventAndFunction;
	}

	public void setIfChooseMyself(String ifChooseMyself) {
		this.ifChooseMyself = ifChooseMyself;
	}

	public String getIfLeaf() {
		return ifLeaf;
	}

	public void setIfLeaf(String ifLeaf) {
		this.ifLeaf = ifLeaf;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
