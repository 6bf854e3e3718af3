/*
 * Robolectric tests of the password screen in both its uses: forgot password from the login
 * screen, and change password from settings, which also signs the member out. reset types the
 * phone, asks for a code, reads the code the server recorded under flag "2" and submits it with
 * the new password. login then asks the server directly, where error "0" means the password works
 * and "1" means it is refused. The last test covers an empty phone, an unregistered phone and a
 * wrong code.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.loginregister.LoginActivityTest.NET;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.logIn;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.member;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.pref;
import static com.cytalin.pailifan.loginregister.LoginActivityTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.loginregister.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private static void set(ForgetPasswordActivity f, int id, String text) {
		((EditText) f.findViewById(id)).setText(text);
	}

	/** Asks for a code (flag 2) for phone, then submits it with the new password. */
	private static void reset(ForgetPasswordActivity f, final String phone, String password) throws Exception {
		set(f, R.id.code_phone, phone);
		f.findViewById(R.id.validate_number).performClick();
		set(f, R.id.regist_code, Robo.waitFor(NET, () -> Robo.server().smsCode(phone, "2")));
		set(f, R.id.regist_password, password);
		// Submits the phone, the code and the new password; each caller then waits for the result.
		f.findViewById(R.id.gomodification).performClick();
	}

	private static String login(String phone, String password) throws Exception {
		// Returns the login's error field: "0" when the password works, "1" when it is refused.
		return Robo.post("login", new JSONObject().put("phone", phone).put("password", password)).getString("error");
	}

	@Test
	public void forgotPasswordFromLoginSetsANewPasswordAndReturns() throws Exception {
		String phone = member("13800004021", "oldpass21");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pass).performClick();
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// Opened from login the title reads 忘记密码; from settings it reads 修改密码.
		assertEquals("忘记密码", ((TextView) f.findViewById(R.id.tv_title)).getText().toString());
		reset(f, phone, "newpass21");
		Robo.waitFor(NET, () -> f.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Opened from login, the screen just closes after the change and starts no other screen.
		assertNull(shadowOf(f).getNextStartedActivity());
		assertEquals("1", login(phone, "oldpass21"));
		assertEquals("0", login(phone, "newpass21"));
	}

	@Test
	public void changePasswordFromSettingsLogsOutAndOpensLogin() throws Exception {
		String phone = "13800004022";
		// Here the member is signed in first, since the change starts from settings.
		logIn(phone, "oldpass22");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_amend).performClick();
		Intent in = shadowOf(settings).getNextStartedActivity();
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class, in).setup().get();
		assertEquals("修改密码", ((TextView) f.findViewById(R.id.tv_title)).getText().toString());
		reset(f, phone, "newpass22");
		Intent next = Robo.nextStarted(f, NET);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(f.isFinishing());
		// The change signs the member out: id_member and phone are emptied before login opens.
		assertEquals("", pref("id_member"));
		assertEquals("", pref("phone"));
		assertEquals("0", login(phone, "newpass22"));
	}

	@Test
	public void emptyOrUnknownPhoneAndWrongCodeLeaveThePassword() throws Exception {
		String phone = member("13800004023", "oldpass23");
		// Built without an Intent; the checks below go through its fields and the server only.
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		f.findViewById(R.id.validate_number).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		set(f, R.id.code_phone, "13800004029");
		f.findViewById(R.id.validate_number).performClick();
		Robo.waitFor(NET, () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// After the server refuses the phone, the code button is back to its label and enabled, so
		// another phone can be tried.
		assertEquals("获取验证码", ((TextView) f.findViewById(R.id.validate_number)).getText().toString());
		assertTrue(f.findViewById(R.id.validate_number).isEnabled());

		set(f, R.id.code_phone, phone);
		f.findViewById(R.id.validate_number).performClick();
		String code = Robo.waitFor(NET, () -> Robo.server().smsCode(phone, "2"));
		set(f, R.id.regist_code, wrong(code));
		set(f, R.id.regist_password, "newpass23");
		// The wrong code is refused with a toast, the screen stays open and the old password still
		// logs in.
		f.findViewById(R.id.gomodification).performClick();
		Robo.waitFor(NET, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!f.isFinishing());
		assertEquals("0", login(phone, "oldpass23"));
	}
}
