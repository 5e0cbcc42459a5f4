/*
 * Builds a list of Role objects from an XML reply in one pass through the stream. A role start tag
 * opens a new Role, child tags fill it, and the matching end tag appends it to roleList. getRole
 * hands out that same internal list, so callers can change it.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户角色列表
 */
@SuppressWarnings("serial")
public class RoleList extends Entity {

	private List<Role> roleList = new ArrayList<Role>();

	public List<Role> getRole() {
		return roleList;
	}

	/**
	 * Reads &lt;role&gt;&lt;orgId/&gt;&lt;orgName/&gt;&lt;roleId/&gt;&lt;/role&gt; entries in document order.
	 * The stream is always closed; parser errors become AppException.
	 */
	public static RoleList parse(InputStream inputStream) throws IOException, AppException {
		RoleList rolelist = new RoleList();
		Role role = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, but it is only dereferenced in the two tag
				// cases, so text and document events pass through the switch untouched.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("role")) {
						role = new Role();
					} else if (role != null) {
						if (tag.equalsIgnoreCase("orgId")) {
							role.setOrgId(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("orgName")) {
							role.setOrgName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("roleId")) {
							role.setRoleId(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 角色结束标签时加入列表
					if (tag.equalsIgnoreCase("role") && role != null) {
						rolelist.getRole().add(role);
						role = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return rolelist;
	}
}
