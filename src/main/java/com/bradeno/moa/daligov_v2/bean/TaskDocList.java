/*
 * Reads an XML stream of task entries into a TaskDocList, which holds paging fields (pageSize,
 * taskDocCount, total) and a list of TaskDoc objects. parse walks the document with a pull parser.
 * Each opening task element starts a new TaskDoc, recognised child elements set its fields from
 * their text, and the closing task tag appends it to the list. Child elements outside an open task
 * are ignored. The input stream is closed once parsing stops, on success or on failure.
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
 * Description: 文档列列表信息
 */
public class TaskDocList extends Entity {

		/**
		 * Stays 5 unless the response has a pageSize element. For that element, parse passes 0 to
		 * toInt as the default.
		 */
		private int pageSize = 5;//默认的每页条数
		private int taskDocCount;
		private int total;
		/**
		 * getTaskList returns this list itself, and parse appends each finished entry through that
		 * getter.
		 */
		private List<TaskDoc> taskList = new ArrayList<TaskDoc>();

		
		public static TaskDocList parse(InputStream inputStream)
				throws IOException, AppException {
			TaskDocList taskDoclist = new TaskDocList();
			TaskDoc taskDoc = null;
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				xmlParser.setInput(inputStream, "UTF-8");
				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					String tag = xmlParser.getName();
					switch (evtType) {
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("taskDocCount")) {
							taskDoclist.taskDocCount = StringUtils.toInt(xmlParser.nextText(), 0);
						} if (tag.equalsIgnoreCase("total")) {
							taskDoclist.total = StringUtils.toInt(xmlParser.nextText(), 0);
						}  else if (tag.equalsIgnoreCase("pageSize")) {
							taskDoclist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("task")) {
							taskDoc = new TaskDoc();
						}
						// nextText moves the parser onto the child's END_TAG, and the next() call
						// at the end of the loop steps past it. So the END_TAG case only ever sees
						// closing tags such as task.
						if (taskDoc != null) {
							if (tag.equalsIgnoreCase("title")) {
								taskDoc.setFileTitle(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("workName")) {
								taskDoc.setWorkName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("tacheName")) {
								taskDoc.setTacheName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("sendUserName")) {
								taskDoc.setSendUserName(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("waitTime")) {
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
								taskDoc.setFdWorkflowid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtTacheno")) {
								taskDoc.setFdFtTacheno(xmlParser.nextText());
								// The tache number also becomes the entry's inherited numeric id,
								// using the one-argument toInt.
								taskDoc.id = StringUtils.toInt(taskDoc.getFdFtTacheno());
							}else if (tag.equalsIgnoreCase("fdFtRuntacheid")) {
								taskDoc.setFdFtRuntacheid(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("urgentLevel")) {
								taskDoc.setUrgentLevel(StringUtils.toInt(xmlParser.nextText()));
							}else if (tag.equalsIgnoreCase("redirectUrl")) {
								taskDoc.setRedirectUrl(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("disable")) {
								taskDoc.setDisable(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("fdFtTachestatus")) {
								taskDoc.setFdFtTachestatus(xmlParser.nextText());
							}
						}							
						
						break;
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("task") && taskDoc != null) {
							taskDoclist.getTaskList().add(taskDoc);
							taskDoc = null;
						}
						break;
					}
					evtType = xmlParser.next();
				}
			} catch (XmlPullParserException e) {
				// Parser errors are rethrown wrapped by AppException.xml, and the finally block
				// still closes the stream.
				throw AppException.xml(e);
			} finally {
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

		public List<TaskDoc> getTaskList() {
			return taskList;
		}

		public void setTaskList(List<TaskDoc> taskList) {
			this.taskList = taskList;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
		
		
}
