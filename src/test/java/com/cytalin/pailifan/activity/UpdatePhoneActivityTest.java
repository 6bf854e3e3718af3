/*
 * Drives UpdatePhoneActivity under Robolectric against the test backend from Robo.server(). A
 * logged-in member types a new number, asks for an SMS code, reads that code back from the server
 * and submits it. changePhone packages this happy path so other tests can reuse it. The second
 * test walks the refusals: empty fields, a number already registered, and a wrong code. The click,
 * type, toast and loginWorks helpers come from LoginActivityTest, so input goes through the real
 * views and results are read as toasts or as later logins.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.LoginActivityTest.click;
import static com.cytalin.pailifan.activity.LoginActivityTest.loginWorks;
import static com.cytalin.pailifan.activity.LoginActivityTest.toast;
import static com.cytalin.pailifan.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the member's phone (checkPhone, sendCode flag 4, validatePhone); the new number comes in "phone". */
@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {

	private static UpdatePhoneActivity open(String newPhone) {
		// The intended new number travels in the "phone" extra; setup() runs the lifecycle up to
		// resume, so the views exist before anything is typed.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneActivity.class).putExtra("phone", newPhone);
		return Robolectric.buildActivity(UpdatePhoneActivity.class, in).setup().get();
	}

	/** Moves the member logged in to phone through the screen; returns the finished screen. */
	static UpdatePhoneActivity changePhone(String phone) throws Exception {
		// The number passed as the extra is also the one typed into login_name, so the extra and
		// the field agree.
		UpdatePhoneActivity a = open(phone);
		type(a, R.id.login_name, phone);
		click(a, R.id.button1);
		// The code is issued asynchronously, so this polls the server's SMS record for this phone
		// and flag "4" for up to 5000 ms; waitFor hands back the value it waited for.
		String code = Robo.waitFor(5000, () -> Robo.server().smsCode(phone, "4"));
		type(a, R.id.regist_phone, code);
		click(a, R.id.goregist);
		// The screen finishes on success, so isFinishing marks the end of the change.
		Robo.waitFor(5000, a::isFinishing);
		return a;
	}

	/** Volley's dispatcher threads alive: a queue of its own adds five that never stop. */
	private static long volleyThreads() {
		// Dispatchers are matched by class, so this counts those of every queue in the JVM, not of
		// one queue only.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}

	@Test
	public void movesTheAccountToTheNewPhoneWithAnSmsCode() throws Exception {
		Robo.login("13800009031", "secret31");
		String phone = "13800009032";
		// The count is taken before the change, so the equality after it shows the screen built no
		// request queue of its own.
		long threads = volleyThreads();
		UpdatePhoneActivity a = changePhone(phone);
		assertEquals(threads, volleyThreads());
		// Success is checked three ways: the stored phone, a login on the new number, and a failed
		// login on the old one with the same password.
		assertEquals(phone, new SpUtil(a).getString("phone"));
		assertTrue(loginWorks(phone, "secret31"));
		assertFalse(loginWorks("13800009031", "secret31"));
	}

	@Test
	public void refusesATakenPhoneAndAWrongCode() throws Exception {
		Robo.login("13800009033", "secret33");
		UpdatePhoneActivity a = open("13800009034");
		// With the number field empty, the send tap only yields the empty-phone message; click
		// returns the message the tap surfaced.
		assertEquals("手机号码不能为空", click(a, R.id.button1));
		type(a, R.id.login_name, "13800009033");
		// The member's own current number is already registered, so the server refuses it and
		// issues no code under the extra's number for flag 4.
		click(a, R.id.button1);
		assertEquals("该手机号已注册", toast());
		assertNull(Robo.server().smsCode("13800009034", "4"));
		assertEquals("验证码不能为空", click(a, R.id.goregist));
		// A code that was never issued gets the wrong-code toast, and the screen stays open.
		type(a, R.id.regist_phone, "000000");
		click(a, R.id.goregist);
		assertEquals("验证码错误", toast());
		assertFalse(a.isFinishing());
	}
}
