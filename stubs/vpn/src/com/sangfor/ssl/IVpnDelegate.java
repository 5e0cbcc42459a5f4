// Stand-in for the VPN SDK (com.sangfor.ssl), which cannot be had: the delegate interface
// through which the SDK reports each step of the VPN connection to the app.
package com.sangfor.ssl;

/**
 * Receives the VPN results, always on the main thread.
 */
public interface IVpnDelegate {

	// 初始化
	int RESULT_VPN_INIT_SUCCESS = 1;
	int RESULT_VPN_INIT_FAIL = -2;
	// 认证
	int RESULT_VPN_AUTH_SUCCESS = 2;
	int RESULT_VPN_AUTH_FAIL = -1;
	int RESULT_VPN_AUTH_LOGOUT = 3;
	int RESULT_VPN_AUTH_CANCEL = 4;
	// 三层隧道
	int RESULT_VPN_L3VPN_SUCCESS = 5;
	int RESULT_VPN_L3VPN_FAIL = -3;
	// 在线状态
	int VPN_STATUS_ONLINE = 8;
	int VPN_STATUS_OFFLINE = 9;

	// 认证类型: 用户名密码, 短信; 17 = 认证已全部完成
	int AUTH_TYPE_PASSWORD = 1;
	int AUTH_TYPE_SMS = 2;
	int AUTH_TYPE_NONE = 17;

	void vpnCallback(int vpnResult, int authType);
}
