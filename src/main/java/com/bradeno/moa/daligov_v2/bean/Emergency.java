/*
 * Holds one urgent document as text fields plus an integer type, filled by EmergencyList.parse
 * from the children of an emergency element.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 紧急公文实体类
 */
public class Emergency extends Entity
{
    private String emergencyId;
    /**
     * Filled from the emergencyTitle element, not from a title element.
     */
    private String title;
    /**
     * Unlike the other fields this is numeric; EmergencyList.parse converts the emergencyType text
     * with the one-argument StringUtils.toInt.
     */
    private int emergencyType;
    private String eventTime;
    private String submitTime;
    private String handleStatus;
    private String sendId;
    private String sysId;
    private String receiveUnit;
    /**
     * Filled from the detailURL element, while leaderURL comes from its own element.
     */
    private String detailURL;
    private String leaderURL;
    /**
     * These element names match the literals EmergencyList.parse compares against: a record both
     * opens and closes on "emergency", and "emergencyId" carries its key.
     */
    public static final String NODE_START = "emergency";
    public static final String NODE_ID = "emergencyId";
    public static final String NODE_END = "emergency";

    /**
     * Kept as text; EmergencyList.parse also converts this value with StringUtils.toInt and stores
     * the result in the inherited id.
     */
    public String getEmergencyId()
    {
        return emergencyId;
    }

    public void setEmergencyId(String emergencyId)
    {
        this.emergencyId = emergencyId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getEmergencyType()
    {
        return emergencyType;
    }

    public void setEmergencyType(int emergencyType)
    {
        this.emergencyType = emergencyType;
    }

    public String getEventTime()
    {
        return eventTime;
    }

    public void setEventTime(String eventTime)
    {
        this.eventTime = eventTime;
    }

    public String getSubmitTime()
    {
        return submitTime;
    }

    public void setSubmitTime(String submitTime)
    {
        this.submitTime = submitTime;
    }

    public String getHandleStatus()
    {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus)
    {
        this.handleStatus = handleStatus;
    }

    public String getSendId()
    {
        return sendId;
    }

    public void setSendId(String sendId)
    {
        this.sendId = sendId;
    }

    public String getSysId()
    {
        return sysId;
    }

    public void setSysId(String sysId)
    {
        this.sysId = sysId;
    }

    public String getReceiveUnit()
    {
        return receiveUnit;
    }

    public void setReceiveUnit(String receiveUnit)
    {
        this.receiveUnit = receiveUnit;
    }

    public String getDetailURL()
    {
        return detailURL;
    }

    public void setDetailURL(String detailURL)
    {
        this.detailURL = detailURL;
    }

    public String getLeaderURL()
    {
        return leaderURL;
    }

    public void setLeaderURL(String leaderURL)
    {
        this.leaderURL = leaderURL;
    }
}
