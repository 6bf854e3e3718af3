/*
 * Robolectric tests for the withdraw-amount screen, opened with an account id and type as the
 * account list does. open waits until the time field is filled, which marks the cashOut reply as
 * arrived. popup polls for the latest showing popup window, and balance reads the backend wallet.
 * The tests cover limits, full withdrawal, a stale balance, no balance, and a slow request.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.balance;
import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.earn;
import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakeBrankMoneyActivityTest {

	/** The withdraw screen as SelectMoneyActivity opens it, once cashOut has answered. */
	static TakeBrankMoneyActivity open(String account, String type) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TakeBrankMoneyActivity.class).putExtra("id_account", account).putExtra("type", type);
		TakeBrankMoneyActivity t = Robolectric.buildActivity(TakeBrankMoneyActivity.class, in).setup().get();
		// The time field starts empty and is filled from the cashOut reply.
		Robo.waitFor(5000, () -> !text(t, R.id.time).isEmpty());
		return t;
	}

	static View popup() throws Exception {
		// Returns null until a popup is showing, so waitFor keeps polling and then hands back its
		// content view.
		return Robo.waitFor(5000, () -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p.getContentView() : null;
		});
	}

	static String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void withdrawsToCardAndWalletShowsLowerBalance() throws Exception {
		Robo.login("13800007040", "pw7040");
		earn(Robo.member(), "10", "9");
		String id = SelectMoneyActivityTest.card("6222000077778888", "2");
		TakeBrankMoneyActivity t = open(id, "1");
		assertEquals("中国建设银行(尾号8888)", text(t, R.id.tv_where));
		assertEquals("李四 徐汇支行", text(t, R.id.tv_bankname));
		// The two rebates total 16.00.
		assertEquals("16.00 ,", text(t, R.id.money));
		((EditText) t.findViewById(R.id.input_money)).setText("10.5");
		assertTrue(t.findViewById(R.id.gocashout).isClickable());
		t.findViewById(R.id.gocashout).performClick();
		View p = popup();
		assertEquals("中国建设银行(尾号8888) 10.50 李四 徐汇支行", shown(p, R.id.title) + " " + shown(p, R.id.money) + " " + shown(p, R.id.cashout_bank));
		// The balance is already lower when the popup appears, so the withdrawal is posted before
		// confirm: 16.00 - 10.50 = 5.50.
		assertEquals("5.50", balance());
		p.findViewById(R.id.confirm).performClick();
		// Confirm closes this screen and starts the wallet, which shows the new balance and 10.50
		// withdrawn so far.
		assertTrue(t.isFinishing());
		TakeMoneyActivity w = Robolectric.buildActivity(TakeMoneyActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		Robo.waitFor(5000, () -> text(w, R.id.show_money).equals("5.50"));
		assertEquals("您已累计提现: 10.50元", text(w, R.id.desc));
	}

	@Test
	public void allCashOutEmptiesBalanceToWeChatWallet() throws Exception {
		Robo.login("13800007041", "pw7041");
		earn(Robo.member(), "3", "5");
		// Binds the openid to the logged-in member so the WeChat wallet can receive the money.
		Robo.post("wxLogin", new JSONObject().put("id_member", Robo.member()).put("openid", "o7wallet00000000000000000041"));
		TakeBrankMoneyActivity t = open("", "2");
		assertEquals("微信钱包", text(t, R.id.tv_where));
		assertEquals(View.GONE, t.findViewById(R.id.tv_bankname).getVisibility());
		// The all-cash-out button fills in the whole 10.00 balance.
		t.findViewById(R.id.cashout).performClick();
		assertEquals("10.00", text(t, R.id.input_money));
		t.findViewById(R.id.gocashout).performClick();
		View p = popup();
		assertEquals("微信钱包 10.00", shown(p, R.id.title) + " " + shown(p, R.id.money));
		assertEquals(View.GONE, p.findViewById(R.id.cashout_bank).getVisibility());
		assertEquals("0.00", balance());
	}

	@Test
	public void refusesTooLittleTooMuchAndWhatTheServerNoLongerHolds() throws Exception {
		Robo.login("13800007042", "pw7042");
		earn(Robo.member(), "9");
		String id = SelectMoneyActivityTest.card("6222000099990000", "1");
		// Two screens for the same account both load the 6.00 balance.
		TakeBrankMoneyActivity t = open(id, "1"), stale = open(id, "1");
		EditText in = t.findViewById(R.id.input_money);
		in.setText("4.99");
		// Below the 5.00 minimum the hint text changes and the submit button is disabled.
		assertEquals("提现金额不能小于5元", text(t, R.id.cashout));
		assertFalse(t.findViewById(R.id.gocashout).isClickable());
		// 6.01 is one cent over the 6.00 balance.
		in.setText("6.01");
		assertEquals(View.VISIBLE, t.findViewById(R.id.desc).getVisibility());
		assertEquals("你输入的金额超过了当前金额", text(t, R.id.desc));
		assertFalse(t.findViewById(R.id.gocashout).isClickable());

		in.setText("5");
		t.findViewById(R.id.gocashout).performClick();
		popup();
		((EditText) stale.findViewById(R.id.input_money)).setText("5");
		stale.findViewById(R.id.gocashout).performClick();
		// The stale screen still thinks 6.00 is available, but the server refuses because only
		// 1.00 remains after the first withdrawal of 5.
		Robo.waitFor(5000, () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1.00", balance());
	}

	@Test
	public void withoutBalanceAmountAndAllCashOutWithdrawNothing() throws Exception {
		// Offline during load, so the screen never gets a balance; the finally block restores the
		// backend.
		Robo.offline();
		TakeBrankMoneyActivity t;
		try {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), TakeBrankMoneyActivity.class).putExtra("id_account", "").putExtra("type", "2");
			t = Robolectric.buildActivity(TakeBrankMoneyActivity.class, in).setup().get();
			Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Robo.server();
		}
		((EditText) t.findViewById(R.id.input_money)).setText("6");
		assertFalse(t.findViewById(R.id.gocashout).isClickable());
		t.findViewById(R.id.cashout).performClick();
		// With no known balance, all-cash-out leaves the typed amount unchanged, and submit stays
		// disabled.
		assertEquals("6", text(t, R.id.input_money));
		assertFalse(t.findViewById(R.id.gocashout).isClickable());
	}

	@Test
	public void slowWithdrawalIsSentOnce() throws Exception {
		Robo.login("13800007043", "pw7043");
		earn(Robo.member(), "10");
		TakeBrankMoneyActivity t = open(SelectMoneyActivityTest.card("6222000066667777", "3"), "1");
		((EditText) t.findViewById(R.id.input_money)).setText("5");
		// The doCashOut reply is held for 5.5 seconds.
		Robo.server().holdOnce("doCashOut", 5500);
		t.findViewById(R.id.gocashout).performClick();
		long end = System.currentTimeMillis() + 6500;
		Robo.waitFor(9000, () -> System.currentTimeMillis() > end);
		// After waiting 6.5 seconds, 10 - 5 = 5.00 shows exactly one withdrawal went through; a
		// second send would have left 0.00.
		assertEquals("5.00", balance());
	}
}
