/*
 * Tests the invite page. open builds it without logging in, while open(phone) logs in first and
 * waits until the QR image is set. The tests check that the QR drawable has a width, that each of
 * the four share buttons records a share tagged "3", and that a logged-out visit starts
 * LoginActivity.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.loginregister.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

	static InviteFriendsActivity open() {
		return Robolectric.buildActivity(InviteFriendsActivity.class,
				new Intent().setClass(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class)).setup().get();
	}

	/** Opens the page as the menu's 邀请好友 row does and waits for the member's QR code. */
	static InviteFriendsActivity open(String phone) throws Exception {
		Robo.login(phone, "pw");
		InviteFriendsActivity a = open();
		ImageView qr = (ImageView) a.findViewById(R.id.qrcode);
		// The QR drawable is set asynchronously, so callers wait up to 8000 ms before touching it.
		Robo.waitFor(8000, () -> qr.getDrawable() != null);
		return a;
	}

	@Test
	public void showsTheMembersQrCode() throws Exception {
		InviteFriendsActivity a = open("13800008040");
		assertTrue(((ImageView) a.findViewById(R.id.qrcode)).getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void sharesToEachPlatformThenConfirms() throws Exception {
		InviteFriendsActivity a = open("13800008041");
		// All four share targets are tried in turn, and each must add its own share record.
		for (int id : new int[] {R.id.weixin, R.id.pengyouquan, R.id.qqs, R.id.qqkongjian}) {
			// The count is taken before each tap so that shared(before) finds the share that tap
			// added.
			int before = Robo.server().shares().size();
			a.findViewById(id).performClick();
			JSONObject p = CollectCouponWebActivityTest.shared(before);
			assertEquals("3", p.getString("tag"));
		}
	}

	@Test
	public void loggedOutGoesToLogin() throws Exception {
		// Without a login the page must redirect, and it is given up to 5000 ms to do so.
		Robo.server();
		InviteFriendsActivity a = open();
		Intent next = Robo.nextStarted(a, 5000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
