/*
 * Robolectric tests for the wallet screen, plus helpers other tests import: earn credits a member
 * through the receipt path, text and balance read the screen and the backend, and alert waits for
 * a real alert dialog. The tests check balance, rules, the income page and the withdraw entry, the
 * bind-phone prompt for WeChat-only members, and a refused wallet request.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.loginregister.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TakeMoneyActivityTest {

	/** Credits a member through the receipt path: a receipt uploaded for the activities, then each rebate claimed. */
	static void earn(String member, String... actives) throws Exception {
		// Uploads one receipt for the given activities, then scans every task of every day and
		// claims each one whose status is "4"; tasks with any other status are left alone.
		Robo.upload(member, actives);
		JSONArray days = Robo.post("myTask", new JSONObject().put("id_member", member)).getJSONArray("list");
		for (int d = 0; d < days.length(); d++)
			for (int i = 0; i < days.getJSONObject(d).getJSONArray("task").length(); i++) {
				JSONObject t = days.getJSONObject(d).getJSONArray("task").getJSONObject(i);
				if ("4".equals(t.getString("status")))
					Robo.post("doRebate", new JSONObject().put("id_member", member).put("id_task", t.getString("id_task")).put("do_coupon", 0));
			}
	}

	static String read(HttpURLConnection c) throws Exception {
		// The "\\A" delimiter makes Scanner return the whole stream as one token; an empty body
		// throws NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String balance() throws Exception {
		return Robo.post("myWallet", new JSONObject().put("id_member", Robo.member())).getString("amount");
	}

	/** The alert dialog now showing (not the progress wheel). */
	static Dialog alert() throws Exception {
		return Robo.waitFor(5000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The progress wheel has no positiveButton, so only alerts match; null keeps waitFor
			// polling.
			return d != null && d.isShowing() && d.findViewById(R.id.positiveButton) != null ? d : null;
		});
	}

	@Test
	public void showsBalanceRulesIncomePageAndWithdrawOpensAccounts() throws Exception {
		Robo.login("13800007001", "pw7001");
		earn(Robo.member(), "10");
		TakeMoneyActivity w = Robolectric.buildActivity(TakeMoneyActivity.class, new Intent()).setup().get();
		LinearLayout rules = w.findViewById(R.id.market_take_money);
		// The rule text arrives asynchronously as three rows.
		Robo.waitFor(5000, () -> rules.getChildCount() == 3);
		assertEquals("10.00", text(w, R.id.show_money));
		assertEquals("您已累计提现: 0.00元", text(w, R.id.desc));
		assertEquals("2.提现申请提交后预计2个工作日内到账；", ((TextView) rules.getChildAt(1)).getText().toString());

		w.findViewById(R.id.give_record).performClick();
		// The income page opens only after an asynchronous step, so this waits for the started
		// activity.
		Intent web = Robo.nextStarted(w, 5000);
		assertEquals(CollectCouponWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("收支明细", web.getStringExtra("name"));
		// Fetches the page's URL directly to check the rebate line it lists.
		assertTrue(read((HttpURLConnection) new URL(web.getStringExtra("url")).openConnection()).contains("返利-五常大米10kg +10.00"));

		w.findViewById(R.id.btn_take_money).performClick();
		assertEquals(SelectMoneyActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutBoundPhoneWithdrawAsksToBindOne() throws Exception {
		// No phone login: WeChat sign-in leaves a member without a phone, so the bind-phone screen
		// opens.
		Robo.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginwechat).performClick();
		assertEquals(BindPhoneActivity.class.getName(), Robo.nextStarted(login, 5000).getComponent().getClassName());

		TakeMoneyActivity w = Robolectric.buildActivity(TakeMoneyActivity.class, new Intent()).setup().get();
		Robo.waitFor(5000, () -> !text(w, R.id.desc).isEmpty());
		w.findViewById(R.id.btn_take_money).performClick();
		// Here the negative button goes to bind-phone, while the positive one closes the wallet
		// without starting anything.
		alert().findViewById(R.id.negativeButton).performClick();
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		w.findViewById(R.id.btn_take_money).performClick();
		alert().findViewById(R.id.positiveButton).performClick();
		assertTrue(w.isFinishing());
		assertEquals(null, shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void walletRefusedClosesTheWheelAndSaysWhy() throws Exception {
		// Without a login the wallet request is refused; the toast must appear and the progress
		// dialog must be dismissed.
		Robo.server();
		Robolectric.buildActivity(TakeMoneyActivity.class, new Intent()).setup();
		Robo.waitFor(5000, () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
