/*
 * Reads an XML stream with a pull parser into a TacheList that holds paging counts and a list of
 * Tache entries. Each opening tache or endTache element starts a new Tache. The child elements
 * that follow fill its fields, and the matching closing tag appends it to the list. Child tags
 * seen while no entry is open are ignored. The input stream is closed when parsing ends, whether
 * or not it succeeds.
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
 * Description: 节点列表信息
 */
public class TacheList extends Entity {

	private int pageSize;
	private int tacheCount;
	/**
	 * Filled only by parse, and the getter returns this same list rather than a copy.
	 */
	private List<Tache> tacheList = new ArrayList<Tache>();	
	
	public int getPageSize() {
		return pageSize;
	}

	public int getTacheCount() {
		return tacheCount;
	}

	public List<Tache> getTaches() {
		return tacheList;
	}

	public static TacheList parse(InputStream inputStream)
			throws IOException, AppException {
		TacheList tachelist = new TacheList();
		Tache tache = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// This is null for text events, but it is only read in the two tag cases below,
				// where it is always set.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("tacheCount")) {
						tachelist.tacheCount = StringUtils.toInt(xmlParser
								.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						tachelist.pageSize = StringUtils.toInt(xmlParser
								.nextText(), 0);
					} else if(tag.equalsIgnoreCase("tache") || tag.equalsIgnoreCase("endTache")) {
						tache = new Tache();
					} 
					// nextText leaves the parser on the child's own END_TAG, and the next() call
					// at the end of the loop steps past it. So the END_TAG case only sees closing
					// tags of elements not read as text, such as tache.
					if (tache != null) {
						if (tag.equalsIgnoreCase("tacheId")) {
							tache.setTacheId(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("tacheName")) {
							tache.setTacheName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("isDirect")) {
							tache.setDirect(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("buttonName")) {
							tache.setButtonName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("finishButtonName")) {
							String finishButtonName = xmlParser.nextText().trim();
							// A blank or whitespace-only value never reaches the setter, so the
							// entry keeps whatever it held before.
							if (!StringUtils.isEmpty(finishButtonName)) {
								tache.setFinishButtonName(finishButtonName);
							}
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					if ((tag.equalsIgnoreCase("tache") || tag.equalsIgnoreCase("endTache")) && tache != null) {						
						tachelist.getTaches().add(tache);
						tache = null;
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
		return tachelist;
	}
}
