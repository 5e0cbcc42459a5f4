/*
 * Parses an XML page of approval records into a list plus the page size and a reported record
 * count. Start tags set the two numbers or open a new ApproveRecord, whose fields are filled from
 * differently named child elements. The matching "record" end tag appends the record to the list.
 * The stream is always closed, and XML errors are rethrown through AppException.xml.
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
 * 审批记录列表类
 */
public class ApproveRecordList extends Entity {
    
	private int pageSize;
	private int approveRecordCount;
	/**
	 * Created with the object and returned as the same reference by getApproveRecords, so callers
	 * modify this list directly.
	 */
	private List<ApproveRecord> approveRecordList = new ArrayList<ApproveRecord>();
	
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Taken from its own element, not from the list, so it can differ from
	 * getApproveRecords().size().
	 */
	public int getApproveRecordCount() {
		return approveRecordCount;
	}
	
	public List<ApproveRecord> getApproveRecords() {
		return approveRecordList;
	}
	
	public static ApproveRecordList parse(InputStream inputStream) throws IOException, AppException {
		ApproveRecordList approveRecordlist  = new ApproveRecordList();
		ApproveRecord approveRecord = null;
	    XmlPullParser xmlParser = Xml.newPullParser();  
	    try {  
            xmlParser.setInput(inputStream, "UTF-8");  
	        int evtType=xmlParser.getEventType();
	        while(evtType!=XmlPullParser.END_DOCUMENT){ 
	        	String tag = xmlParser.getName();  
		        switch(evtType){
		        
		        	case XmlPullParser.START_TAG:
		            	// These two names are checked first, so they are read even inside a record
		            	// and never reach the field mapping.
		            	if (tag.equalsIgnoreCase("approveRecordCount")) {
		            		approveRecordlist.approveRecordCount = StringUtils.toInt(xmlParser.nextText(), 0);
		            	} else if (tag.equalsIgnoreCase("pageSize")) {
		            		approveRecordlist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
		            	} else if (tag.equalsIgnoreCase("record")) {
		            		// A second "record" start before the previous end tag drops the
		            		// earlier, unsaved record.
		            		approveRecord = new ApproveRecord();
		            	} else {
		            	    if(approveRecord != null) {
		            			// Element names map to fields as follows: tacheName→nodeName,
		            			// state→completeStatus, sendUserName→sender,
		            			// handleUserName→signer, receiveTime→arriveTime,
		            			// handleTime→signTime.
		            			if (tag.equalsIgnoreCase("nodeId")) {
		            				approveRecord.setNodeId(xmlParser.nextText());
		                    	} else if (tag.equalsIgnoreCase("tacheName")) {
		                    		approveRecord.setNodeName(xmlParser.nextText());
		                    	} else if (tag.equalsIgnoreCase("state")) {
		                    		approveRecord.setCompleteStatus(xmlParser.nextText());
		                    	} else if (tag.equalsIgnoreCase("sendUserName")) {
		                    		approveRecord.setSender(xmlParser.nextText());
		                    	} else if (tag.equalsIgnoreCase("handleUserName")) {
		                    		approveRecord.setSigner(xmlParser.nextText());
		                    	} else if (tag.equalsIgnoreCase("receiveTime")) {
		                    		approveRecord.setArriveTime(xmlParser.nextText());
		                    	} else if (tag.equalsIgnoreCase("handleTime")) {
		                    		approveRecord.setSignTime(xmlParser.nextText());
		                    	}   		
		            	    }
		            			                		
		                }
		                break; 
		        	case XmlPullParser.END_TAG:
		               // tag.equalsIgnoreCase("record")表示是读到协同审批信息结点(record)的末尾，所以如果读到这里表示当前一条协同审批信息已经解析完时
		        	    if (tag.equalsIgnoreCase("record") && approveRecord != null) {

		        	    	// Clearing the current record after adding it keeps a repeated end tag
		        	    	// from adding it twice and makes later child tags outside a record get
		        	    	// ignored.
		        	    	approveRecordlist.getApproveRecords().add(approveRecord);
		        	    	approveRecord = null;
		        	    }
		            	break;
		        }  
		        // After nextText the parser sits on the element's end tag, so next() moves past
		        // it.
		        evtType = xmlParser.next();
	         }  
	        
	    } catch (XmlPullParserException e) {
	        throw AppException.xml(e);  
	    } finally {  
	        inputStream.close();  
	    }  
        // With no "record" elements, the returned list is empty rather than null.
        return approveRecordlist; 
	}      
    
}
