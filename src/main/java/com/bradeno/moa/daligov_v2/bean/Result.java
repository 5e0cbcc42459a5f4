/*
 * Parses a server reply into an error code and message, and reports success as any code other than
 * -1. User.parse builds its own Result through the package-private setters instead of calling
 * parse.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务器操作结果：errorCode 为 -1 表示失败（或已在其他设备上办理）
 */
public class Result {

	private int errorCode;
	private String errorMessage;

	/**
	 * Reads &lt;result&gt;&lt;errorCode&gt;1&lt;/errorCode&gt;&lt;errorMessage&gt;..&lt;/errorMessage&gt;&lt;/result&gt;.
	 * A reply without errorCode counts as a failure (-1). The stream is always closed; parser
	 * errors become AppException.
	 */
	public static Result parse(InputStream inputStream) throws IOException, AppException {
		Result res = new Result();
		// Needed because the int default is 0, which OK() would treat as success; with -1, a reply
		// lacking errorCode reads as a failure.
		res.errorCode = -1;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("errorCode")) {
						// Text that is not an integer falls back to -1, so "abc" or an empty
						// element means failure, while "0" or "1" means success. A repeated
						// errorCode tag overwrites the earlier value.
						res.errorCode = StringUtils.toInt(xmlParser.nextText(), -1);
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.errorMessage = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return res;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean OK() {
		return errorCode != -1;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
