/*
 * Robolectric tests drive RegistersActivity, opened from the login screen's register link, against
 * the same backend and helpers as LoginActivityTest. They cover sending a code and the countdown
 * on the button, and a registration that also logs in and stores phone, sex, age and member id.
 * They also cover the end of the countdown, rejected phones and codes, and the agreement link.
 * Time moves only when the test calls idleFor on the main looper, so the countdown text is checked
 * at exact seconds.
 */
package com.cytalin.pailifan.loginregister;

import static com.cytalin.pailifan.loginregister.LoginActivityTest.NET;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.member;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.pref;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegistersActivityTest {

	/** The registration screen as the login screen's "注册" link opens it. */
	private static RegistersActivity open() throws Exception {
		Robo.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist).performClick();
		// The screen is built from the intent the link started, so it gets the same extras as in
		// the app.
		return Robolectric.buildActivity(RegistersActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static void set(RegistersActivity r, int id, String text) {
		((EditText) r.findViewById(id)).setText(text);
	}

	private static String text(RegistersActivity r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	@Test
	public void registerWithCodeThenLogsInAutomatically() throws Exception {
		final String phone = "13800004011";
		final RegistersActivity r = open();
		set(r, R.id.username, phone);
		r.findViewById(R.id.sendcode).performClick();
		// Polls up to NET until the server holds a code for this phone with flag "1". That shows
		// sendCode reached the backend, and the code is then typed back.
		String code = Robo.waitFor(NET, () -> Robo.server().smsCode(phone, "1"));
		// Right after sending, the button reads 120s and is disabled. One idle second later it
		// reads 119s, so the count starts at 120 and drops by one each second.
		assertEquals("120s后重新获取验证码", text(r, R.id.sendcode));
		assertFalse(r.findViewById(R.id.sendcode).isEnabled());
		// idleFor moves the main looper's clock forward and runs the countdown's delayed steps
		// with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119s后重新获取验证码", text(r, R.id.sendcode));

		((RadioButton) r.findViewById(R.id.woman)).setChecked(true);
		((RadioButton) r.findViewById(R.id.eighty)).setChecked(true);
		set(r, R.id.invidatecode, code);
		set(r, R.id.password, "secret11");
		r.findViewById(R.id.goregister).performClick();
		Intent in = Robo.nextStarted(r, NET);
		assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
		assertTrue(r.isFinishing());
		assertEquals(phone, pref("phone"));
		// The woman and eighty radio buttons checked above are stored as sex "1" and age "80".
		assertEquals("1", pref("sex"));
		assertEquals("80", pref("age"));
		assertTrue(pref("id_member").matches("\\d+"));
		// A direct backend login returns the same id_member the app stored, which ties the stored
		// id to the new account.
		JSONObject login = Robo.post("login", new JSONObject().put("phone", phone).put("password", "secret11"));
		assertEquals(pref("id_member"), login.getJSONObject("memberlist").getString("id_member"));
	}

	@Test
	public void countdownRunsDownThenTheButtonIsEnabledAgain() throws Exception {
		RegistersActivity r = open();
		set(r, R.id.username, "13800004012");
		r.findViewById(R.id.sendcode).performClick();
		Robo.waitFor(NET, () -> Robo.server().smsCode("13800004012", "1"));
		// 118 seconds take the label from 120s to 2s (120 − 118 = 2). At 119 seconds it shows the
		// retry text instead of 1s, and the button is enabled again.
		for (int i = 0; i < 118; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("2s后重新获取验证码", text(r, R.id.sendcode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取验证码", text(r, R.id.sendcode));
		assertTrue(r.findViewById(R.id.sendcode).isEnabled());
	}

	@Test
	public void emptyOrRegisteredPhoneGetsNoCodeAndAWrongCodeNoAccount() throws Exception {
		RegistersActivity r = open();
		// With no phone typed the check needs no request, so the toast is read at once.
		r.findViewById(R.id.sendcode).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		// The phone is registered first, so the backend refuses to send it a code.
		String taken = member("13800004013", "secret13");
		set(r, R.id.username, taken);
		r.findViewById(R.id.sendcode).performClick();
		Robo.waitFor(NET, () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the button keeps its first label and stays enabled, so no countdown
		// started.
		assertEquals("获取验证码", text(r, R.id.sendcode));
		assertTrue(r.findViewById(R.id.sendcode).isEnabled());

		set(r, R.id.username, "13800004014");
		r.findViewById(R.id.sendcode).performClick();
		Robo.waitFor(NET, () -> Robo.server().smsCode("13800004014", "1"));
		((RadioButton) r.findViewById(R.id.man)).setChecked(true);
		((RadioButton) r.findViewById(R.id.ninety)).setChecked(true);
		set(r, R.id.invidatecode, wrong(Robo.server().smsCode("13800004014", "1")));
		set(r, R.id.password, "secret14");
		// The code typed above comes from wrong(), so it differs from the one the server sent and
		// the register must be refused.
		r.findViewById(R.id.goregister).performClick();
		Robo.waitFor(NET, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(r).getNextStartedActivity());
		// A direct login for this phone answers with error "1", showing that the wrong code left
		// no usable account.
		assertEquals("1", Robo.post("login", new JSONObject().put("phone", "13800004014").put("password", "secret14"))
				.getString("error"));
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		RegistersActivity r = open();
		// The agreement text has no id, so find looks it up by its exact text across the whole
		// layout.
		find((ViewGroup) r.findViewById(R.id.root_layout), "注册即表示同意《用户协议》").performClick();
		Intent in = Robo.nextStarted(r, NET);
		assertEquals(CollectCouponWebActivity.class.getName(), in.getComponent().getClassName());
		// The agreement opens in CollectCouponWebActivity with a url extra that contains
		// page/agreement.
		assertTrue(in.getStringExtra("url").contains("page/agreement"));
	}

	/**
	 * Searches depth first in child order and returns the first TextView whose whole text equals
	 * text, or null if none does. On null, the caller's performClick throws.
	 */
	private static View find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
			View f = v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
			if (f != null) return f;
		}
		return null;
	}
}
