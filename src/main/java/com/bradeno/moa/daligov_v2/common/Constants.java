/*
 * Holds app-wide codes and labels as static fields: string type and step codes, display labels,
 * parallel id/label arrays, int node-type and contact flags, and download status values. Other
 * code compares against these values, so changing one changes every such comparison.
 */
package com.bradeno.moa.daligov_v2.common;

public class Constants
{
	public static final boolean DEBUG = true;
	
	/**
	 * Evaluates to 10485760 (10 × 1024 × 1024); because it is a float, comparing it with a long
	 * size converts that size to float.
	 */
	public static final float MIN_SIZE = 1024*1024*10;//10MB 
	
	/**
	 * Fields without final, like this one, can be reassigned at run time, and every reader then
	 * sees the new value; the final fields cannot be.
	 */
	public static String TYPE_NOTICE = "1";
	
	public static String TYPE_NOTICE_SPECIAL = "2";
	
	public static String TYPE_NOTICE_SPECIAL_STRING = "专送件";
	
	public static String TYPE_NOTICE_STRING = "通知公告";
	
	public static String TYPE_PUBLIC_MSG = "3";
	
	public static String TYPE_PUBLIC_MSG_STRING = "公众信息";
	
	/**
	 * Paired with DO_LIB_TYPE_VALUES by index: "0" maps to 全部, "1" to 收文 and "2" to 发文, so both
	 * arrays must keep the same length and order.
	 */
	public static String[] DO_LIB_TYPE_IDS = {"0", "1", "2"};
	
	public static String[] DO_LIB_TYPE_VALUES = {"全部", "收文", "发文"};
	
	public static String DOC_TYPE_RECIEVE = "11";
	
	//传阅
	public static String DOC_TYPE_CHUANYUE = "135";
	
	public static String DOC_TYPE_SEND = "10";
	
	public static String TASK_TYPE_URGE = "12";
	
	public static String TASK_TYPE_MEETING = "13";
	
	public static String TASK_TYPE_MEETING_NOTICE = "14";
	
	public static String TASK_TYPE_DRAFT = "22";
	
	public static String TASK_TYPE_NOTICE_RELEASE = "16";
	
	/**
	 * Paired by index with EMERG_TYPE_VALUES: id "3" sits at index 2 and maps to 公共卫生事件.
	 */
	public static String[] EMERG_TYPE_IDS = {"1", "2", "3", "4"};
	
	public static String[] EMERG_TYPE_VALUES = {"自然灾害", "事故灾难", "公共卫生事件", "社会安全事件"};
	
	public static String DOC_TYPE_RECIEVE_STRING = "收文查询";
	
	public static String DOC_TYPE_RECIEVE_TODO_STRING = "收文待办";
	
	public static String DOC_TYPE_SEND_STRING = "发文查询";
	
	public static String DOC_TYPE_SEND_TODO_STRING = "发文待办";
	
	public static String QUERY_MODULE_SEND = "posting";
	
	public static String QUERY_MODULE_MEETING = "meeting";
	
	public static String QUERY_MODULE_URGE = "urge";
	
	public static String SELECT_NODE = "0";
	
	public static int CONTACT_TYPE_PINYIN = 0x01;
	
	public static int CONTACT_TYPE_GROUP = 0x02;
	
	
	//收文登记
	public static final String RECEIVE_REGESTE = "130";
	
	//传阅
	public static final String READ = "135";
	
	//成办：
	public static final String CHENGBAN = "134";
	
	//来文登记 查询
	public static final String COME_REGISTER = "130";
	
	//返回登记节点
	public static final int NODE_TYPE_COME_BACK = 0x1F;
	
	//来文签收
	public static final int NODE_TYPE_COME_SIGN = 0X20;
	
	//拟稿节点
	public static final int NODE_TYPE_CHUANYUE = 0X02;
	
	//成稿节点
	public static final int NODE_TYPE_CHNEGBAN_COMPLETE = 0X29;
	
	//来文登记返回成稿节点
	public static final int NODE_TYPE_BACK_REGISTER = 0X3E;
	
	//流程结束
	public static final int NODE_FINISH = 0X63;
	
	//不在承办节点内
	public static final int NODE_TYPE_NOT = 0x3D;
	
	//来文送审：
	public static final String LAIWEN_SONGSHEN = "136";
	
	//单位会审
	public static final int NODE_TYPE_UNITED_AUDIT = 0X0B;
	
	//单位会稿
	public static final int NODE_TYPE_UNITED_COMPLETE = 0X0C;
	
	//成文
	public static final String CHENGWEN_1 = "103";
	
	/**
	 * Each kind keeps its own last digit (3 here, 1 for the AUDIT codes, 0 for the FILE_SEND
	 * codes), while the tens digit 0, 7 or 9 tells its three variants apart.
	 */
	public static final String CHENGWEN_2 = "173";
	
	public static final String CHENGWEN_3 = "193";
	
	//定稿
	public static final String AUDIT_1 = "101";
	
	public static final String AUDIT_2 = "171";
	
	public static final String AUDIT_3 = "191";
	
	public static final String FILE_SEND_1 = "100";
	
	public static final String FILE_SEND_2 = "170";
	
	public static final String FILE_SEND_3 = "190";
	
	public static final String CONTACT_DOWNLOAD_FINISH_ACTION = "FINISHED";
	
	/**
	 * Shares the value 1 with downloadComplete, so the number alone cannot tell which of the two
	 * sets a value belongs to.
	 */
	public static final int DOWNLOAD_SUCCESS = 1;
	
	public static final int DOWNLOAD_FAIL = -1;
	
	public static final String DOWNLOAD_STATUS = "downloadStatus";
	
	public static final String DOWNLOAD_SUCCESS_STRING = "success";
	
	public static final String DOWNLOAD_FAIL_STRING = "fail";
	
	/**
	 * 没有下字
	 */
	public static final int undownLoad = 0;
	/**
	 * 下字完成
	 */
	public static final int downloadComplete = 1;
	/**
	 * 正在下字
	 */
	public static final int downInProgress = 2;
	/**
	 * 下字中断
	 */
	public static final int downLoadPause = 3;
	
	//承办子节点文号回退：暂定 31 32 33
	
	public static final int NODE_TYPE_CHENGWEN_BACK = 0x21;
	
	
	
}
