/*
 * Wraps the app's screen launches, phone and SMS hand-offs, toasts, click listeners and the exit
 * confirmation. Each show method copies bean fields into Intent extras. The extra names are the
 * contract with the target activity, so a key renamed here must also be renamed where that screen
 * reads it. Three methods start QuestionDetailReceive: the pending-task one passes no isReadOnly
 * extra, while the monitor and document ones set it to true and send no post_id.
 */
package com.bradeno.moa.daligov_v2.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.AppManager;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.bean.Document;
import com.bradeno.moa.daligov_v2.bean.MeetingNotice;
import com.bradeno.moa.daligov_v2.bean.TaskDoc;
import com.bradeno.moa.daligov_v2.bean.TaskDoneMonitorDetail;
import com.bradeno.moa.daligov_v2.ui.DialogAct;
import com.bradeno.moa.daligov_v2.ui.MeetingNoticeDetail;
import com.bradeno.moa.daligov_v2.ui.MessageDetail;
import com.bradeno.moa.daligov_v2.ui.QuestionDetailReceive;
import com.bradeno.moa.daligov_v2.ui.TaskDoneMonitorDetailAct;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 显示待办详情
	 * 
	 * @param context
	 * @param postId
	 * @param task
	 */
	public static void showQuestionDetail(Context context, int postId, TaskDoc task) {
		Intent intent = new Intent(context, QuestionDetailReceive.class);
		// post_id is sent only on this path; the other routes into QuestionDetailReceive omit it.
		intent.putExtra("post_id", postId);
		intent.putExtra("fdCFileno", task.getFdCFileno());
		intent.putExtra("fdCWorkflowid", task.getFdWorkflowid());
		intent.putExtra("fdFtTacheid", task.getFdFtTacheid());
		intent.putExtra("sysId", task.getFdSysid());
		intent.putExtra("fdFtTachestatus", task.getFdFtTachestatus());
		intent.putExtra("redirectUrl", task.getRedirectUrl());
		intent.putExtra("fileTitle", task.getFileTitle());
		intent.putExtra("fdFtRuntacheid", task.getFdFtRuntacheid());
		intent.putExtra("fdFileid", task.getFdFileid());
		context.startActivity(intent);
	}

	/**
	 * 显示已办监控的流转明细
	 * 
	 * @param context
	 * @param detailUrl
	 */
	public static void showTaskDoneDetail(Context context, String detailUrl) {
		Intent intent = new Intent(context, TaskDoneMonitorDetailAct.class);
		intent.putExtra("detailUrl", detailUrl);
		context.startActivity(intent);
	}

	/**
	 * 显示已办监控环节详情(只读)
	 * 
	 * @param context
	 * @param detail
	 */
	public static void showTaskDoneDetail(Context context, TaskDoneMonitorDetail detail) {
		// Sends the same workflow keys as showQuestionDetail apart from post_id.
		Intent intent = new Intent(context, QuestionDetailReceive.class);
		intent.putExtra("isReadOnly", true);
		intent.putExtra("fileTitle", detail.getTitle());
		intent.putExtra("fdCFileno", detail.getFdCFileno());
		intent.putExtra("fdCWorkflowid", detail.getFdCWorkflowid());
		intent.putExtra("fdFtTacheid", detail.getFdFtTacheid());
		intent.putExtra("sysId", detail.getFdSysid());
		intent.putExtra("fdFtTachestatus", detail.getFdFtTachestatus());
		intent.putExtra("redirectUrl", detail.getRedirectUrl());
		intent.putExtra("fdFtRuntacheid", detail.getFdFtRuntacheid());
		intent.putExtra("fdFileid", detail.getFdFileid());
		context.startActivity(intent);
	}

	/**
	 * 显示公文详情(只读)
	 * 
	 * @param context
	 * @param doc
	 */
	public static void showDocumentDetail(Context context, Document doc) {
		// This path carries only isReadOnly, title, redirect address, file number, workflow id,
		// system id and file id. The tache id, tache status and run tache id extras are absent.
		Intent intent = new Intent(context, QuestionDetailReceive.class);
		intent.putExtra("isReadOnly", true);
		intent.putExtra("fileTitle", doc.getTitle());
		intent.putExtra("redirectUrl", doc.getRedirectUrl());
		intent.putExtra("fdCFileno", doc.getFdCFileno());
		intent.putExtra("fdCWorkflowid", doc.getFdCWorkflowid());
		intent.putExtra("sysId", doc.getSysId());
		intent.putExtra("fdFileid", doc.getFdFileid());
		context.startActivity(intent);
	}

	/**
	 * 显示审批查询的公文详情(与公文详情相同的只读审批界面)
	 * 
	 * @param context
	 * @param doc
	 */
	public static void showDocumentAuditDetail(Context context, Document doc) {
		// Because of this delegation, any change to showDocumentDetail also changes the audit
		// view.
		showDocumentDetail(context, doc);
	}

	/**
	 * 显示信息详情
	 * 
	 * @param context
	 * @param detailURL
	 * @param title
	 */
	public static void showMsgDetail(Context context, String detailURL, String title) {
		Intent intent = new Intent(context, MessageDetail.class);
		intent.putExtra("detailURL", detailURL);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * 显示会议通知详情
	 * 
	 * @param context
	 * @param notice
	 */
	public static void showMeetingNoticeDetail(Context context, MeetingNotice notice) {
		Intent intent = new Intent(context, MeetingNoticeDetail.class);
		// MeetingNoticeDetail must read these three keys, which differ from the bean's field
		// names.
		intent.putExtra("infoUrl", notice.getDetailUrl());
		intent.putExtra("contentUrl", notice.getContextUrl());
		intent.putExtra("referenceUrl", notice.getFeedBackUrl());
		context.startActivity(intent);
	}

	/**
	 * 拨打电话：多个号码(逗号分隔)时先选择号码
	 * 
	 * @param context
	 * @param number
	 */
	public static void call(Context context, String number) {
		// A comma means several numbers: "123,456" goes whole to DialogAct so the user can choose
		// one, while "123" opens the dialer with the number filled in and leaves the user to place
		// the call. A null number throws here.
		if (number.contains(",")) {
			Intent intent = new Intent(context, DialogAct.class);
			intent.putExtra("number", number);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			context.startActivity(intent);
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param context
	 * @param number
	 */
	public static void sendMsg(Context context, String number) {
		// Opens a messaging app addressed to the number, with no message text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		context.startActivity(intent);
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param cont
	 * @param msg
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		// Here msg is a string resource id, which Toast resolves.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出Toast消息，time为显示的毫秒数(2000及以上为长时间)
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		// Toast has only two durations, so time is mapped to one of them: 1500 gives the short
		// one, and 2000 or more gives the long one.
		Toast.makeText(cont, msg, time >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击返回监听事件
	 * 
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener back(final Activity activity) {
		// finish() returns this same listener, so both close only the activity passed in.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 日期输入框已有焦点时再点击，按重新获得焦点处理，以再次打开日期选择框
	 * 
	 * @param fields
	 */
	public static void reopenOnClick(View... fields) {
		View.OnClickListener reopen = new View.OnClickListener() {
			public void onClick(View v) {
				// Replays the view's own focus handler with hasFocus true. Each view must already
				// have an OnFocusChangeListener, or a click throws a NullPointerException.
				v.getOnFocusChangeListener().onFocusChange(v, true);
			}
		};
		for (View field : fields) {
			field.setOnClickListener(reopen);
		}
	}

	/**
	 * 点击关闭监听事件
	 * 
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener finish(Activity activity) {
		return back(activity);
	}

	/**
	 * 退出程序
	 * 
	 * @param cont
	 */
	public static void Exit(final Activity cont) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_menu_surelogout);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed first; then AppExit runs with the activity passed to Exit.
				dialog.dismiss();
				// 退出
				AppManager.getAppManager().AppExit(cont);
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
