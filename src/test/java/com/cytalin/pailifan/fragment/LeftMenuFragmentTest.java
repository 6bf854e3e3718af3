/*
 * Tests the left menu behind the home page. openMenu opens it with on_off_leftmenu and waits for
 * its eight rows; tapRow and tap click a row or a view and return the Intent that click started,
 * taking it off the queue. Logged out, several entries start LoginActivity, while settings and the
 * guide row open directly. Logged in, the rows and the header open their screens, and the weekly
 * commission row opens a web page that shows an invite button.
 */
package com.cytalin.pailifan.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.FavorActivity;
import com.cytalin.pailifan.activity.InviteFriendsActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.MipcaActivityCapture;
import com.cytalin.pailifan.activity.MyReceiptsActivity;
import com.cytalin.pailifan.activity.SettingActivity;
import com.cytalin.pailifan.activity.TakeMoneyActivity;
import com.cytalin.pailifan.activity.UserInfoActivity;
import com.cytalin.pailifan.loginregister.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sliding menu behind the home page, from userCenter. MainActivity is resumed without a window (see Robo.home). */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {
	private MainActivity main;
	private ListView rows;

	private void openMenu() throws Exception {
		// Called before the menu is built, for its effect only.
		Robo.server();
		main = Robo.home();
		main.on_off_leftmenu();
		rows = (ListView) main.findViewById(R.id.activity_list);
		// The rows fill asynchronously; eight is the full menu.
		Robo.waitFor(8000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);
	}

	private Intent tapRow(int i) {
		// performItemClick needs a row view, so a freshly bound one from the adapter is used, with
		// position and id both i.
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	private Intent tap(int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutAsksForLoginExceptForTheGuide() throws Exception {
		openMenu();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.nike_name).getVisibility());
		View wallet = rows.getAdapter().getView(1, null, rows);
		assertEquals("我的钱包", text(wallet, R.id.name));
		assertEquals("余额", text(wallet, R.id.desc_i));
		// Logged out, the wallet row still shows a balance of 0.00.
		assertEquals("0.00", text(wallet, R.id.desc));
		assertEquals(LoginActivity.class.getName(), tap(R.id.setuserinfo).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tap(R.id.message_notice).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tap(R.id.setting).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tapRow(0).getComponent().getClassName());
		Intent guide = tapRow(6);
		assertEquals(CollectCouponWebActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("返利攻略", guide.getStringExtra("name"));
		// The guide row opens a web page whose name and url come from the server's base URL.
		assertEquals(Robo.server().baseUrl() + "page/guide", guide.getStringExtra("url"));
	}

	@Test
	public void loggedInRowsOpenTheirScreens() throws Exception {
		Robo.login("13800003020", "pw3020");
		openMenu();
		// The participation count arrives after the rows, so it is awaited; the header views are
		// looked up through the decor view.
		Robo.waitFor(5000, () -> "您还没有参与活动".equals(text(main.getWindow().getDecorView(), R.id.active_Count)));
		assertEquals("用户3020", text(main.getWindow().getDecorView(), R.id.nike_name));
		// Rows 0 to 4, in this order.
		Class<?>[] screens = { MyReceiptsActivity.class, TakeMoneyActivity.class, MipcaActivityCapture.class,
				FavorActivity.class, InviteFriendsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), tapRow(i).getComponent().getClassName());
		}
		assertEquals(UserInfoActivity.class.getName(), tap(R.id.setuserinfo).getComponent().getClassName());
		main.findViewById(R.id.message_notice).performClick();
		// The message page starts asynchronously, so nextStarted waits up to five seconds for it.
		Intent page = Robo.nextStarted(main, 5000);
		assertEquals(CollectCouponWebActivity.class.getName(), page.getComponent().getClassName());
		// The test cannot predict the number in the m parameter, so its digits are removed before
		// comparing.
		assertEquals(Robo.server().baseUrl() + "page/message?m=", page.getStringExtra("url").replaceAll("m=\\d+", "m="));
	}

	@Test
	public void weeklyCommissionPageShowsTheInviteButton() throws Exception {
		Robo.login("13800003021", "pw3021");
		openMenu();
		Intent i = tapRow(7);
		assertEquals("每周收佣", i.getStringExtra("name"));
		String url = Robo.server().baseUrl() + "page/commission";
		// The web screen is built from the Intent the row started, so it sees exactly the extras
		// the menu passed.
		CollectCouponWebActivity page = Robolectric.buildActivity(CollectCouponWebActivity.class, i).setup().get();
		// The WebView loaded the commission page, and the invite button shows on that page.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.coupon_webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.commission).getVisibility());
		page.findViewById(R.id.commission).performClick();
		assertEquals(InviteFriendsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
