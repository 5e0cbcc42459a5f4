/*
 * Builds one page of meeting notices from an XML stream in a single pass over pull-parser events.
 * Top-level meetingCount and pageSize elements fill the page fields. Each info start tag opens a
 * fresh MeetingNotice, and its child elements fill it while it is open. The matching info end tag
 * appends the notice to the list and clears it. Field tags seen while no info element is open are
 * ignored, and the stream is closed before the method returns or throws.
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
 * 会议列表实体
 */
@SuppressWarnings("serial")
public class MeetingNoticeList extends Entity {

	
	/**
	 * Keeps the default of 5 unless the XML carries a pageSize element.
	 */
	private int pageSize = 5;// 显示条数

	/**
	 * Taken from the meetingCount element, so it can differ from the number of entries actually
	 * parsed.
	 */
	private int meetingNoticeCount;
	private List<MeetingNotice> meetingNoticeList = new ArrayList<MeetingNotice>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMeetingNoticeCount() {
		return meetingNoticeCount;
	}

	public void setMeetingNoticeCount(int meetingNoticeCount) {
		this.meetingNoticeCount = meetingNoticeCount;
	}

	/**
	 * Returns the field itself, so callers that add to it change this page's contents.
	 */
	public List<MeetingNotice> getDocList() {
		return meetingNoticeList;
	}

	public void setDocList(List<MeetingNotice> docList) {
		this.meetingNoticeList = docList;
	}

	public static MeetingNoticeList parse(InputStream inputStream)
			throws IOException, AppException {
		MeetingNoticeList meetingNoticelist = new MeetingNoticeList();
		// Notice currently being filled; it is null between info elements, which gates the field
		// branch below.
		MeetingNotice meetingNotice = null;
		// 获得pull解析器对象
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 指定解析的文件和编码格式
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();// 获得事件类型

			// nextText leaves the parser on the field's own end tag, so the following next() steps
			// past it and field end tags never reach the END_TAG case.
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName(); // 获得当前节点的名称
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("meetingCount")) {
						meetingNoticelist.setMeetingNoticeCount(StringUtils
								.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						meetingNoticelist.setPageSize(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("info")) {
						meetingNotice = new MeetingNotice();

					} else if (tag.equalsIgnoreCase("info")) {
						meetingNotice = new MeetingNotice();
					} else if (meetingNotice != null) {
						if (tag.equalsIgnoreCase("meetingTitle")) {
							meetingNotice.setMeetingTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("meetingId")) {
							meetingNotice.setMeetingId(xmlParser.nextText());
							// The inherited numeric id is derived from the meetingId text just
							// read.
							meetingNotice.id = StringUtils.toInt(
									meetingNotice.getMeetingId());
						} else if (tag.equalsIgnoreCase("endTime")) {
							meetingNotice.setEndTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("status")) {
							meetingNotice.setStatus(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("detailUrl")) {
							meetingNotice.setDetailUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("contextUrl")) {
							meetingNotice.setContextUrl(xmlParser.nextText());
						}  else if (tag.equalsIgnoreCase("feedBackUrl")) {
							meetingNotice.setFeedBackUrl(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("info")) {
						meetingNoticelist.getDocList().add(meetingNotice);
						meetingNotice = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Runs after success, after a parse error wrapped by AppException.xml, and after an
			// IOException, so the caller's stream ends up closed in each case.
			inputStream.close();
		}
		return meetingNoticelist;
	}
}
