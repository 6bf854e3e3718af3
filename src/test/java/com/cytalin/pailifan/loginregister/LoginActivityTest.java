/*
 * Robolectric tests drive LoginActivity and the screens around it against a backend reached
 * through Robo, checking which activities start, the toasts shown and the login state saved in
 * shared preferences. member registers an account on the backend, type builds a login screen with
 * its fields filled, and logIn joins the two with a click. RegistersActivityTest reuses member,
 * wrong, pref and NET. Each test that logs in first registers its own phone. After the next
 * activity starts, the tests read the stored keys phone, name, bind_status and id_member.
 */
package com.cytalin.pailifan.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.activity.BindPhoneActivity;
import com.cytalin.pailifan.activity.ForgetPasswordActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.SettingActivity;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/** How long a test waits for the app and the backend (the first request of a run loads Volley). */
	public static final long NET = 15000;

	/** Registers a member on the backend (sendCode flag 1 + register) and returns its phone. */
	public static String member(String phone, String password) throws Exception {
		// sendCode runs first so that smsCode(phone, "1") has a code to hand to the register call.
		// The flag "1" here must match the flag passed to smsCode.
		Robo.post("sendCode", new JSONObject().put("phone", phone).put("flag", "1"));
		Robo.post("register", new JSONObject().put("phone", phone).put("password", password)
				.put("code", Robo.server().smsCode(phone, "1")));
		return phone;
	}

	/** A six-digit SMS code other than code. */
	public static String wrong(String code) {
		// For code "000000" this gives "111111". For any other code, including "111111" or null,
		// it gives "000000". So the result always differs from code.
		return "000000".equals(code) ? "111111" : "000000";
	}

	/**
	 * The tests expect "" for a key after logout or a failed login, so "" stands for no login
	 * here.
	 */
	public static String pref(String key) {
		return SharedPreferencesUtils.getStringValue(RuntimeEnvironment.getApplication(), key);
	}

	static View menu(MainActivity main, int id) {
		// This throws if no fragment has the tag leftfragment or its view is not created yet, so
		// main must already be set up.
		return main.getSupportFragmentManager().findFragmentByTag("leftfragment").getView().findViewById(id);
	}

	/** Registers the member and logs in through the login screen, as Robo.login does, waiting up to NET. */
	public static void logIn(String phone, String password) throws Exception {
		// member runs before the screen is built, so the click logs in an account that already
		// exists.
		LoginActivity login = type(new Intent(), member(phone, password), password);
		login.findViewById(R.id.gologin).performClick();
		// Seeing the next activity start is how the caller knows the backend answered. Without
		// this wait, later pref reads could run before the login is stored.
		Robo.nextStarted(login, NET);
	}

	private static LoginActivity type(Intent in, String phone, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		((EditText) login.findViewById(R.id.user_name)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	@Test
	public void menuHeaderLogsInWithPhoneAndPasswordThenMenuShowsTheName() throws Exception {
		String phone = member("13800004001", "secret1");
		MainActivity main = Robo.home();
		assertEquals(View.VISIBLE, menu(main, R.id.no_login).getVisibility());
		menu(main, R.id.setuserinfo).performClick();
		// The header click must start LoginActivity. Its intent is then reused to build the
		// screen, as the app would start it.
		Intent in = Robo.nextStarted(main, NET);
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());

		LoginActivity login = type(in, phone, "secret1");
		// With a phone typed the button is enabled. The next test shows it disabled while the
		// phone is empty.
		assertTrue(login.findViewById(R.id.gologin).isEnabled());
		login.findViewById(R.id.gologin).performClick();
		assertEquals(MainActivity.class.getName(), Robo.nextStarted(login, NET).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, pref("phone"));
		// The backend names a new member 用户 plus the phone's last four digits: 13800004001 gives
		// 用户4001.
		assertEquals("用户4001", pref("name"));
		// A phone login stores bind_status "2". The new WeChat user below gets "1".
		assertEquals("2", pref("bind_status"));
		assertTrue(pref("id_member").matches("\\d+"));

		// A new MainActivity is built so that the menu is checked against the stored login.
		MainActivity after = Robo.home();
		assertEquals(View.GONE, menu(after, R.id.no_login).getVisibility());
		assertEquals("用户4001", ((TextView) menu(after, R.id.nike_name)).getText().toString());
	}

	@Test
	public void emptyPhoneAndWrongPasswordKeepTheScreen() throws Exception {
		String phone = member("13800004002", "secret2");
		LoginActivity login = type(new Intent(), "", "secret2");
		assertTrue(!login.findViewById(R.id.gologin).isEnabled());
		// Enter is sent as a key event while the button is disabled. The error toast uses a custom
		// view, so its text is read from error_info, not from getTextOfLatestToast.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		TextView info = ShadowToast.getLatestToast().getView().findViewById(R.id.error_info);
		assertEquals("用户名不能为空", info.getText().toString());

		((EditText) login.findViewById(R.id.user_name)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("wrong-pass");
		login.findViewById(R.id.gologin).performClick();
		// The backend checks the password, so the test polls up to NET for the toast instead of
		// asserting at once.
		Robo.waitFor(NET, () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login starts nothing and leaves no member id stored.
		assertEquals("", pref("id_member"));
	}

	@Test
	public void weChatSignInOfANewUserOpensBindPhone() throws Exception {
		Robo.server();
		LoginActivity login = type(new Intent(), "", "");
		// WeChat sign-in needs no typed fields. A new user is sent to BindPhoneActivity with
		// isshow "1".
		login.findViewById(R.id.loginwechat).performClick();
		Intent in = Robo.nextStarted(login, NET);
		assertEquals(BindPhoneActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("isshow"));
		assertTrue(login.isFinishing());
		assertEquals("1", pref("bind_status"));
		assertTrue(pref("name").startsWith("微信用户"));
		assertTrue(pref("id_member").matches("\\d+"));
	}

	@Test
	public void linksOpenRegisterAndForgotPassword() throws Exception {
		LoginActivity login = type(new Intent(), "", "");
		login.findViewById(R.id.regist).performClick();
		// These links start their activities without a backend call, so getNextStartedActivity is
		// read without waiting.
		assertEquals(RegistersActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.forget_pass).performClick();
		Intent in = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("忘记密码", in.getStringExtra("title"));
		assertEquals("1", in.getStringExtra("page_info"));
	}

	@Test
	public void logoutFromSettingsBringsBackTheLoginPrompt() throws Exception {
		// logIn leaves a member id stored, which is checked next, so the logout has state to
		// clear.
		logIn("13800004003", "secret3");
		assertTrue(!pref("id_member").isEmpty());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// In settings the logout control has the id goregist. It is visible while logged in and
		// gone after logout.
		View logout = settings.findViewById(R.id.goregist);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Logout asks in a popup window first. Only the click on its sure button clears the stored
		// login.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure).performClick();
		assertEquals(View.GONE, logout.getVisibility());
		for (String key : new String[] {"id_member", "name", "phone", "head", "bind_status"}) {
			// The key is the assertion message, so a failure names the key that was not cleared.
			assertEquals(key, "", pref(key));
		}
		MainActivity main = Robo.home();
		assertEquals(View.VISIBLE, menu(main, R.id.no_login).getVisibility());
		assertEquals(View.GONE, menu(main, R.id.nike_name).getVisibility());
		menu(main, R.id.setuserinfo).performClick();
		// After logout the menu header once more leads to the login screen.
		assertEquals(LoginActivity.class.getName(), Robo.nextStarted(main, NET).getComponent().getClassName());
	}
}
