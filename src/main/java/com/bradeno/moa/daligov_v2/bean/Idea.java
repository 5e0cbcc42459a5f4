/*
 * Holds one processing opinion (the node name, who acted, when, and the text) and can parse one
 * from an XML stream. parse fills an Idea from the tacheName, userName, handleTime and
 * handleOpinion children of an opinion element. It has no end-tag handling, so it returns the
 * record of the last opinion element, or null when there is none.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 待办事宜意见实体类
 */
public class Idea extends Entity
{
    /**
     * "opinion" matches the element parse opens a record on. Neither parse method shown reads a
     * flow_id element, so flowId stays null after parsing.
     */
    public static final String NODE_START = "opinion";
    public static final String NODE_ID = "flow_id";
    public static final String NODE_END = "opinion";
    private String flowId;
    private String nodeName;
    private String actor;
    private String dealTime;
    private String idea;

    public String getFlowId()
    {
        return flowId;
    }

    public void setFlowId(String flowId)
    {
        this.flowId = flowId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getActor()
    {
        return actor;
    }

    public void setActor(String actor)
    {
        this.actor = actor;
    }

    public String getDealTime()
    {
        return dealTime;
    }

    public void setDealTime(String dealTime)
    {
        this.dealTime = dealTime;
    }

    public String getIdea()
    {
        return idea;
    }

    public void setIdea(String idea)
    {
        this.idea = idea;
    }

    /**
     * Because no end tag closes the record, field tags after an opinion, even outside it, keep
     * filling the current object. Each further opinion start replaces that object. The stream is
     * closed in finally, and parse errors become AppException.xml.
     */
    public static Idea parse(InputStream inputStream)
        throws IOException,
            AppException
    {
        Idea idea = null;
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

                // getName is null for text events, but tag is only dereferenced inside the
                // START_TAG case.
                String tag = xmlParser.getName();
                switch (evtType)
                {
                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase("opinion"))
                        {
                            idea = new Idea();
                        }
                        else if (idea != null)
                        {
                            // Element names map onto fields as tacheName to nodeName, userName to
                            // actor, handleTime to dealTime and handleOpinion to idea;
                            // IdealList.parse repeats this mapping, so a change must be made in
                            // both.
                            if (tag.equalsIgnoreCase("tacheName"))
                            {
                                idea.setNodeName(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("userName"))
                            {
                                idea.setActor(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("handleTime"))
                            {
                                idea.setDealTime(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("handleOpinion"))
                            {
                                idea.setIdea(xmlParser.nextText());
                            }
                        }
                        break;
                }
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

        return idea;
    }
}
