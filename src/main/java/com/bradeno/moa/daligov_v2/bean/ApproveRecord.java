/*
 * Holds one approval record as plain strings and can build one from an XML stream. parse walks
 * pull-parser events. A "record" start tag creates a fresh object, and child start tags whose
 * names match a field (case-insensitively) fill it through nextText. The stream is closed whether
 * parsing succeeds or fails. XML errors are rethrown through AppException.xml.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 审批记录类
 */
public class ApproveRecord extends Entity{

	/**
	 * NODE_START and NODE_END hold the same name, and parse compares only against NODE_START.
	 */
	public final static String NODE_START = "record";  
	public final static String NODE_END = "record";  
	public final static String NODE_ID = "nod_id";  
    private String nodeId;
    private String nodeName;
    private String completeStatus;
    private String sender;
    private String signer;
    private String arriveTime;
    private String signTime;
    
    public static ApproveRecord parse(InputStream inputStream)throws IOException, AppException { 
    	ApproveRecord approveRecord = null;  
	    XmlPullParser xmlParser = Xml.newPullParser();  
	    try {  
            xmlParser.setInput(inputStream, "UTF-8");  
	        int evtType=xmlParser.getEventType();
	        while(evtType!=XmlPullParser.END_DOCUMENT){ 
	        	// getName is null for text and document events, but tag is only dereferenced in
	        	// the START_TAG case.
	        	String tag = xmlParser.getName();  
		        switch(evtType){
		            case XmlPullParser.START_TAG:
		                // Each "record" start discards the previous object, so with two records in
		                // one stream only the second is returned.
		                if(tag.equalsIgnoreCase(NODE_START)){
		            	    approveRecord = new ApproveRecord();
		                }
		                
		                // Child tags that appear before the first "record" are skipped because no
		                // object exists yet.
		                if(approveRecord != null){
			            	if (tag.equalsIgnoreCase("nodeId")) {
			            		// nextText reads up to the element's end tag, so the next() below
			            		// continues after that element.
			            		approveRecord.setNodeId(xmlParser.nextText());
			            	} else if (tag.equalsIgnoreCase("nodeName")) { 
			            		approveRecord.setNodeName(xmlParser.nextText());
			            	} else if (tag.equalsIgnoreCase("completeStatus")) { 
			            		approveRecord.setCompleteStatus(xmlParser.nextText());
			            	} else if (tag.equalsIgnoreCase("sender")) { 
			            		approveRecord.setSender(xmlParser.nextText());
			            	} else if (tag.equalsIgnoreCase("signer")) { 
			            		approveRecord.setSigner(xmlParser.nextText());
			            	} else if (tag.equalsIgnoreCase("arriveTime")) { 
			            		approveRecord.setArriveTime(xmlParser.nextText());
			            	} else if (tag.equalsIgnoreCase("signTime")) { 
			            		approveRecord.setSignTime(xmlParser.nextText());
			            	}
			            }
		                break; 
		        }  
		        evtType = xmlParser.next();
	         }  
	        
	    } catch (XmlPullParserException e) {
	        throw AppException.xml(e);  
	    } finally {  
	        // An IOException from close still propagates to the caller.
	        inputStream.close();  
	    }  
        // null when the stream contains no "record" element.
        return approveRecord;  
    }  
			
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getCompleteStatus() {
		return completeStatus;
	}
	public void setCompleteStatus(String completeStatus) {
		this.completeStatus = completeStatus;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getSigner() {
		return signer;
	}
	public void setSigner(String signer) {
		this.signer = signer;
	}
	public String getArriveTime() {
		return arriveTime;
	}
	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
	
	
}
