/*
 * Numbers the app's modules and their sub-views. Each top-level module (1–8) has an int code and a
 * display name, and most sub-codes start with their module's digit, for example 21–25 under
 * document query 2 and 71–72 under emergency 7.
 */
package com.bradeno.moa.daligov_v2.common;

public class ModeConstants {
	
	public static final String M_MY_TASK_NAME = "我的待办";//1
	
	public static final int M_MY_TASK = 1;//1
	
	public static final int M_MY_TASK_SEND = 10;//10
	
	public static final int M_MY_TASK_RECEIVE = 11;//11
	
	public static final int M_MY_TASK_URGE = 12;//12
	
	public static final int M_MY_TASK_MEETING = 13;//13
	
	/**
	 * Sub-codes are unique only within a module: 24 here equals M_DOC_QUERY_DRAFT, 22 equals
	 * M_DOC_QUERY_SEND, and M_EMG_HANLD's 23 equals M_DOC_QUERY_URGE, so a code can only be read
	 * once its module is known.
	 */
	public static final int M_TASK_EMG_SEND = 24;//24
	
	public static final int M_MY_TASK_DOCUMNET = 22;//22
	
	public static final int M_MY_TASK_MEETING_NOTICE = 14;//14
	
	public static final int M_MY_TASK_DONE_MONITOR = 15;//15
	
	/**
	 * 135 matches Constants.DOC_TYPE_CHUANYUE, just as 10–14 and 22 match the string type codes in
	 * Constants.
	 */
	public static final int M_MY_TASK_CHUANYUE = 135;//135
	
	public static final String M_DOC_QUERY_NAME = "文件查询";//2
	
	public static final int M_DOC_QUERY = 2;//2
	
	public static final int M_DOC_QUERY_RECEIVE = 21;//21
	
	public static final int M_DOC_QUERY_SEND = 22;//22
	
	public static final int M_DOC_QUERY_URGE = 23;//23
	
	public static final int M_DOC_QUERY_DRAFT = 24;//24
	
	public static final int M_DOC_QUERY_AUDIT = 25;//25
	
	public static final String M_MEETING_QUERY_NAME = "会议查询";//3
	
	public static final int M_MEETING_QUERY = 3;//3
	
	public static final int M_MEETING_QUERY_M = 31;//31
	
	public static final int M_MEETING_QUERY_MN = 32;//32

	
	public static final String M_EMG_NAME = "应急信息";//7
	
	public static final int M_EMG = 7;//7
	
	public static final int M_EMG_HANLD = 23;//23
	
	public static final int M_EMG_SEND_QUERY = 71;//71
	
	public static final int M_EMG_RECEIVE_QUERY = 72;//72
	
	
	
	public static final String M_CONTACT_NAME = "通讯录";//8
	
	public static final int M_CONTACT = 8;//8
	
	public static final String M_PUBLIC_INFO_NAME = "公众信息";//4
	
	public static final int M_PUBLIC_INFO = 4;//4
	
	public static final String M_NOTICE_NAME = "通知公告";//5
	
	public static final int M_NOTICE = 5;//5
	
	public static final String M_SPECIAL_NAME = "专送件";//6
	
	public static final int M_SPECIAL = 6;//6
	
}
