package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.LoginActivityTest.click;
import static com.cytalin.pailifan.activity.LoginActivityTest.loginWorks;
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
		click(a, R.id.button1);
		String code = Robo.waitFor(5000, () -> Robo.server().smsCode(phone, "5"));
		type(a, R.id.regist_phone, code);
		type(a, R.id.regist_password, "newpass1");
		click(a, R.id.goregist);
		Intent in = Robo.nextStarted(a, 5000);
		assertEquals("密码修改成功", toast());
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(phone, in.getStringExtra("phone"));
		assertTrue(loginWorks(phone, "newpass1"));
	}

	@Test
	public void checksItsFieldsAndRefusesAWrongCode() throws Exception {
		String phone = "13800009022";
		Robo.login(phone, "oldpass2");
		AmentCodeActivity a = Robolectric.buildActivity(AmentCodeActivity.class).setup().get();
		type(a, R.id.regist_phone, "000000");
		assertEquals("密码不能为空", click(a, R.id.goregist));
		type(a, R.id.regist_password, "12345");
		assertEquals("密码不能为小于6位", click(a, R.id.goregist));
		type(a, R.id.regist_password, "newpass2");
		click(a, R.id.goregist);
		assertEquals("验证码错误", toast());
		assertFalse(loginWorks(phone, "newpass2"));
	}
}
