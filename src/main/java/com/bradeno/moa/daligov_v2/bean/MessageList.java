/*
 * Parses one page of messages from an XML stream. msgCount and pageSize elements set the page
 * totals. Each info start tag opens a MessageEntity that the following child elements fill through
 * its setters. The info end tag appends the entity and resets the cursor to null. Stream closing
 * and error wrapping match the other parsers in this package.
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
 * 信息列表实体
 * 
 */
public class MessageList extends Entity {
	
	private List<MessageEntity> msgList = new ArrayList<MessageEntity>();
	/**
	 * Taken from the msgCount element, so it may differ from the size of msgList.
	 */
	private int msgCount;//消息数据总数
	/**
	 * Stays zero when the XML has no pageSize element.
	 */
	private int pageSize;

	public int getPageSize() {
		return pageSize;
	}

	public int getMessageCount() {
		return msgCount;
	}

	public List<MessageEntity> getMessages() {
		return msgList;
	}
	
	public static MessageList parse(InputStream inputStream) throws IOException, AppException {
		MessageList msglist = new MessageList();
		// Entry being built; it is null outside an info element, so child tags found there are
		// skipped.
		MessageEntity msg = null;
		// 获得pull解析器对象
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 指定解析的文件和编码格式
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();// 获得事件类型

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName(); // 获得当前节点的名称
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("msgCount")) {
						msglist.msgCount=StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (tag.equalsIgnoreCase("pageSize")) {
						msglist.pageSize=StringUtils.toInt(xmlParser.nextText(), 0);
					}				
					else if (tag.equalsIgnoreCase("info")) {
						msg = new MessageEntity();
					}				
					else if (msg != null) {
						if (tag.equalsIgnoreCase("msgId")) {
							msg.setMsgId(xmlParser.nextText());
							msg.id = StringUtils.toInt(msg.getMsgId());
						} else if (tag.equalsIgnoreCase("msgTitle")) {
							msg.setMsgTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("realeseTime")) {
							msg.setReleaseTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("releaseDept")) {
							msg.setReleaseDept(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("sender")) {
							msg.setSender(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("levle")) {
							msg.setLevel(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("detailURL")) {
							msg.setDetailURL(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("coType")) {
							msg.setCoType(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("status")) {
							msg.setStatus(xmlParser.nextText());
						}	
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check skips an info end tag that has no open entry, so a null is
					// never appended.
					if (tag.equalsIgnoreCase("info") && msg!=null) {
						msglist.getMessages().add(msg);
						msg = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every exit path, including parse errors rethrown as
			// AppException.
			inputStream.close();
		}
		return msglist;
	}
		
	
}
