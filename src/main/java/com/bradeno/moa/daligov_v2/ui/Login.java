/*
 * Runs a login screen that must bring up an SSL VPN tunnel before it checks the user's
 * office-system credentials. The VPN button resolves the VPN host on a worker thread and posts the
 * address to handlervpn, which calls initSslVpn. SangforAuth then reports each stage to
 * vpnCallback, which submits the VPN name and password and sets isloginvpn only when the L3 tunnel
 * reports success. The login button is refused until isloginvpn is true. After that, login()
 * verifies the account on a worker thread and posts the outcome to a main-thread Handler that
 * opens Home or shows an error. Both flows share the progress dialog pg, and whichever step ends a
 * flow dismisses it.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.bean.Result;
import com.bradeno.moa.daligov_v2.bean.User;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 登录窗体
 * 
 */
public class Login extends BaseActivity implements OnClickListener, IVpnDelegate{

	private static final  String  TAG = "fzs";

    /**
     * Prefix for the title bar; onCreate appends the app's version name to it.
     */
    private final  static  String TITLE = "移动办公系统";

	private TextView  title;
	private AutoCompleteTextView mAccount;
	private EditText mPwd;
	private TextView tv_vpn_pwd;
	private InputMethodManager imm;
	private AutoCompleteTextView tv_vpn_user;
	private ImageButton btn_logout;
	private ImageButton btn_login;
	private ImageButton btn_login_vpn;
	private CheckBox chb_rememberMe;
	private AppContext appContext;
	/**
	 * Shared by the VPN flow and the login flow; whichever is running owns it until its last step
	 * dismisses it.
	 */
	private ProgressDialog pg;
	private Activity act=this;
	/**
	 * A singleton; several methods fetch it again before use, so this field always ends up
	 * pointing at the same instance.
	 */
	private SangforAuth sfAuth = SangforAuth.getInstance();
	/**
	 * Gates the login button and blocks a second VPN connect. It becomes true only in the
	 * L3-success branch of vpnCallback, and every other callback result resets it to false.
	 */
	private boolean isloginvpn=false;
	private Handler handlervpn;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局内容
		this.setContentView(R.layout.loginmoa);

		appContext = (AppContext) getApplication();

		// Created in onCreate, so it runs on the main thread and can touch views and the dialog
		// that the lookup thread cannot.
		handlervpn = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:{
						// A failed lookup sends a null address, and this check skips it; the lookup
						// already told the user, so only the progress dialog is closed.
						if (msg.obj != null) {
							InetAddress ia = (InetAddress) msg.obj;
							// On success, vpnInit only starts initialisation; the result arrives
							// later through vpnCallback.
							initSslVpn(ia);

						} else {
							pg.dismiss();
						}

					}
					break;
				}
			}
		};



        sfAuth = SangforAuth.getInstance();
        // Registers this activity as the IVpnDelegate, so all VPN results come back through
        // vpnCallback. A failure here only shows a toast, and the screen is still built.
        try {
            sfAuth.init(this, this);
        } catch (SFException e) {
            displayToast("初始化VPN模块失败，请检查网络连接或重新启动客户端！");
            e.printStackTrace();
        }


        TableLayout tableLayout = (TableLayout) findViewById(R.id.login_user_table_vpn);
        tableLayout.setVisibility(View.VISIBLE);
        tv_vpn_user = (AutoCompleteTextView) findViewById(R.id.login_vpn_account);
        tv_vpn_pwd = (TextView) findViewById(R.id.login_vpn_password);
        btn_logout = (ImageButton) findViewById(R.id.login_close_button);
        // The close button stays hidden; the later lookup of the same view only attaches a finish
        // listener to it.
        btn_logout.setVisibility(View.GONE);
        btn_login_vpn = (ImageButton) findViewById(R.id.login_vpn_button);
        btn_login_vpn.setVisibility(View.VISIBLE);
        btn_login_vpn.setOnClickListener(this);
        ImageButton vpnname_addatmore = (ImageButton) findViewById(R.id.vpnname_addatmore);
        vpnname_addatmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if(!tv_vpn_user.getText().toString().endsWith("@office.example")){
					tv_vpn_user.setText(tv_vpn_user.getText().toString()+"@office.example");
				}
            }
        });

		String versionName = getAppVersionName(this);
		title=(TextView)findViewById(R.id.title);
		title.setText(TITLE + versionName);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mAccount = (AutoCompleteTextView) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		chb_rememberMe = (CheckBox) findViewById(R.id.login_checkbox_rememberMe);
		btn_logout = (ImageButton) findViewById(R.id.login_close_button);
		btn_logout.setOnClickListener(UIHelper.finish(this));
		btn_login = (ImageButton) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(this);

		// Refills the fields only when remember-me was saved. The password field is always left
		// blank, and the checkbox is ticked only when a saved account exists.
		User user = appContext.getLoginInfo();
		if (user != null) {
			if (user.isRememberMe()) {
				if (!StringUtils.isEmpty(user.getAccount())) {
					mAccount.setText(user.getAccount());
					mAccount.selectAll();
					chb_rememberMe.setChecked(user.isRememberMe());
				}
				if (!StringUtils.isEmpty(user.getPwd())) {
				}
				if (!StringUtils.isEmpty(user.getVpnuser())) {
					tv_vpn_user.setText(user.getVpnuser());
				}

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK starts the L3 tunnel. Any other code or result passes
		// straight to super.
		switch (requestCode) {
			case 1: {
				if (resultCode == RESULT_OK) {
					SangforAuth.getInstance().vpnL3vpnStart();

				}
				break;
			}
			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_vpn_button:
				String vpnuser = tv_vpn_user.getText().toString();
				String vpnpwd = tv_vpn_pwd.getText().toString();
				// Checks run in order: VPN user, VPN password, then already connected. The first
				// one that fails shows its message and stops the click.
				if (StringUtils.isEmpty(vpnuser)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_vpnuser_null));
					return;
				} else if (StringUtils.isEmpty(vpnpwd)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_vpnpwd_null));
					return;
				}else if (isloginvpn) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_vpnpwd_success));
					return;
				}
				// Cancelable indeterminate dialog. It stays open across the lookup, init and auth
				// steps until handlervpn, initSslVpn or vpnCallback dismisses it.
				pg = ProgressDialog.show(act, "请稍候" , "正在连接VPN网络中......",true, true);

				// The host lookup is network I/O, so it runs off the main thread, which Android
				// forbids to do network work.
				new Thread() {
					@Override
					public void run() {
						String server_ip="vpn-server.example";
						InetAddress iAddr = null;
						try {
							iAddr = InetAddress.getByName(server_ip);
						} catch (UnknownHostException e) {
							// Toast 只能在主线程中显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									displayToast("连接VPN服务器失败，请检查网络或重新启动客户端。");
								}
							});
							e.printStackTrace();
						}

                   		// Sent even when the lookup failed, with a null address, so the main
                   		// thread can still close the dialog.
                   		Message msg = new Message();
                   		msg.what = 1;
                   		msg.obj = iAddr;
                  		handlervpn.sendMessage(msg);

					}
				}.start();


			break;
			case R.id.login_btn_login:
				// Hides the keyboard before validation so the toasts stay visible.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String account = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				boolean isRememberMe = chb_rememberMe.isChecked();
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_email_null));
					return;
				} else if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
					return;
				}	else if (!isloginvpn) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_loginoa_vpnfail));
					return;
				}

				login(account, pwd, isRememberMe);

			break;
		}
	}

	/**
	 * Runs loginVerify on a worker thread and reports back with one message: what=1 with the User
	 * on success, 0 with the validation error text, or -1 with the AppException.
	 */
	private void login(final String account, final String pwd, final boolean isRememberMe) {
		pg = ProgressDialog.show(act, "请稍候" , "正在登录验证中......",true, true);
		// Built here on the main thread, because onClick calls login, so handleMessage can update
		// the UI.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first, so the dialog closes whatever the outcome.
				pg.dismiss();
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						// On success, clears the ApiClient cookies and opens Home with LOGIN=true.
						// This activity is not finished.
						ApiClient.cleanCookie();
						UIHelper.ToastMessage(Login.this, R.string.msg_login_success);
						Intent intent= new Intent(Login.this,Home.class);
						intent.putExtra("LOGIN", true);
						startActivity(intent);
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Login.this, getString(R.string.msg_login_fail) + msg.obj, 2000);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Login.this);
					displayToast("登录失败，请重新启动客户端。");
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User user = ac.loginVerify(account, pwd);
					// The typed account, password, remember-me flag and VPN user are stored on the
					// returned User, so saveLoginInfo can persist them for onCreate to restore.
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);
					user.setVpnuser(tv_vpn_user.getText().toString());
					Result res = user.getValidate();
					// Saves the login info only when validation passes; otherwise it clears any
					// saved info, so a failed attempt forgets the previous account.
					if (res.OK()) {
						ac.saveLoginInfo(user);// 保存登录信息
						msg.what = 1;// 成功
						msg.obj = user;
					} else {
						ac.cleanLoginInfo();// 清除登录信息
						msg.what = 0;// 失败
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with no key repeat, triggers the exit path. The method
		// returns false for every key, so no event is marked handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			UIHelper.Exit(this);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


    /**
     * Returns true only when the address resolved and vpnInit accepted it. Either failure closes
     * the dialog and shows a toast. The dotted address is converted to a number with
     * VpnCommon.ipToLong and paired with port 443.
     */
    private boolean initSslVpn(InetAddress iAddr) {
		boolean isok = false;
        sfAuth = SangforAuth.getInstance();
        if (iAddr == null || iAddr.getHostAddress() == null) {
            Log.d(TAG, "vpn host error");
			pg.dismiss();
            displayToast("连接VPN主机失败，请检查网络或重新连接。");
        } else {
			long host = VpnCommon.ipToLong(iAddr.getHostAddress());
            int port = 443;
            boolean ret = sfAuth.vpnInit(host, port);
            if (!ret) {
                Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
				pg.dismiss();
                displayToast("VPN初始化失败，请检查网络或重新连接。");
            } else {
				isok = true;
            }
        }
		return isok;

    }

    /**
     * Sets the name and password parameters from the VPN fields and calls vpnLogin with auth type
     * 1. The return value only says whether the call was issued; the auth result arrives through
     * vpnCallback.
     */
    private void doVpnLogin() {
        sfAuth = SangforAuth.getInstance();
        sfAuth.setLoginParam("NamePasswordAuth.name",
                tv_vpn_user.getText().toString());
        sfAuth.setLoginParam("NamePasswordAuth.password",
                tv_vpn_pwd.getText().toString());
        // 1: 用户名密码认证
        if (sfAuth.vpnLogin(1)) {
            Log.i(TAG, "success to call login method");
        } else {
            Log.i(TAG, "fail to call login method");
        }
    }


    /**
     * Toasts must be shown from the main thread, which is why the lookup thread goes through
     * runOnUiThread.
     */
    private void displayToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }


    /**
     * Steps through the VPN stages. Init success triggers the name and password login. Auth
     * success with AUTH_TYPE_NONE only logs and keeps the dialog open until an L3 result. Auth
     * type 2 asks for an SMS code. Any other auth type calls doVpnLogin again for the next step.
     * Only L3 success sets isloginvpn to true.
     */
    @Override
    public void vpnCallback(int vpnResult, int authType) {




        sfAuth = SangforAuth.getInstance();
        switch (vpnResult) {
            case RESULT_VPN_INIT_SUCCESS:
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
                doVpnLogin();
				isloginvpn = false;
                break;
            // Logged as an init failure: closes the dialog and asks the user to reconnect.
            case -2:
                pg.dismiss();
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("发生VPN连接错误，请重新连接！");
				isloginvpn = false;
                break;
            case RESULT_VPN_AUTH_SUCCESS:
                // When no further auth is required, nothing more is sent here, so the flow waits
                // for the L3 callback, which then dismisses the dialog.
                if (authType == AUTH_TYPE_NONE) {
                    Log.i(TAG, "welcom to sangfor sslvpn!");
                } else {
                    Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
                    if (authType == 2) {
                        Toast.makeText(Login.this, "you need send sms code.", Toast.LENGTH_LONG).show();
                    } else {
                        doVpnLogin();
                    }
                }
				isloginvpn = false;
                break;
            case -1:
                pg.dismiss();
                Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("发生VPN连接错误,确认VPN账号和密码正确后,请重新连接!");
				isloginvpn = false;
                break;
            case 3:
                pg.dismiss();
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                displayToast("VPN连接断开成功！");
				isloginvpn = false;
                break;
            case 4:
                pg.dismiss();
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
				isloginvpn = false;
                break;
            case RESULT_VPN_L3VPN_SUCCESS:
                pg.dismiss();
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
                displayToast("VPN网络连接成功，请点击“登录系统”按钮。");
				isloginvpn = true;
                break;
            case -3:
                pg.dismiss();
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("发生VPN连接错误，请重新连接！");
				isloginvpn = false;
                break;
            // The two status cases logged as online and offline leave the dialog open but still
            // clear isloginvpn.
            case 8:
                Log.i(TAG, "online");
				isloginvpn = false;
                break;
            case 9:
                Log.i(TAG, "offline");
				isloginvpn = false;
                break;
            // Any unlisted result is treated as an error: the dialog closes and the user is asked
            // to reconnect.
            default:
                pg.dismiss();
                Log.i(TAG, "default result, vpn result is " + vpnResult);
                displayToast("发生VPN连接错误，请重新连接！");
				isloginvpn = false;
                break;
        }
    }

}
