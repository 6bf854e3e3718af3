/*
 * Robolectric tests for the screen that lists a member's withdrawal accounts, run against the
 * backend reached through Robo. Each test logs a member in, seeds cards or WeChat state with
 * backend posts, opens the screen with open, then checks rows, visibility and the next started
 * activity. The static helpers card, open, addWeChat and cards are also used by
 * TakeBrankMoneyActivityTest. Because open keeps its controller in the static screen, a test can
 * later replay lifecycle callbacks on the same activity.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.alert;
import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.SwipeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectMoneyActivityTest {

	/**
	 * Binds a card through newBindBankCard for the member Robo.member() returns and gives back the
	 * id_account the backend assigns, so a login must come first.
	 */
	static String card(String no, String bank) throws Exception {
		return Robo.post("newBindBankCard", new JSONObject().put("id_member", Robo.member()).put("bank_cardno", no).put("realname", "李四")
				.put("id_bank", bank).put("bank_branch", "徐汇支行").put("phone", "13800007020")).getString("id_account");
	}

	/**
	 * Set by each call to open, which overwrites it, and used by tests to drive pause, stop and
	 * resume on the screen they opened.
	 */
	static ActivityController<SelectMoneyActivity> screen;

	/** The account list once getMyBank has answered: rows card rows and the footer, or the no-account hint. */
	static SelectMoneyActivity open(int rows) throws Exception {
		screen = Robolectric.buildActivity(SelectMoneyActivity.class, new Intent()).setup();
		SelectMoneyActivity s = screen.get();
		ListView l = s.findViewById(R.id.select_bank);
		View points = s.findViewById(R.id.points);
		// Child views include the footer, so rows 1 means no cards. The footer alone is already
		// present before the reply, so that case also waits for the visible hint. Example: open(2)
		// is one card plus the footer.
		Robo.waitFor(5000, () -> l.getChildCount() == rows && (rows > 1 || points.getVisibility() == View.VISIBLE));
		return s;
	}

	/** Taps "add WeChat wallet" (WeChat sign-in, then wxLogin) and returns the dialog that answers with message. */
	static android.app.Dialog addWeChat(SelectMoneyActivity s, String message) throws Exception {
		s.findViewById(R.id.wechatadd).performClick();
		android.app.Dialog d = alert();
		assertEquals(message, ((TextView) d.findViewById(R.id.message)).getText().toString());
		return d;
	}

	static String cards() throws Exception {
		// optJSONArray gives null when the list is absent, and string concatenation turns that
		// into "null", which the delete test compares against.
		return Robo.post("getMyBank", new JSONObject().put("id_member", Robo.member())).optJSONArray("list") + "";
	}

	@Test
	public void listsCardsTapWithdrawsAndAddOpensBinding() throws Exception {
		Robo.login("13800007020", "pw7020");
		String id = card("6222000011112222", "1");
		// One bound card plus the footer makes two children.
		SelectMoneyActivity s = open(2);
		View row = ((ListView) s.findViewById(R.id.select_bank)).getChildAt(0);
		assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.brank_name)).getText().toString());
		// Only the last four digits of the card number are shown.
		assertEquals("**** **** **** 2222", ((TextView) row.findViewById(R.id.brank_number)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.points).getVisibility());
		row.findViewById(R.id.rl_click).performClick();
		Intent t = shadowOf(s).getNextStartedActivity();
		assertEquals(TakeBrankMoneyActivity.class.getName(), t.getComponent().getClassName());
		// Type "1" marks a card withdrawal; the WeChat test expects "2" with an empty account id.
		assertEquals(id + "/1", t.getStringExtra("id_account") + "/" + t.getStringExtra("type"));
		s.findViewById(R.id.add).performClick();
		assertEquals(GiveMoneyActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manageModeSwipeOrMinusThenDeleteRemovesCards() throws Exception {
		Robo.login("13800007021", "pw7021");
		card("6222000033334444", "2");
		card("6222000055556666", "3");
		SelectMoneyActivity s = open(3);
		ListView l = s.findViewById(R.id.select_bank);
		// Entering manage mode shows the minus icons, renames the button, and stops row taps from
		// starting a withdrawal.
		s.findViewById(R.id.delete).performClick();
		Robo.waitFor(1000, () -> l.getChildAt(0).findViewById(R.id.show_delete).getVisibility() == View.VISIBLE);
		assertEquals("完成", text(s, R.id.delete));
		assertFalse(l.getChildAt(0).findViewById(R.id.rl_click).isClickable());

		SwipeLayout sw = l.getChildAt(0).findViewById(R.id.swipeLayout);
		int[] a = new int[2], b = new int[2];
		sw.getLocationInWindow(a);
		l.getLocationInWindow(b);
		// The swipe layout's window position minus the list's gives list coordinates. The touch
		// starts 10 px inside the row's right edge at its vertical middle.
		float x = a[0] - b[0] + sw.getWidth() - 10, y = a[1] - b[1] + sw.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Six moves of 25 px each drag 150 px to the left, and the UP ends at x - 150, enough to
		// reveal the delete button.
		for (int i = 1; i <= 6; i++) l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x - 150, y, 0));
		Robo.waitFor(1000, () -> sw.findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE);
		sw.findViewById(R.id.tv_delete).performClick();
		// Waits on both the backend and the list: the first card is gone and one card plus the
		// footer remain.
		Robo.waitFor(5000, () -> !cards().contains("4444") && l.getChildCount() == 2);

		// Second way in: tapping the minus icon reveals delete without a swipe.
		l.getChildAt(0).findViewById(R.id.show_delete).performClick();
		Robo.waitFor(1000, () -> l.getChildAt(0).findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE);
		l.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// With the last card deleted, the backend list is absent, only the footer remains, and
		// manage mode ends on its own.
		Robo.waitFor(5000, () -> cards().equals("null") && l.getChildCount() == 1);
		assertEquals("管理", text(s, R.id.delete));
		assertEquals(View.VISIBLE, s.findViewById(R.id.points).getVisibility());

		// 添加银行卡 binds a new card (GiveMoneyActivityTest), then 返回 to this screen
		card("6222000077778888", "4");
		// Replays the full lifecycle on the same activity, as when coming back from the binding
		// screen, so the reload on return is what brings the new card in.
		screen.pause().stop().restart().start().resume();
		Robo.waitFor(5000, () -> l.getChildCount() == 2);
		// After the reload, rows are tappable again, so manage mode did not carry over.
		assertTrue(l.getChildAt(0).findViewById(R.id.rl_click).isClickable());
		l.getChildAt(0).findViewById(R.id.rl_click).performClick();
		assertEquals(TakeBrankMoneyActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.findViewById(R.id.delete).isClickable());
		s.findViewById(R.id.delete).performClick();
		assertEquals("完成", text(s, R.id.delete));
	}

	@Test
	public void bindsWeChatWalletThenTapWithdrawsToIt() throws Exception {
		Robo.login("13800007022", "pw7022");
		// No cards, so only the footer and the hint.
		SelectMoneyActivity s = open(1);
		addWeChat(s, "微信绑定成功").findViewById(R.id.positiveButton).performClick();
		// A bound wallet appears as a list header and hides the add entry.
		assertEquals(1, ((ListView) s.findViewById(R.id.select_bank)).getHeaderViewsCount());
		assertEquals(View.GONE, s.findViewById(R.id.wechatadd).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.points).getVisibility());
		s.findViewById(R.id.click_wechat).performClick();
		Intent t = shadowOf(s).getNextStartedActivity();
		assertEquals("/2", t.getStringExtra("id_account") + "/" + t.getStringExtra("type"));
	}

	@Test
	public void weChatOfAnotherAccountMergesItsBalance() throws Exception {
		// Stores an openid under the "umeng_stub" preferences, then signs that openid in through
		// wxLogin to get a second member, which is credited next.
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_stub", 0).edit().putString("openid", "o7merge0000000000000000000023").commit();
		String other = Robo.post("wxLogin", new JSONObject().put("openid", "o7merge0000000000000000000023"))
				.getJSONObject("member_info").getString("id_member");
		TakeMoneyActivityTest.earn(other, "9");
		Robo.login("13800007023", "pw7023");
		SelectMoneyActivity s = open(1);
		// In this merge prompt the negative button accepts the merge.
		addWeChat(s, "该微信已绑定其他账号，是否合并?").findViewById(R.id.negativeButton).performClick();
		Robo.waitFor(5000, () -> "账号合并成功".equals(ShadowToast.getTextOfLatestToast()));
		// After merging, bind_status is "0" and the wallet header is shown.
		assertEquals("0", SharedPreferencesUtils.getStringValue(s, "bind_status"));
		assertEquals(1, ((ListView) s.findViewById(R.id.select_bank)).getHeaderViewsCount());
		// The other member's rebate now counts toward this member's balance.
		assertEquals("6.00", TakeMoneyActivityTest.balance());
	}

	@Test
	public void cardsGoneElsewhereLeaveNoStaleRowOnReturn() throws Exception {
		Robo.login("13800007024", "pw7024");
		String id = card("6222000012120000", "1");
		// With bind_status "0" the wallet header is shown, so one card gives three children:
		// header, card and footer.
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "bind_status", "0");
		SelectMoneyActivity s = open(3);
		// The card is deleted on the backend directly, not through this screen.
		Robo.post("deleteBindBank", new JSONObject().put("id_member", Robo.member()).put("id_account", id));
		// Only pause and resume, no stop, so the reload has to happen on resume.
		screen.pause().resume();
		ListView l = s.findViewById(R.id.select_bank);
		Robo.waitFor(5000, () -> l.getChildCount() == 2);
	}

	@Test
	public void weChatAuthorizationErrorClosesTheWheelAndSaysSo() throws Exception {
		// An empty openid makes the WeChat authorization fail.
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_stub", 0).edit().putString("openid", "").commit();
		Robo.login("13800007025", "pw7025");
		SelectMoneyActivity s = open(1);
		s.findViewById(R.id.wechatadd).performClick();
		Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog opened for the sign-in must have been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
