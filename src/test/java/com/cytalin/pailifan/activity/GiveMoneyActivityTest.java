/*
 * Robolectric tests of the bank-card binding form. fill builds the form and types its four text
 * fields, and pickBank drives the bank-list screen and hands its result back to the form. Each
 * test then taps the submit button and checks the toast, the card the backend has stored, and the
 * screen started next. Each test logs in with its own phone number, so the cards stored for
 * different tests do not mix.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.alert;
import static com.cytalin.pailifan.activity.TakeMoneyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GiveMoneyActivityTest {

	/**
	 * Builds a new GiveMoneyActivity through the full lifecycle and sets the holder name, card
	 * number, branch and phone fields. The bank itself can only be chosen through pickBank.
	 * Passing empty strings leaves fields blank for the validation tests.
	 */
	static GiveMoneyActivity fill(String name, String no, String branch, String phone) {
		GiveMoneyActivity g = Robolectric.buildActivity(GiveMoneyActivity.class, new Intent()).setup().get();
		((EditText) g.findViewById(R.id.give_bank_username)).setText(name);
		((EditText) g.findViewById(R.id.login_name)).setText(no);
		((EditText) g.findViewById(R.id.bank)).setText(branch);
		((EditText) g.findViewById(R.id.phone)).setText(phone);
		return g;
	}

	/** Opens the bank list from the form, taps the row at position, hands the result back; returns the id_bank it was opened with. */
	static String pickBank(GiveMoneyActivity g, int position) throws Exception {
		g.findViewById(R.id.select_bankname).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so it is read exactly
		// once per click.
		Intent pick = shadowOf(g).getNextStartedActivity();
		// The form passes the id of the bank chosen earlier, or no extra at all before the first
		// pick, as the first test asserts.
		String sent = pick.getStringExtra("id_bank");
		SelectBrankActivity sb = Robolectric.buildActivity(SelectBrankActivity.class, pick).setup().get();
		ListView banks = sb.findViewById(R.id.brank_gird);
		// The list fills asynchronously. Waiting up to 5000 ms for exactly four rows guarantees
		// that positions 0 to 3 exist before the click.
		Robo.waitFor(5000, () -> banks.getChildCount() == 4);
		shadowOf(banks).performItemClick(position);
		// Only a finished list screen has a result code and intent to hand back.
		assertTrue(sb.isFinishing());
		// receiveResult delivers the list's result to the form as onActivityResult would, and that
		// is what fills the bank name field.
		shadowOf(g).receiveResult(pick, shadowOf(sb).getResultCode(), shadowOf(sb).getResultIntent());
		return sent;
	}

	@Test
	public void bindsCardWithBankFromListAndOpensWithdraw() throws Exception {
		Robo.login("13800007030", "pw7030");
		GiveMoneyActivity g = fill("王五", "6225880012345678", "陆家嘴支行", "13800007030");
		// The card field groups digits in fours as they are typed: the 16 digits become four
		// groups of four joined by spaces.
		assertEquals("6225 8800 1234 5678", text(g, R.id.login_name));
		// Trace: the first open carries no id_bank. After row 3 is tapped, the form shows that
		// bank's name, and the second open passes "4", the id of the row picked before.
		assertEquals(null, pickBank(g, 3));
		assertEquals("招商银行", text(g, R.id.branke_mingcheng));
		assertEquals("4", pickBank(g, 3));

		g.findViewById(R.id.givebankmoney).performClick();
		Intent t = Robo.nextStarted(g, 5000);
		assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(g.isFinishing());
		// Reads the card back from the backend. Entry 0 is taken because this member has bound
		// only this card, and the number comes back masked except for its last four digits.
		JSONObject c = Robo.post("getMyBank", new JSONObject().put("id_member", Robo.member())).getJSONArray("list").getJSONObject(0);
		assertEquals("招商银行 陆家嘴支行 **** **** **** 5678 王五", c.getString("bank_name") + " " + c.getString("bank_branch") + " "
				+ c.getString("bank_cardno") + " " + c.getString("realname"));
		assertEquals(TakeBrankMoneyActivity.class.getName(), t.getComponent().getClassName());
		// The withdraw screen gets the new account's id and type "1", joined with a slash so one
		// assertion checks both.
		assertEquals(c.getString("id_account") + "/1", t.getStringExtra("id_account") + "/" + t.getStringExtra("type"));
	}

	@Test
	public void helpDialogsExplainHolderAndPhone() throws Exception {
		// A blank form is enough here, because the help icons need no input.
		GiveMoneyActivity g = fill("", "", "", "");
		ArrayList<View> help = new ArrayList<>();
		// The help icons are found by content description. The loop expects the holder help to
		// come first and the phone help second in the search order.
		g.getWindow().getDecorView().findViewsWithText(help, "说明", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (int i = 0; i < 2; i++) {
			help.get(i).performClick();
			Dialog d = alert();
			assertEquals(i == 0 ? "持卡人说明" : "手机号说明", ((TextView) d.findViewById(R.id.title)).getText().toString());
			// The dialog's positive button must dismiss it.
			d.findViewById(R.id.positiveButton).performClick();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void refusesMissingFieldsAndBadCardNumber() throws Exception {
		Robo.login("13800007031", "pw7031");
		GiveMoneyActivity g = fill("赵六", "", "", "");
		// Checks run in a fixed order: card number, bank, branch, name, then phone. Each tap shows
		// only the toast of the first check that fails.
		g.findViewById(R.id.givebankmoney).performClick();
		assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.login_name)).setText("1234");
		g.findViewById(R.id.givebankmoney).performClick();
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
		pickBank(g, 0);
		g.findViewById(R.id.givebankmoney).performClick();
		assertEquals("支行信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.bank)).setText("静安支行");
		((EditText) g.findViewById(R.id.give_bank_username)).setText(" ");
		g.findViewById(R.id.givebankmoney).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.give_bank_username)).setText("赵六");
		g.findViewById(R.id.givebankmoney).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.phone)).setText("13800007031");
		g.findViewById(R.id.givebankmoney).performClick();
		// The refusal of the four-digit number arrives asynchronously, so the test waits for the
		// toast instead of reading it straight after the click.
		Robo.waitFor(5000, () -> "请输入正确的银行卡号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(g.isFinishing());
		// A refused card leaves the form open and starts no other screen.
		assertEquals(null, shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkSubmitClosesTheWheelAndSaysSo() throws Exception {
		Robo.login("13800007032", "pw7032");
		GiveMoneyActivity g = fill("孙七", "6225880012340000", "静安支行", "13800007032");
		pickBank(g, 0);
		ConnectivityManager cm = (ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device report no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		g.findViewById(R.id.givebankmoney).performClick();
		Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog opened by the submit must be closed again along with the error toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bankListLeftWhileLoadingLoadsOnReturn() throws Exception {
		// The latch holds back the next getBankList reply until it is counted down, or for at most
		// 10000 ms.
		CountDownLatch reply = Robo.server().holdOnce("getBankList", 10000);
		ActivityController<SelectBrankActivity> c = Robolectric.buildActivity(SelectBrankActivity.class, new Intent()).setup();
		// Pausing and stopping first makes the held reply arrive while the list screen is in the
		// background.
		c.pause().stop();
		reply.countDown(); // the reply comes while the screen is away
		c.restart().start().resume();
		ListView banks = c.get().findViewById(R.id.brank_gird);
		// After the screen returns, the list must still reach four rows and no loading dialog may
		// be left showing.
		Robo.waitFor(5000, () -> banks.getChildCount() == 4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
