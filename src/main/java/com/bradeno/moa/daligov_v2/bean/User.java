/*
 * Models the signed-in user. Callers set the credentials, the remember flag and the VPN user,
 * while parse fills orgId, regId and a validation Result from the login reply. parse matches
 * errorCode, errorMessage, orgId and regId by name, ignoring case, wherever they sit in the
 * document, so a later tag overwrites an earlier one.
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
 * 登录用户：登录信息、验证结果及所在机构、区域
 */
@SuppressWarnings("serial")
public class User extends Entity {

	private String account;
	private String pwd;
	private boolean isRememberMe;
	private String vpnuser;// VPN 用户名

	private String orgId;// 当前机构
	private String regId;// 区域编号

	/**
	 * Holds the Result created in parse; a User made with new and never passed through parse has
	 * null here.
	 */
	private Result validate;// 登录验证结果

	/**
	 * Reads the login reply:
	 * &lt;root&gt;&lt;result&gt;..&lt;/result&gt;&lt;user&gt;&lt;orgId/&gt;&lt;regId/&gt;&lt;/user&gt;&lt;/root&gt;.
	 * The validation is never null; without an errorCode it is a failure (-1). The stream is
	 * always closed; parser errors become AppException.
	 */
	public static User parse(InputStream inputStream) throws IOException, AppException {
		User user = new User();
		Result res = new Result();
		// Without this line the new Result would hold 0, which OK() counts as success; starting at
		// -1 makes a reply lacking errorCode fail.
		res.setErrorCode(-1);
		user.validate = res;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("errorCode")) {
						// An errorCode element holding non-numeric text such as "x" yields -1, the
						// same failure as a missing element.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("orgId")) {
						user.orgId = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("regId")) {
						user.regId = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return user;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isRememberMe() {
		return isRememberMe;
	}

	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}

	public String getVpnuser() {
		return vpnuser;
	}

	public void setVpnuser(String vpnuser) {
		this.vpnuser = vpnuser;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getRegId() {
		return regId;
	}

	public Result getValidate() {
		return validate;
	}
}
