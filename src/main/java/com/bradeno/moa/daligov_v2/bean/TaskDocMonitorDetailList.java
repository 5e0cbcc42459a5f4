/*
 * Reads an XML stream of monitor detail records into a TaskDocMonitorDetailList, which holds
 * paging fields and a list of TaskDoneMonitorDetail objects. parse uses a pull parser. An opening
 * info element starts a new record, each recognised child element copies its text into that
 * record, and the closing info tag appends it to the list. Child elements seen while no record is
 * open are skipped. The stream is closed when parsing ends, whether it succeeds or throws.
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
 * Description: 文档已办事项详情列表
 */
public class TaskDocMonitorDetailList extends Entity {

		/**
		 * This default applies when the response has no pageSize element. A pageSize element
		 * overwrites it, with 0 passed to toInt as the fallback.
		 */
		private int pageSize = 5;//默认的每页条数
		private int taskDocCount;
		private int total;
		/**
		 * getTaskList returns this list itself, and parse appends finished records through it.
		 */
		private List<TaskDoneMonitorDetail> taskList = new ArrayList<TaskDoneMonitorDetail>();

		
		public static TaskDocMonitorDetailList parse(InputStream inputStream)
				throws IOException, AppException {
			TaskDocMonitorDetailList taskDoclist = new TaskDocMonitorDetailList();
			TaskDoneMonitorDetail taskDoc = null;
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				xmlParser.setInput(inputStream, "UTF-8");
				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					// getName is null for text events, but it is only dereferenced in the two tag
					// cases below.
					String tag = xmlParser.getName();
					switch (evtType) {
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("taskDocCount")) {
							taskDoclist.taskDocCount = StringUtils.toInt(xmlParser.nextText(), 0);
						} if (tag.equalsIgnoreCase("total")) {
							taskDoclist.total = StringUtils.toInt(xmlParser.nextText(), 0);
						}  else if (tag.equalsIgnoreCase("pageSize")) {
							taskDoclist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("info")) {
							taskDoc = new TaskDoneMonitorDetail();
						}
						if (taskDoc != null) {
							if (tag.equalsIgnoreCase("title")) {
								taskDoc.setTitle(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("workName")) {
								taskDoc.setWorkflowName(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtTachestatus")) {
								taskDoc.setFdFtTachestatus(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("waitTime")) {
								taskDoc.setWaitTime(xmlParser.nextText());
							}  else if (tag.equalsIgnoreCase("tacheUrl")) {
								taskDoc.setTacheUrl(xmlParser.nextText());
							}  else if (tag.equalsIgnoreCase("fdCFileno")) {
								taskDoc.setFdCFileno(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtTacheid")) {
								taskDoc.setFdFtTacheid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdSysid")) {
								taskDoc.setFdSysid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdCWorkflowid")) {
								taskDoc.setFdCWorkflowid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("disable")) {//是否可编辑
								taskDoc.setDisable(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFileid")) {
								taskDoc.setFdFileid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtTacheno")) {
								taskDoc.setFdFtTacheno(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtRuntacheid")) {
								taskDoc.setFdFtRuntacheid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("urgentLevel")) {
								taskDoc.setUrgentLevel(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("tacheStrutsName")) {
								taskDoc.setTacheStrutsName(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("sendUserName")) {
								taskDoc.setSendUserName(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("redirectUrl")) {
								taskDoc.setRedirectUrl(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("nowUsername")) {
								taskDoc.setNowUsername(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtDonetime")) {
								taskDoc.setFdFtDonetime(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("tacheName")) {
								taskDoc.setTacheName(xmlParser.nextText());
							}

						}							
						
						break;
					// Child elements read with nextText leave the parser on their own END_TAG,
					// which the next() call below skips. So only closing tags such as info reach
					// this case.
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("info") && taskDoc != null) {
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
				// This runs after both success and failure, so the caller's stream is closed in
				// every case and cannot be read again afterwards.
				inputStream.close();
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

		public List<TaskDoneMonitorDetail> getTaskList() {
			return taskList;
		}

		public void setTaskList(List<TaskDoneMonitorDetail> taskList) {
			this.taskList = taskList;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
		
		
}
