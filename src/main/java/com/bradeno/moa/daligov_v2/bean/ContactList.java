/*
 * Reads a contacts list from an XML stream into Contact objects plus a total count. A single
 * pull-parser loop walks the events. A "total" start tag sets totalCount, and a "node" start tag
 * opens a new Contact. The child tags fill in that Contact, and the matching "node" end tag
 * appends it to the list and clears it. The stream is closed once parsing ends, whether it
 * succeeds or fails.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * moa通讯录列表实体类
 * 
 */
public class ContactList extends Entity {

	private int totalCount;// 数据的总条数

	/**
	 * Starts as an empty list so that parse can append to it through getContacts. setContactList
	 * replaces it entirely.
	 */
	private List<Contact> contactList = new ArrayList<Contact>();

	public void setContactList(List<Contact> contactList) {
		this.contactList = contactList;
	}

	public List<Contact> getContacts() {
		return contactList;
	}

	public static ContactList parse(InputStream inputStream) throws IOException, AppException {

		ContactList contactlist = new ContactList();
		Contact contact = null;

		// 获得pull解析器对象
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 指定解析的文件和编码方式
			xmlParser.setInput(inputStream, "UTF-8");
			// 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but the name is only compared in the START_TAG
				// and END_TAG cases.
				String tag = xmlParser.getName();// 获得当前节点的标签名
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// This is not part of the else chain below. After the total is read, tag is
					// still "total" and matches none of the following tests.
					if (tag.equalsIgnoreCase("total")) {
						contactlist.totalCount = StringUtils.toInt(xmlParser.nextText(), 0);
					}
					if (tag.equalsIgnoreCase("node")) {
						contact = new Contact();
					} else if (contact != null) {
						// nodeId and userId both set the contact id. nodeName and userName both
						// set the name, so both tag spellings fill the same fields.
						if (tag.equalsIgnoreCase("nodeId") || tag.equalsIgnoreCase("userId")) {
							contact.setContactId(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("nodeName") || tag.equalsIgnoreCase("userName")) {
							contact.setNodeName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("job")) {
							contact.setJob(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("mobileTel")) {
							contact.setMobileTel(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("nodeType")) {
							contact.setType(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("departmentName")) {
							contact.setDept(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("job")) {
							contact.setJob(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("email")) {
							contact.setEmail(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("pingYin")) {
							contact.setPinyin(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("headChar")) {
							contact.setSzm(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The contact is cleared after it is added, so tags between nodes cannot
					// change an entry that is already in the list.
					if (tag.equalsIgnoreCase("node") && contact != null) {
						contactlist.getContacts().add(contact);
						contact = null;
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML is rethrown through AppException.xml. IOException passes through
			// unchanged.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}

		return contactlist;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
