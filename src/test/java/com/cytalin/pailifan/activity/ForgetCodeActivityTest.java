/*
 * Robolectric tests of resetting the password through this package's login screen and its forget
 * link. They use the helpers of this package's LoginActivityTest to register, type, click, read
 * toasts and try logins on the server. fromLoginPage checks that forget_pass starts a screen with
 * code "forget" and builds that screen from the Intent. The tests cover a reset that returns to
 * login with the phone filled in, field checks and a wrong code that leave the old password
 * working, and the server's answer for an unknown phone.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.LoginActivityTest.click;
import static com.cytalin.pailifan.activity.LoginActivityTest.loginWorks;
import static com.cytalin.pailifan.activity.LoginActivityTest.refusesPasswordThenCode;
import static com.cytalin.pailifan.activity.LoginActivityTest.register;
import static com.cytalin.pailifan.activity.LoginActivityTest.submitWithCode;
import static com.cytalin.pailifan.activity.LoginActivityTest.toast;
import static com.cytalin.pailifan.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resetting the password from the other version's login page (sendCode flag 2, forgetPassword). */
@RunWith(RobolectricTestRunner.class)
public class ForgetCodeActivityTest {

	private static ForgetCodeActivity fromLoginPage() throws Exception {
		Robo.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pass).performClick();
		// Waits up to 1000 for the Intent the forget link starts.
		Intent in = Robo.nextStarted(login, 1000);
		assertEquals("forget", in.getStringExtra("code"));
		return Robolectric.buildActivity(ForgetCodeActivity.class, in).setup().get();
	}

	@Test
	public void resetsThePasswordWithAnSmsCodeAndReturnsToLoginWithThePhone() throws Exception {
		String phone = "13800009011";
		register(phone, "oldpass1");
		ForgetCodeActivity a = fromLoginPage();
		assertEquals("找回密码", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		type(a, R.id.code_phone, phone);
		// The Intent returned here is the screen started after the submit, checked below to be
		// login.
		Intent in = submitWithCode(a, phone, "2", "newpass1");
		assertEquals("密码修改成功", toast());
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		// The login screen built from that Intent shows the phone in its name field.
		assertEquals(phone, ((TextView) login.findViewById(R.id.login_name)).getText().toString());
		assertTrue(loginWorks(phone, "newpass1"));
		assertFalse(loginWorks(phone, "oldpass1"));
	}

	@Test
	public void checksItsFieldsAndRefusesAWrongCode() throws Exception {
		String phone = "13800009012";
		register(phone, "oldpass2");
		ForgetCodeActivity a = fromLoginPage();
		// The submit button starts disabled.
		assertFalse(a.findViewById(R.id.goregist).isEnabled());
		assertEquals("手机号码不能为空", click(a, R.id.button1));
		type(a, R.id.code_phone, phone);
		assertEquals("验证码不能为空", click(a, R.id.goregist));
		// The code typed here is refused, so the old password must still work afterwards.
		type(a, R.id.regist_phone, "000000");
		refusesPasswordThenCode(a);
		assertFalse(a.isFinishing());
		assertTrue(loginWorks(phone, "oldpass2"));
	}

	@Test
	public void showsTheServersAnswerToTheCodeRequest() throws Exception {
		ForgetCodeActivity a = fromLoginPage();
		type(a, R.id.code_phone, "13800009013");
		click(a, R.id.button1);
		// For an unregistered phone the toast shows the server's text 该手机号未注册.
		assertEquals("该手机号未注册", toast());
	}
}
