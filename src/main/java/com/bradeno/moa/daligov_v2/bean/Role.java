/*
 * Holds one organization-and-role pair as three strings. RoleList.parse creates one per role
 * element and fills it from the orgId, orgName and roleId tags.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 用户角色：所在机构及角色
 */
@SuppressWarnings("serial")
public class Role extends Entity {

	private String orgId;
	private String orgName;
	private String roleId;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
