/*
 * Checked exception that carries a one-byte category and, for HTTP status failures, the status
 * code. The static factories choose the category, network sorts java.net failures into categories,
 * and makeToast turns the category into a short localized toast. ApiClient reports its failures
 * through these factories.
 */
package com.bradeno.moa.daligov_v2;

import android.content.Context;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 应用异常：按类型显示对应的提示信息
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	/** 定义异常类型 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_XML = 0x05;
	public final static byte TYPE_IO = 0x06;

	private byte type;
	private int code;// HTTP 状态码

	/**
	 * The constructors are private, so instances come only from the factory methods below.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	private AppException(byte type, int code, String message) {
		super(message);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String msg;
		// The code is used only for TYPE_HTTP_CODE, as the format argument of its message; any
		// type not listed falls back to the unknown-error text.
		switch (this.type) {
		case TYPE_HTTP_CODE:
			msg = ctx.getString(R.string.http_status_code_error, this.code);
			break;
		case TYPE_HTTP_ERROR:
			msg = ctx.getString(R.string.http_exception_error);
			break;
		case TYPE_SOCKET:
			msg = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			msg = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_XML:
			msg = ctx.getString(R.string.xml_parser_failed);
			break;
		case TYPE_IO:
			msg = ctx.getString(R.string.io_exception_error);
			break;
		default:
			msg = ctx.getString(R.string.unknown_exception);
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		// Example: a 404 response gives type TYPE_HTTP_CODE, code 404 and the message "HTTP 404".
		return new AppException(TYPE_HTTP_CODE, code, "HTTP " + code);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException socket(Exception e) {
		return new AppException(TYPE_SOCKET, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/**
	 * 网络请求异常：连不上服务器为网络异常，连接中断或超时为 socket 异常，地址或协议错误为 HTTP
	 * 异常，其他为 IO 异常
	 */
	public static AppException network(Exception e) {
		// ConnectException is a subclass of SocketException, so this branch must come first or a
		// refused connection would be reported as a socket error.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			return socket(e);
		} else if (e instanceof MalformedURLException || e instanceof ProtocolException) {
			return http(e);
		}
		return io(e);
	}
}
