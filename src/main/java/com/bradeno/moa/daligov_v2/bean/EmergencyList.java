/*
 * Builds a page of urgent documents from an XML stream, keeping the server's message count and
 * page size beside the parsed Emergency records. parse makes one pass with a pull parser. An
 * emergency start tag opens a record, and the known child tags fill it while it is open. The
 * matching end tag appends it to the list and clears it. The count and page size come from their
 * own elements, not from the list.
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
 * 紧急公文列表实体类
 */
public class EmergencyList extends Entity
{
    /**
     * Both start at 0 and have no setters; parse writes the fields directly, and only when the
     * matching element is present.
     */
    private int pageSize;
    private int msgCount;
    /**
     * getMessages returns this list itself, so changes a caller makes to it show up in this
     * object.
     */
    private List<Emergency> msgList = new ArrayList<Emergency>();

    public int getPageSize()
    {
        return pageSize;
    }

    public int getMessageCount()
    {
        return msgCount;
    }

    public List<Emergency> getMessages()
    {
        return msgList;
    }

    /**
     * Consumes the stream to END_DOCUMENT and closes it in finally, whether parsing succeeds or
     * fails. XmlPullParserException is rethrown as AppException.xml; IOException propagates as is.
     */
    public static EmergencyList parse(InputStream inputStream)
        throws IOException,
            AppException
    {
        EmergencyList emergencylist = new EmergencyList();
        // Null between emergency elements, so field tags that appear outside a record are skipped.
        Emergency emergency = null;
        XmlPullParser xmlParser = Xml.newPullParser();
        try
        {
            xmlParser.setInput(inputStream, "UTF-8");
            int evtType = xmlParser.getEventType();
            do
            {
                if (evtType == XmlPullParser.END_DOCUMENT)
                {
                    break;
                }

                // getName returns null for text events, but tag is only used in the START_TAG and
                // END_TAG cases.
                String tag = xmlParser.getName();
                switch (evtType)
                {
                    case XmlPullParser.START_TAG:
                        // Checked before the open-record test, so a msgCount or pageSize element
                        // is read even inside a record.
                        if (tag.equalsIgnoreCase("msgCount"))
                        {
                            emergencylist.msgCount = StringUtils.toInt(xmlParser.nextText(), 0);
                        }
                        else if (tag.equalsIgnoreCase("pageSize"))
                        {
                            emergencylist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
                        }
                        else if (tag.equalsIgnoreCase("emergency"))
                        {
                            // A second emergency start before the first record closes replaces the
                            // unsaved record.
                            emergency = new Emergency();
                        }
                        else if (emergency != null)
                        {
                            // nextText leaves the parser on the field's end tag, which the next()
                            // at the bottom of the loop skips, so only record end tags reach the
                            // END_TAG case.
                            if (tag.equalsIgnoreCase("emergencyId"))
                            {
                                emergency.setEmergencyId(xmlParser.nextText());
                                emergency.id = StringUtils.toInt(emergency.getEmergencyId());
                            }
                            else if (tag.equalsIgnoreCase("emergencyTitle"))
                            {
                                emergency.setTitle(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("emergencyType"))
                            {
                                // Uses the one-argument toInt, unlike the count and page size
                                // above, which pass 0 as a second argument.
                                emergency.setEmergencyType(StringUtils.toInt(xmlParser.nextText()));
                            }
                            else if (tag.equalsIgnoreCase("eventTime"))
                            {
                                emergency.setEventTime(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("submitTime"))
                            {
                                emergency.setSubmitTime(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("handleStatus"))
                            {
                                emergency.setHandleStatus(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("sendId"))
                            {
                                emergency.setSendId(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("sysId"))
                            {
                                emergency.setSysId(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("receiveUnit"))
                            {
                                emergency.setReceiveUnit(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("detailURL"))
                            {
                                emergency.setDetailURL(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("leaderURL"))
                            {
                                emergency.setLeaderURL(xmlParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only here is a record kept. For example, a response with two complete
                        // emergency elements yields a two-item list whatever msgCount says.
                        if (tag.equalsIgnoreCase("emergency") && emergency != null)
                        {
                            emergencylist.getMessages().add(emergency);
                            emergency = null;
                        }
                        break;
                }
                // The single advance per pass; the loop ends only on the END_DOCUMENT check at its
                // top.
                evtType = xmlParser.next();
            }
            while (true);
        }
        catch (XmlPullParserException e)
        {
            throw AppException.xml(e);
        }
        finally
        {
            inputStream.close();
        }

        return emergencylist;
    }
}
