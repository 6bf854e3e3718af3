/*
 * Tests the home screen built through Robo.home. A receipt uploaded for the member lights the
 * badge and raises a dialog that leads to MyReceiptsActivity. Back first closes the side menu and
 * then needs two presses to exit, and other keys are not consumed. The exit test installs a
 * SecurityManager whose checkExit throws, so System.exit surfaces as an exception instead of
 * stopping the test JVM. The previous manager is restored in finally.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** MainActivity is resumed without a window (see Robo.home). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A receipt the backend has approved: checkMsg counts it, the home badge lights and the cash dialog offers it. */
	@Test
	public void approvedReceiptLightsBadgeAndOffersTheCash() throws Exception {
		Robo.login("13800003010", "pw3010");
		Context app = RuntimeEnvironment.getApplication();
		// The receipt is put on the backend before the splash and home screen run, so checkMsg
		// finds it on start.
		Robo.upload(Robo.member(), "1");
		// The splash runs to its hand-off first, as on a real start.
		Robo.nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 8000);
		MainActivity main = Robo.home();
		// Starting home stores a registrationID in the rongdao_market preferences.
		assertTrue(app.getSharedPreferences("rongdao_market", 0).contains("registrationID"));
		// Waits for the first dialog that has a message view, skipping any dialog without one.
		Dialog dialog = Robo.waitFor(8000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null ? ShadowDialog.getLatestDialog() : null);
		assertEquals("您当前有1个活动审核成功，请点击返利按钮领取现金",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.allmessage).getVisibility());
		dialog.findViewById(R.id.negativeButton).performClick(); // 现在就去
		assertEquals(MyReceiptsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back closes an open menu; with the menu closed, one Back warns and a second within 2 s ends the process. */
	@Test
	public void backClosesMenuThenTwiceLeaves() throws Exception {
		Robo.server();
		MainActivity main = Robo.home();
		main.on_off_leftmenu();
		// With the menu open, a full Back press only closes the menu and raises no toast.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isMenuOpen());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// A key-down alone is enough to raise the exit warning.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次返回键退出", ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows everything else, including putting the old manager
			// back. Only exit is blocked.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second Back did not call System.exit.
			throw new AssertionError("the second Back did not leave");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The process is also killed through Process before the exit call.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Keys other than Back, such as volume, are left to the system: no exit warning. */
	@Test
	public void otherKeysAreNotTakenForBack() throws Exception {
		Robo.server();
		MainActivity main = Robo.home();
		// false means the activity did not consume the key.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
