/*
 * Turns an XML response into a page of pending documents, holding the count and page size the
 * server reports next to the Document records it lists. parse walks the stream once with a pull
 * parser. A receiveDoc or info start tag opens a new Document. Child tags fill that Document while
 * it is open, and the matching end tag appends it to docList. The count and page size are read
 * from their own elements wherever they appear. Nothing is derived from the list itself.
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
 * 待办事宜列表实体类
 */
public class DocumentList extends Entity
{
    /**
     * Stays 5 unless the parsed XML has a pageSize element.
     */
    private int pageSize = 5;
    /**
     * Holds whatever the docCount element says, so it can differ from docList.size(), which counts
     * only the records in this response.
     */
    private int docCount;
    /**
     * Starts as an empty ArrayList so parse can append through getDocList without a null check;
     * setDocList swaps in the caller's list instead.
     */
    private List<Document> docList = new ArrayList<Document>();

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getDocumentCount()
    {
        return docCount;
    }

    public void setDocumentCount(int documentCount)
    {
        this.docCount = documentCount;
    }

    public List<Document> getDocList()
    {
        return docList;
    }

    public void setDocList(List<Document> docList)
    {
        this.docList = docList;
    }

    /**
     * Reads the stream to END_DOCUMENT and closes it in the finally block on success and on
     * failure alike, so the caller cannot read it again. Pull-parser errors are rethrown through
     * AppException.xml, while IOException passes through unchanged.
     */
    public static DocumentList parse(InputStream inputStream)
        throws IOException,
            AppException
    {
        DocumentList documentlist = new DocumentList();
        // The record being filled; it is null outside a receiveDoc or info element, which is how
        // field tags that sit outside any record are ignored.
        Document document = null;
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

                // getName is null for text and document-start events, but tag is only dereferenced
                // in the START_TAG and END_TAG cases, where an element name exists.
                String tag = xmlParser.getName();
                switch (evtType)
                {
                    case XmlPullParser.START_TAG:
                        // The count and page size are tested before the open-record check, so they
                        // are taken at any depth, even inside a record.
                        if (tag.equalsIgnoreCase("docCount"))
                        {
                            documentlist.setDocumentCount(StringUtils.toInt(xmlParser.nextText(), 0));
                        }
                        else if (tag.equalsIgnoreCase("pageSize"))
                        {
                            documentlist.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
                        }
                        else if (tag.equalsIgnoreCase("receiveDoc"))
                        {
                            // receiveDoc and info open a record the same way; an opening tag that
                            // arrives before the previous record's closing tag replaces the
                            // unsaved record.
                            document = new Document();
                        }
                        else if (tag.equalsIgnoreCase("info"))
                        {
                            document = new Document();
                        }
                        else if (document != null)
                        {
                            // Each nextText reads an element's text and leaves the parser on that
                            // element's end tag, so the next() below steps past it and field end
                            // tags never reach the END_TAG case. title and docTitle both fill the
                            // title.
                            if (tag.equalsIgnoreCase("title") || tag.equalsIgnoreCase("docTitle"))
                            {
                                document.setTitle(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("documentNo"))
                            {
                                document.setDocumentNo(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("compName"))
                            {
                                document.setCompName(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("receiveDate"))
                            {
                                document.setReceiveDate(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("ifSign"))
                            {
                                document.setIfSign(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("fdCFileno"))
                            {
                                document.setFdCFileno(xmlParser.nextText());
                                // Reads the just-stored file number back and passes it through
                                // StringUtils.toInt into the id inherited from Entity.
                                document.id = StringUtils.toInt(document.getFdCFileno());
                            }
                            else if (tag.equalsIgnoreCase("sysId"))
                            {
                                document.setSysId(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("fdFileid"))
                            {
                                document.setFdFileid(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("redirectUrl"))
                            {
                                document.setRedirectUrl(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("detailURL"))
                            {
                                // detailURL fills the same field as redirectUrl, so when a record
                                // carries both, the one later in the XML wins.
                                document.setRedirectUrl(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("fdCWorkflowid"))
                            {
                                document.setFdCWorkflowid(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("processDate"))
                            {
                                document.setProcessDate(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("postingUnitName"))
                            {
                                document.setPostingUnitName(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("fileNumber"))
                            {
                                document.setFileNumber(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("updateDate"))
                            {
                                document.setUpdateDate(xmlParser.nextText());
                            }
                            else if (tag.equalsIgnoreCase("userName"))
                            {
                                document.setUserName(xmlParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only a closing info or receiveDoc adds the open record and then clears
                        // it; a record still open at END_DOCUMENT is never added.
                        if ((tag.equalsIgnoreCase("info") || tag.equalsIgnoreCase("receiveDoc"))
                            && document != null)
                        {
                            documentlist.getDocList().add(document);
                            document = null;
                        }
                        break;
                }

                // Advancing here, after the switch, is the single step per pass; the loop's only
                // exit is the END_DOCUMENT check at its top.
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

        return documentlist;
    }
}
