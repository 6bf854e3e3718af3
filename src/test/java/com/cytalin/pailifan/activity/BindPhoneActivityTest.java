/*
 * Robolectric tests of the phone-binding screen that a new member's WeChat sign-in opens from the
 * login screen. Each test signs in through the login screen and fills and submits the bind form
 * against Robo's server. It then checks the answer dialog, the values saved in shared preferences,
 * and what a password login on the server returns. The helpers depend on each other in order:
 * afterWeChatSignIn sets up the server and the bind screen, bind works on that screen, and loginId
 * succeeds only once bind has given the phone the password bindpass.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.loginregister.LoginActivityTest.NET;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.member;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.pref;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

	/** Signs in with WeChat as a new user on the login screen and opens the bind screen it starts. */
	private static BindPhoneActivity afterWeChatSignIn() throws Exception {
		// Called before the login screen is built, so Robo's server is set up before the WeChat
		// tap sends its request.
		Robo.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginwechat).performClick();
		// The bind screen is built from the Intent the login screen started, which the test waits
		// up to NET for, so it gets the extras the login screen put on it.
		return Robolectric.buildActivity(BindPhoneActivity.class, Robo.nextStarted(login, NET)).setup().get();
	}

	/** Fills phone, a fresh SMS code (or wrongCode) and password, and taps bind; returns the answer dialog. */
	private static Dialog bind(BindPhoneActivity b, final String phone, boolean wrongCode) throws Exception {
		((EditText) b.findViewById(R.id.phone)).setText(phone);
		b.findViewById(R.id.send).performClick();
		// The server records the code it sent for this phone under flag "1"; the test waits until
		// it exists. With wrongCode the field gets wrong(code) instead.
		String code = Robo.waitFor(NET, () -> Robo.server().smsCode(phone, "1"));
		((EditText) b.findViewById(R.id.invidatecode)).setText(wrongCode ? wrong(code) : code);
		((EditText) b.findViewById(R.id.password)).setText("bindpass");
		b.findViewById(R.id.bind).performClick();
		// Requiring a CustomAlertDialog that is showing passes over any other dialog that was the
		// latest before the server's reply.
		return Robo.waitFor(NET, () -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/**
	 * Logs in on the server with the password bind always types and returns the member id it
	 * answers with, so a match with the WeChat member's id shows the phone was bound to that
	 * account.
	 */
	private static String loginId(String phone) throws Exception {
		JSONObject r = Robo.post("login", new JSONObject().put("phone", phone).put("password", "bindpass"));
		return r.getJSONObject("memberlist").getString("id_member");
	}

	@Test
	public void weChatUserBindsANewPhoneThenSignsInWithoutTheBindScreen() throws Exception {
		BindPhoneActivity b = afterWeChatSignIn();
		// The member id the WeChat sign-in saved, kept to compare with the id a phone login
		// returns later.
		String id = pref("id_member");
		Dialog d = bind(b, "13800004031", false);
		assertEquals("手机号绑定成功", message(d));
		assertEquals("13800004031", pref("phone"));
		// bind_status "0" after a successful bind; emptyPhoneAndWrongCodeBindNothing sees "1" when
		// nothing was bound.
		assertEquals("0", pref("bind_status"));
		assertEquals(id, loginId("13800004031"));
		d.findViewById(R.id.positiveButton).performClick();
		assertTrue(b.isFinishing());

		// Clears the saved id_member and phone before the second WeChat sign-in, so the values
		// checked afterwards come from that sign-in and not from the first.
		SharedPreferencesUtils.putString(b, "id_member", "");
		SharedPreferencesUtils.putString(b, "phone", "");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.loginwechat).performClick();
		Robo.waitFor(NET, () -> again.isFinishing());
		// No started activity means the login screen closed without opening the bind screen again,
		// now that the account has a phone.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(id, pref("id_member"));
		assertEquals("13800004031", pref("phone"));
	}

	@Test
	public void phoneWithAnAccountIsMergedOnRequest() throws Exception {
		// This phone gets its own account with password bindpass before the WeChat sign-in, and
		// that account's id is kept as other.
		String phone = member("13800004032", "bindpass");
		String other = loginId(phone);
		BindPhoneActivity b = afterWeChatSignIn();
		String id = pref("id_member");
		Dialog d = bind(b, phone, false);
		assertEquals("该手机号已注册，是否合并两个账号?", message(d));
		// On this dialog the negative button accepts the merge; the screen closes once the server
		// replies.
		d.findViewById(R.id.negativeButton).performClick();
		Robo.waitFor(NET, () -> b.isFinishing());
		assertEquals("账号合并成功", ShadowToast.getTextOfLatestToast());
		assertEquals(id, pref("id_member"));
		assertEquals(phone, pref("phone"));
		assertEquals("0", pref("bind_status"));
		// After the merge a phone login yields the WeChat member's id, which differs from the
		// phone account's own id.
		assertEquals(id, loginId(phone));
		assertTrue(!id.equals(other));
	}

	@Test
	public void emptyPhoneAndWrongCodeBindNothing() throws Exception {
		BindPhoneActivity b = afterWeChatSignIn();
		// Tapped while the phone field is still empty, send answers with a toast.
		b.findViewById(R.id.send).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("验证码错误", message(bind(b, "13800004033", true)));
		// bind_status stays "1" and a login with the typed password gives error "1", so the wrong
		// code bound nothing.
		assertEquals("1", pref("bind_status"));
		assertEquals("1", Robo.post("login", new JSONObject().put("phone", "13800004033").put("password", "bindpass"))
				.getString("error"));
	}
}
