/*
 * Robolectric tests for the settings screen: the version row and update check, password change
 * gated on login, logout, and photo cache clearing. Each test opens a fresh activity through open,
 * so a login done through Robo beforehand is already visible when the screen starts.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
	}

	private static String started(SettingActivity s) {
		// getNextStartedActivity returns null when nothing was started, so the test then fails on
		// getComponent.
		return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsVersionAndUpdateCheckAnswersThroughItsListener() {
		SettingActivity s = open();
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.version)).getText().toString());
		s.findViewById(R.id.setting_version).performClick();
		// Running the main looper's pending tasks lets the update listener's posted callback show
		// its toast before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordAsksForLoginFirst() throws Exception {
		SettingActivity s = open();
		// Without a login the logout button is hidden, and change-password sends the user to
		// login.
		assertEquals(View.GONE, s.findViewById(R.id.goregist).getVisibility());
		s.findViewById(R.id.setting_amend).performClick();
		assertEquals(LoginActivity.class.getName(), started(s));
		Robo.server();
		Robo.login("13800005021", "pw5");
		s = open();
		s.findViewById(R.id.setting_amend).performClick();
		Intent amend = shadowOf(s).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), amend.getComponent().getClassName());
		assertEquals("修改密码", amend.getStringExtra("title"));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		Robo.server();
		Robo.login("13800005022", "pw5");
		SettingActivity s = open();
		assertEquals(View.VISIBLE, s.findViewById(R.id.goregist).getVisibility());
		s.findViewById(R.id.goregist).performClick();
		// Logout asks for confirmation in a popup window, and its sure button confirms.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.goregist).getVisibility());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// Every listed member key must be emptied; the key is the assertion message.
		for (String k : new String[] {"id_member", "name", "phone", "head", "sex", "birthday", "address", "bind_status"}) {
			assertEquals(k, "", SharedPreferencesUtils.getStringValue(app, k));
		}
		// The "loginsucess" flag in the "rongdao_market" preferences is expected to stay true
		// after logout.
		assertTrue(app.getSharedPreferences("rongdao_market", 0).getBoolean("loginsucess", false));
	}

	@Test
	public void clearsThePhotoCaches() throws Exception {
		SettingActivity s = open();
		File[] files = {new File(Constant.ConValue.PHOTO_PATHS, "a.png"), new File(Constant.ConValue.DELETE_PHOTO_PATH1, "b.png"),
				new File(Constant.ConValue.Delete_PHOTO_CACH, "c")};
		// Lies outside the app's cache folders and must survive the clear.
		File photo = new File(Constant.ConValue.SD_PATH + "DCIM/Camera", "d.jpg"); // the user's own photo, not the app's cache
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile());
		for (File f : files) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		s.findViewById(R.id.setting_clear).performClick();
		// All three cache files must be deleted.
		for (File f : files) {
			assertFalse(f.getPath(), f.exists());
		}
		assertTrue(photo.exists());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}
}
