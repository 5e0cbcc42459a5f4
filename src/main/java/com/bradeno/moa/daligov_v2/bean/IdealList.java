/*
 * Builds the list of processing opinions from an XML stream, keeping the reported opinion count
 * and page size alongside the parsed Idea records. parse makes one pull-parser pass. An opinion
 * start tag opens an Idea, and its children fill it with the same element-to-field mapping as
 * Idea.parse. The closing opinion tag appends the Idea and clears it. The count and page size come
 * from their own elements, not from the list.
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
 * 待办事宜意见列表实体类
 */
public class IdealList extends Entity
{
    /**
     * Both start at 0 with no setters; parse writes them directly, and only when the ideaCount or
     * pageSize element is present.
     */
    private int pageSize;
    private int ideaCount;
    /**
     * getIdeas returns this list itself, so a caller's changes to it alter this object.
     */
    private List<Idea> ideaList = new ArrayList<Idea>();

    public int getPageSize()
    {
        return pageSize;
    }

    public int getIdeaCount()
    {
        return ideaCount;
    }

    public List<Idea> getIdeas()
    {
        return ideaList;
    }

    /**
     * Consumes the stream to END_DOCUMENT and closes it in finally on success and failure alike.
     * XmlPullParserException is rethrown as AppException.xml; IOException propagates.
     */
    public static IdealList parse(InputStream inputStream)
        throws IOException,
            AppException
    {
        IdealList idaelist = new IdealList();
        // Null between opinion elements, so field tags outside a record are skipped.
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
                String tag = xmlParser.getName();
                switch (evtType)
                {
                    case XmlPullParser.START_TAG:
                        // Tested before the open-record check, so these elements are read at any
                        // depth.
                        if (tag.equalsIgnoreCase("ideaCount"))
                        {
                            idaelist.ideaCount = StringUtils.toInt(xmlParser.nextText(), 0);
                        }
                        else if (tag.equalsIgnoreCase("pageSize"))
                        {
                            idaelist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
                        }
                        else if (tag.equalsIgnoreCase("opinion"))
                        {
                            idea = new Idea();
                        }
                        else if (idea != null)
                        {
                            // nextText leaves the parser on the field's end tag, which the
                            // following next() skips, so only a closing opinion tag reaches the
                            // END_TAG case.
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
                    case XmlPullParser.END_TAG:
                        // A record is kept only when its closing opinion tag arrives; one still
                        // open at END_DOCUMENT is dropped.
                        if (tag.equalsIgnoreCase("opinion") && idea != null)
                        {
                            idaelist.getIdeas().add(idea);
                            idea = null;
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

        return idaelist;
    }
}
