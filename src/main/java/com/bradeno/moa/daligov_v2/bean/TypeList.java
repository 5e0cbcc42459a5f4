/*
 * Reads an XML stream of file types into a list of Type items plus a selectId string. parse opens
 * a Type on each fileType start tag, fills name, fileTypeId and selected from its children, and
 * appends it at the matching end tag. The stream is closed before parse returns or throws.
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

public class TypeList extends Entity {

	private List<Type> typeList = new ArrayList<Type>();
	private String selectId;

	// 加载服务器端可用的供选择的文件类型
	public static TypeList parse(InputStream is) throws IOException,
			AppException {
		TypeList typelist = new TypeList();
		Type type = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
					case XmlPullParser.START_TAG:
						// This is a separate if, so selectId is read at any depth, even inside a
						// fileType.
						if (tag.equalsIgnoreCase("selectId")) {
							typelist.setSelectId(xmlParser.nextText());
						}

						if (tag.equalsIgnoreCase("fileType")) { // 单条文件类型信息
							type = new Type();
						} else if (type != null) {
							if (tag.equalsIgnoreCase("name")) {
								type.setName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("fileTypeId")) {
								type.setFileTypeId(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("selected")) {
								// Stored as the text received, and nothing here turns it into a
								// boolean.
								type.setIsSelected(xmlParser.nextText());
							}
						}

						break;
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("fileType") && type != null) {
							typelist.getTypes().add(type);
							type = null;
						}
						break;
				}

				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			is.close();
		}

		return typelist;
	}

	/**
	 * Replaces the list that getTypes returns.
	 */
	public void setTypeList(List<Type> typeList) {
		this.typeList = typeList;
	}

	/**
	 * Returns the live list that parse appends to, not a copy.
	 */
	public List<Type> getTypes() {
		return typeList;
	}

	public String getSelectId() {
		return selectId;
	}

	public void setSelectId(String selectId) {
		this.selectId = selectId;
	}
}
