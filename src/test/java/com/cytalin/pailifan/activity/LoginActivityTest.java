/*
 * Tests LoginActivity's pager: page 0 logs in, pages 1 and 2 register, and page 3 logs in by
 * itself after a registration. Static helpers type into fields, tap buttons and read toasts,
 * register members directly on the backend, and check that loading dialogs close on network
 * failures. Each test uses its own phone number, so members registered by one test do not clash
 * with another's.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's login screen: its pager of login, register (two pages) and automatic login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Registers a member on the backend only (sendCode flag 1, register). */
	static void register(String phone, String password) throws Exception {
		// Asking for a code with flag 1 first makes the backend hold an SMS code for the phone,
		// which smsCode(phone, "1") then reads back for register.
		Robo.post("sendCode", new JSONObject().put("phone", phone).put("flag", "1"));
		Robo.post("register", new JSONObject().put("phone", phone).put("password", password)
				.put("code", Robo.server().smsCode(phone, "1")));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Toasts are reset first, so the result is only a toast raised synchronously by this tap, or
	 * null when there is none.
	 */
	static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next toast (the reply of a request) and returns it. */
	static String toast() throws Exception {
		// Polls for up to 5000 ms until a toast exists. click or page reset the toasts beforehand,
		// so an older toast is not returned.
		return Robo.waitFor(5000, ShadowToast::getTextOfLatestToast);
	}

	/** The password checks the old screens share: empty, shorter than 6, then the backend refuses the code. */
	static void refusesPasswordThenCode(Activity a) throws Exception {
		// Local checks come first: an empty password, then one of five characters. Only a
		// six-character-or-longer password reaches the backend, which then rejects the code.
		assertEquals("密码不能为空", click(a, R.id.goregist));
		type(a, R.id.regist_password, "12345");
		assertEquals("密码不能为小于6位", click(a, R.id.goregist));
		type(a, R.id.regist_password, "newpass9");
		click(a, R.id.goregist);
		assertEquals("验证码错误", toast());
	}

	/** Asks for the SMS code of the flag, enters it with the new password and submits. */
	static Intent submitWithCode(Activity a, String phone, String flag, String password) throws Exception {
		click(a, R.id.button1);
		// The code is read from the backend once it exists and typed into the regist_phone field.
		type(a, R.id.regist_phone, Robo.waitFor(5000, () -> Robo.server().smsCode(phone, flag)));
		type(a, R.id.regist_password, password);
		click(a, R.id.goregist);
		return Robo.nextStarted(a, 5000);
	}

	/** Waits for the network-failure toast and checks that the loading dialog is gone with it. */
	static void failsAndClosesTheDialog() throws Exception {
		assertEquals("请求失败请检查网络是否完好!", toast());
		// The latest dialog is the loading dialog the failed request opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static void page(Activity a, int item) {
		// Resetting here means failsAndClosesTheDialog only sees toasts raised after the page
		// change.
		ShadowToast.reset();
		((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(item);
	}

	static boolean loginWorks(String phone, String password) throws Exception {
		// An error value of "0" means the backend accepted the login.
		return "0".equals(Robo.post("login", new JSONObject().put("phone", phone).put("password", password)).getString("error"));
	}

	@Test
	public void logsInOnTheFirstPage() throws Exception {
		register("13800009001", "secret91");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_name).getVisibility());
		type(a, R.id.login_name, "13800009001");
		type(a, R.id.login_pass, "secret91");
		click(a, R.id.goLogin);
		Robo.waitFor(5000, a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800009001", SharedPreferencesUtils.getStringValue(a, "phone"));
		assertFalse(new SpUtil(a).getString("id_member").isEmpty());
		// After a login no password is kept in the preferences.
		assertEquals("", SharedPreferencesUtils.getStringValue(a, "APP_LOGIN_USER_PASSWORD"));
		// The screen finishes without starting another one.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginPagesCloseTheirLoadingDialogWithoutANetworkAndOnANetworkError() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_name, "13800009006");
		type(a, R.id.login_pass, "secret96");
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The real network info is saved so it can be restored for the offline step below.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.goLogin);
		failsAndClosesTheDialog();
		// Showing page 3 starts the automatic login, which must fail and close its dialog in the
		// same way.
		page(a, 3);
		failsAndClosesTheDialog();
		shadowOf(cm).setActiveNetworkInfo(net);
		// This time the device has a network but the backend is down. The finally block brings the
		// backend back for later tests.
		Robo.offline();
		try {
			click(a, R.id.goLogin);
			failsAndClosesTheDialog();
		} finally {
			Robo.server();
		}
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		register("13800009002", "secret92");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Order of checks: an empty phone, then an empty password, and only then the backend's
		// refusal of a wrong password.
		assertEquals("手机号码不能为空", click(a, R.id.goLogin));
		type(a, R.id.login_name, "13800009002");
		assertEquals("登录密码不能为空", click(a, R.id.goLogin));
		type(a, R.id.login_pass, "wrong99");
		click(a, R.id.goLogin);
		assertEquals("手机号或密码错误", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registersWithAnSmsCodeInTwoPagesThenLogsInByItself() throws Exception {
		String phone = "13800009003";
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.regist);
		// Tapping regist moves the pager to page index 1.
		assertEquals(1, a.getcurrentitem());
		type(a, R.id.cetvs_reg, phone);
		click(a, R.id.button1);
		String code = Robo.waitFor(5000, () -> Robo.server().smsCode(phone, "1"));
		type(a, R.id.cetv_reg, code);
		click(a, R.id.gonext);
		assertEquals(2, a.getcurrentitem());
		type(a, R.id.regist_password, "secret93");
		click(a, R.id.goregist);
		Intent main = Robo.nextStarted(a, 5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// A successful registration moves the pager to page 3, whose automatic login starts
		// MainActivity and finishes the screen.
		assertEquals(3, a.getcurrentitem());
		assertTrue(a.isFinishing());
		assertEquals(phone, new SpUtil(a).getString("phone"));
		assertFalse(new SpUtil(a).getString("id_member").isEmpty());
		// Neither password key is left in the preferences, yet the backend accepts the new
		// password.
		assertEquals("", SharedPreferencesUtils.getStringValue(a, "cpassword"));
		assertEquals("", SharedPreferencesUtils.getStringValue(a, "APP_LOGIN_USER_PASSWORD"));
		assertTrue(loginWorks(phone, "secret93"));
	}

	@Test
	public void registerPagesCloseTheirLoadingDialogOnANetworkError() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.regist);
		type(a, R.id.cetvs_reg, "13800009007");
		Robo.offline();
		try {
			click(a, R.id.button1);
			failsAndClosesTheDialog();
			page(a, 2);
			type(a, R.id.regist_password, "secret97");
			click(a, R.id.goregist);
			failsAndClosesTheDialog();
		} finally {
			Robo.server();
		}
	}

	/** Opens the page, types the text in the field, taps the button and closes the screen before the reply. */
	static void leaveBeforeTheReply(int item, int field, String text, int button) throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		page(c.get(), item);
		type(c.get(), field, text);
		click(c.get(), button);
		// The screen is destroyed before the reply arrives. The reply must still close the dialog
		// without failing.
		c.pause().stop().destroy();
		Robo.waitFor(5000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registerRepliesAfterTheScreenIsGoneDoNoHarm() throws Exception {
		register("13800009008", "secret98");
		// Page 1 asks for a code for an already registered phone, and page 2 submits a password,
		// each leaving before the answer.
		leaveBeforeTheReply(1, R.id.cetvs_reg, "13800009008", R.id.button1);
		leaveBeforeTheReply(2, R.id.regist_password, "secret98", R.id.goregist);
	}

	@Test
	public void registerRefusesATakenPhoneAMissingOrWrongCodeAndAShortPassword() throws Exception {
		register("13800009004", "secret94");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.regist);
		type(a, R.id.cetvs_reg, "13800009004");
		click(a, R.id.button1);
		assertEquals("该手机号已注册", toast());
		type(a, R.id.cetvs_reg, "13800009005");
		assertEquals("验证码不能为空", click(a, R.id.gonext));
		// A missing code is caught locally, and the pager stays on page 1.
		assertEquals(1, a.getcurrentitem());
		type(a, R.id.cetv_reg, "000000");
		// The wrong code "000000" still moves on to page 2, because only the backend checks it
		// when the password is submitted.
		click(a, R.id.gonext);
		refusesPasswordThenCode(a);
		assertEquals(2, a.getcurrentitem());
		// The refused registration leaves this phone without an account.
		assertFalse(loginWorks("13800009005", "newpass9"));
	}
}
