/*
 * Runs Robolectric tests of the password-change screen against the backend, reusing
 * LoginActivityTest's helpers. The main test logs in, checks that the screen shows the member's
 * phone and title, and submits a new password with the SMS code for flag 5. It then checks the
 * toast, the login intent carrying the phone, and that the new password logs in. The other tests
 * cover field checks with a wrong code, and check that a network failure closes the loading
 * dialog.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.LoginActivityTest.click;
import static com.cytalin.pailifan.activity.LoginActivityTest.failsAndClosesTheDialog;
import static com.cytalin.pailifan.activity.LoginActivityTest.loginWorks;
import static com.cytalin.pailifan.activity.LoginActivityTest.refusesPasswordThenCode;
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
import com.cytalin.pailifan.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the password of the member logged in (sendCode flag 5, setPassword). */
@RunWith(RobolectricTestRunner.class)
public class AmentCodeActivityTest {

	@Test
	public void setsANewPasswordWithAnSmsCodeAndOpensLoginWithThePhone() throws Exception {
		String phone = "13800009021";
		Robo.login(phone, "oldpass1");
		AmentCodeActivity a = Robolectric.buildActivity(AmentCodeActivity.class).setup().get();
		assertEquals(phone, ((TextView) a.findViewById(R.id.code_phone)).getText().toString());
		assertEquals("修改密码", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		Intent in = submitWithCode(a, phone, "5", "newpass1");
		assertEquals("密码修改成功", toast());
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(phone, in.getStringExtra("phone"));
		assertTrue(loginWorks(phone, "newpass1"));
		Robo.login(phone, "newpass1");
		// After the phone is changed, a member id must still be stored, read through SpUtil.
		UpdatePhoneActivity u = UpdatePhoneActivityTest.changePhone("13800009023");
		assertFalse(new SpUtil(u).getString("id_member").isEmpty());
	}

	@Test
	public void checksItsFieldsAndRefusesAWrongCode() throws Exception {
		String phone = "13800009022";
		Robo.login(phone, "oldpass2");
		AmentCodeActivity a = Robolectric.buildActivity(AmentCodeActivity.class).setup().get();
		type(a, R.id.regist_phone, "000000");
		refusesPasswordThenCode(a);
		// A refused submit must leave the password unchanged, so the new one cannot log in.
		assertFalse(loginWorks(phone, "newpass9"));
	}

	@Test
	public void closesItsLoadingDialogOnANetworkError() throws Exception {
		// Built without logging in; the phone is typed into code_phone by hand.
		AmentCodeActivity a = Robolectric.buildActivity(AmentCodeActivity.class).setup().get();
		type(a, R.id.code_phone, "13800009024");
		type(a, R.id.regist_phone, "123456");
		type(a, R.id.regist_password, "newpass4");
		// offline points the app at a closed local port; the finally block points it back at the
		// backend for later tests in the same JVM.
		Robo.offline();
		try {
			click(a, R.id.goregist);
			failsAndClosesTheDialog();
		} finally {
			Robo.server();
		}
	}
}
