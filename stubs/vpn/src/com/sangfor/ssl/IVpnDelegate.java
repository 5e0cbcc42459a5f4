// Stand-in for the VPN SDK (com.sangfor.ssl), which cannot be had: the delegate interface
// through which the SDK reports each step of the VPN connection to the app.
package com.sangfor.ssl;

/**
 * Receives the VPN results, always on the main thread.
 */
public interface IVpnDelegate {

	// 初始化、认证、三层隧道成功
	int RESULT_VPN_INIT_SUCCESS = 1;
	int RESULT_VPN_AUTH_SUCCESS = 2;
	int RESULT_VPN_L3VPN_SUCCESS = 5;

	// 认证类型: 17 = 认证已全部完成
	int AUTH_TYPE_NONE = 17;

	void vpnCallback(int vpnResult, int authType);
}
