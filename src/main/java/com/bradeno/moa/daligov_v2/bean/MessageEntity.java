/*
 * Reads a single message from an XML stream, and its fields are also reachable through plain
 * getters and setters that MessageList uses. The parse loop reacts only to start tags. An info tag
 * creates a new MessageEntity, and later start tags whose names match a field copy their text into
 * it through nextText. No end tag is handled, so a second info element replaces the first, and the
 * returned entity holds only fields read after the last info tag. If no info tag appears, the
 * result is null.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 信息实体
 * 
 */
public class MessageEntity extends Entity {

	public static final String NODE_START = "info";
	public static final String NODE_END = "info";
	public static final String NODE_ID = "message_id";
	private String msgId;//信息id
	private String msgTitle;//信息标题
	private String releaseTime;//发布时间
	private String releaseDept;//发布部门
	private String sender;//发文人
	private String level;//级别
	private String detailURL;//详情url
	private String status;//状态
	private String coType;//类型
	


	public static MessageEntity parse(InputStream inputStream)
			throws IOException, AppException {
		// Stays null until an info start tag is seen, so field tags that come before it are not
		// read.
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
					// Matching ignores case, so Info or INFO also starts a new entity.
					if (tag.equalsIgnoreCase("info")) {
						msg = new MessageEntity();
					} else if (msg != null) {
						if (tag.equalsIgnoreCase("msgId")) {
							msg.msgId = xmlParser.nextText();
							// The id text is also converted into the numeric id inherited from
							// Entity.
							msg.id = StringUtils.toInt(msg.msgId);
						} else if (tag.equalsIgnoreCase("title")) {
							msg.msgTitle = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("createdTs")) {
							msg.releaseTime = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("releaseDept")) {
							msg.releaseDept = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("sender")) {
							msg.sender = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("levle")) {
							msg.level = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("detailURL")) {
							msg.detailURL = xmlParser.nextText();
						}else if (tag.equalsIgnoreCase("status")) {
							msg.status = xmlParser.nextText();
						}	else if (tag.equalsIgnoreCase("coType")) {
							msg.coType = xmlParser.nextText();
						}
					}
					break;
				}
				// After nextText the parser sits on the field's end tag, so this call advances
				// past it to the next event.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The caller's stream is closed whether parsing succeeds or throws.
			inputStream.close();
		}
		return msg;
	}
	


	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getReleaseDept() {
		return releaseDept;
	}

	public void setReleaseDept(String releaseDept) {
		this.releaseDept = releaseDept;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDetailURL() {
		return detailURL;
	}

	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCoType() {
		return coType;
	}

	public void setCoType(String coType) {
		this.coType = coType;
	}
	

}
