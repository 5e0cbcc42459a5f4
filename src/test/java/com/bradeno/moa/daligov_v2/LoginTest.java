/*
 * Robolectric tests of the login flow. The launcher leads to a secrecy screen, and the Login
 * screen opens only after that screen's box is ticked. The tests cover the VPN account suffix
 * button, the order of validation toasts, connecting the VPN through the system consent, and
 * office login with remembered info saved, cleared or prefilled. `tap` and `logIn` reset the
 * recorded toasts before clicking, so each returns or waits for a toast from that click only.
 */
package com.bradeno.moa.daligov_v2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.bean.User;
import com.bradeno.moa.daligov_v2.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	/** Launcher → Secrecy, box ticked → Login. */
	private Activity openLogin() {
		// The secrecy screen must be ticked before its button leads on; it finishes itself, so
		// Back cannot return to it.
		Activity secrecy = follow(launch());
		secrecy.findViewById(R.id.cb_secrecy_check).performClick();
		secrecy.findViewById(R.id.btn_secrecy_tologin).performClick();
		assertTrue(secrecy.isFinishing());
		return follow(secrecy);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the view; the toast it gave (null for none). */
	private static String tap(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Idling the main looper runs work posted by the click, so a toast raised that way is
		// recorded before it is read.
		shadowOf(getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** VPN button, then the system VPN consent that the SDK asks for is accepted as a user would. */
	private static void connectVpn(Activity login) {
		login.findViewById(R.id.login_vpn_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The VPN SDK asks for consent via `startActivityForResult` with request code 1. Feeding
		// RESULT_OK back as that result stands in for the user accepting.
		assertEquals(1, shadowOf(login).peekNextStartedActivityForResult().requestCode);
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, null);
		waitFor(() -> "VPN网络连接成功，请点击“登录系统”按钮。".equals(ShadowToast.getTextOfLatestToast()));
		// Once connected, the dialog shown during connection must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Office login as zhangwei; the toast it gave. */
	private static String logIn(Activity login, String pwd) {
		type(login, R.id.login_account, "zhangwei");
		type(login, R.id.login_password, pwd);
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		// The login reply comes from the server asynchronously, so the wait lasts until this click
		// has produced any toast.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void vpnConnectsWithSuffixAddedOnce() {
		Activity login = openLogin();
		assertEquals("移动办公系统2.0", text(login, R.id.title));
		type(login, R.id.login_vpn_account, "zhangwei");
		// The suffix button is tapped twice, but the account gains the suffix only once.
		tap(login, R.id.vpnname_addatmore);
		tap(login, R.id.vpnname_addatmore);
		assertEquals("zhangwei@office.example", text(login, R.id.login_vpn_account));
		type(login, R.id.login_vpn_password, "vpnpass");
		connectVpn(login);
		// Tapping the VPN button again once connected gives the success message instead of
		// reconnecting.
		assertEquals(app.getString(R.string.msg_login_vpnpwd_success), tap(login, R.id.login_vpn_button));
	}

	@Test
	public void emptyFieldsAndMissingVpnGiveToasts() {
		Activity login = openLogin();
		// The checks run in a fixed order: VPN account, then VPN password. Office login then
		// checks account, then password, and only after that reports that the VPN is not
		// connected.
		assertEquals(app.getString(R.string.msg_login_vpnuser_null), tap(login, R.id.login_vpn_button));
		type(login, R.id.login_vpn_account, "zhangwei");
		assertEquals(app.getString(R.string.msg_login_vpnpwd_null), tap(login, R.id.login_vpn_button));
		// No dialog appears, because validation stops before any connection is attempted.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.msg_login_email_null), tap(login, R.id.login_btn_login));
		type(login, R.id.login_account, "zhangwei");
		assertEquals(app.getString(R.string.msg_login_pwd_null), tap(login, R.id.login_btn_login));
		type(login, R.id.login_password, "123456");
		assertEquals(app.getString(R.string.msg_loginoa_vpnfail), tap(login, R.id.login_btn_login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordSavesInfoOpensHomeAndNextStartPrefills() {
		Activity login = openLogin();
		type(login, R.id.login_vpn_account, "zhangwei@office.example");
		type(login, R.id.login_vpn_password, "vpnpass");
		connectVpn(login);
		// Remember-me is ticked before logging in, so the saved info holds the account, true, and
		// the VPN account.
		login.findViewById(R.id.login_checkbox_rememberMe).performClick();
		assertEquals(app.getString(R.string.msg_login_success), logIn(login, "123456"));
		assertEquals(Home.class, follow(login).getClass());
		assertEquals("zhangwei true zhangwei@office.example", saved());

		Activity next = openLogin();
		assertEquals("zhangwei", text(next, R.id.login_account));
		assertTrue(((CheckBox) next.findViewById(R.id.login_checkbox_rememberMe)).isChecked());
		assertEquals("zhangwei@office.example", text(next, R.id.login_vpn_account));
		// The next start prefills everything except the password, which is never saved.
		assertEquals("", text(next, R.id.login_password));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndClearsSavedInfo() {
		User user = new User();
		user.setAccount("zhangwei");
		user.setRememberMe(true);
		user.setVpnuser("zhangwei@office.example");
		// Saved info is set up before the screen opens, so the VPN account is prefilled and only
		// its password is typed.
		app.saveLoginInfo(user);
		Activity login = openLogin();
		type(login, R.id.login_vpn_password, "vpnpass");
		connectVpn(login);
		assertEquals("登录失败：用户名或密码错误", logIn(login, "wrong"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login resets the saved info: both accounts read back as null and remember-me as
		// false.
		assertEquals("null false null", saved());
	}

	private String saved() {
		// The three fields are joined with spaces, and null values print as "null".
		User u = app.getLoginInfo();
		return u.getAccount() + " " + u.isRememberMe() + " " + u.getVpnuser();
	}
}
