/*
 * Reads an XML stream of monitored documents into a list of TaskDoneMonitor items, together with
 * the count, total and page size that come with it. The static parse walks the pull-parser events
 * once. A start tag named TaskDoneMonitor.NODE_START opens a new item, child tags fill it while it
 * is open, and the matching end tag appends it and closes it. The stream is closed before parse
 * returns or throws.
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

@SuppressWarnings("serial")
public class TaskDocMonitorList extends Entity {

	
	private int taskDocCount;
	private int total;
	/**
	 * Starts at 5, but parse overwrites it whenever a pageSize tag appears, using whatever
	 * StringUtils.toInt returns for that tag's text with 0 as the second argument.
	 */
	private int pageSize=5;
	private List<TaskDoneMonitor> taskList = new ArrayList<TaskDoneMonitor>();

	public static TaskDocMonitorList parse(InputStream is)
			throws IOException, AppException {
		TaskDocMonitorList taskDoclist = new TaskDocMonitorList();
		TaskDoneMonitor taskDoc = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// This is a plain if rather than part of the chain below, so this tag is
					// matched wherever it appears, inside an item or not.
					if (tag.equalsIgnoreCase("taskDocCount")) {
						taskDoclist.setTaskDocCount(StringUtils.toInt(xmlParser
								.nextText(), 0));
					}
					if (tag.equalsIgnoreCase("total")) {
						taskDoclist.setTotal(StringUtils.toInt(xmlParser
								.nextText(), 0));
					} 
					else if (tag.equalsIgnoreCase("pageSize")) {
						taskDoclist.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} 
			        else if (tag.equalsIgnoreCase(TaskDoneMonitor.NODE_START)) {// 单条代办信息
						taskDoc = new TaskDoneMonitor();
					} 
					else if (taskDoc != null) {// 代办的xml解析
						if (tag.equalsIgnoreCase("docTitle")) {
							taskDoc.setDocTitle(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("workflowName")) {
							taskDoc.setWorkflowName(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("createName")) {
							taskDoc.setCreateName(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("detailUrl")) {
							taskDoc.setDetailUrl(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("createTime")) {
							taskDoc.setCreateTime(xmlParser.nextText());
						}
						else  if(tag.equalsIgnoreCase("docId")){
							// Stores into the id field inherited from Entity.
							taskDoc.id = StringUtils.toLong(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check keeps a closing info tag that had no opening one from adding
					// a null entry.
					if (tag.equalsIgnoreCase(TaskDoneMonitor.NODE_START) && taskDoc != null) {
						//待办列表板信息
						taskDoclist.getTaskList().add(taskDoc);
						taskDoc = null;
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
		return taskDoclist;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTaskDocCount() {
		return taskDocCount;
	}

	public void setTaskDocCount(int taskDocCount) {
		this.taskDocCount = taskDocCount;
	}
	
	
	
    public List<TaskDoneMonitor> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<TaskDoneMonitor> taskList) {
		this.taskList = taskList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
