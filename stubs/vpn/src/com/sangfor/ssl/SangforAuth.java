// Stand-in for the VPN SDK (com.sangfor.ssl), which cannot be had. It plays the SDK's part of
// the connection without any network: every step succeeds and reports back to the delegate on
// the main thread, in the order the real SDK does: init 1 -> auth 2/17 -> the system VPN consent
// (VpnService.prepare; its activity is started for request 1, or, when no consent is needed,
// onActivityResult(1, RESULT_OK) is delivered to the activity at once) -> L3VPN 5.
package com.sangfor.ssl;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class SangforAuth {

	private static SangforAuth instance;

	private Handler handler;
	private Activity activity;
	private IVpnDelegate delegate;
	private String lastError = "";
	private int status = 0; // 最后一次回调的结果码, 0 = 未初始化

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	// 保存 Activity (VPN 授权结果发给它) 和回调对象; 回调都在主线程执行
	public void init(Activity activity, IVpnDelegate delegate) throws SFException {
		this.activity = activity;
		this.delegate = delegate;
		handler = new Handler(Looper.getMainLooper());
	}

	public boolean vpnInit(long host, int port) {
		if (host == 0) {
			lastError = "invalid vpn host";
			return false;
		}
		post(IVpnDelegate.RESULT_VPN_INIT_SUCCESS, 0);
		return true;
	}

	// 替身不检查用户名和密码
	public void setLoginParam(String key, String value) {
	}

	// 认证完成后向系统申请 VPN 授权, 结果以 onActivityResult(1, ...) 交给 Activity
	public boolean vpnLogin(int authType) {
		post(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = VpnService.prepare(activity);
				if (i != null) {
					activity.startActivityForResult(i, 1);
				} else {
					try {
						Method m = Activity.class.getDeclaredMethod("onActivityResult",
								int.class, int.class, Intent.class);
						m.setAccessible(true);
						m.invoke(activity, 1, Activity.RESULT_OK, null);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		return true;
	}

	public boolean vpnL3vpnStart() {
		post(IVpnDelegate.RESULT_VPN_L3VPN_SUCCESS, 0);
		return true;
	}

	public String vpnGeterr() {
		return lastError;
	}

	public int vpnQueryStatus() {
		return status;
	}

	private void post(final int vpnResult, final int authType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				status = vpnResult;
				delegate.vpnCallback(vpnResult, authType);
			}
		});
	}
}
