/*
 * Robolectric tests for the payment-details list. rebate and a direct doCashOut post seed income
 * and a withdrawal on the backend. The test checks row text, sign and colour through cell, then
 * adds another rebate and expects it only after a pull-down reload. A member with no entries gets
 * the empty notice.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member's payment details (paymentDetails): one list, reloaded by pulling it down. */
@RunWith(RobolectricTestRunner.class)
public class TakeBrankActivityTest {

	/** A rebate of 3.00 for the member on the backend: upload a receipt for activity 1, then claim it. */
	private static void rebate(String mid) throws Exception {
		Robo.upload(mid, "1");
		JSONObject m = new JSONObject().put("id_member", mid);
		// Takes the first task of the first day from myTask and claims it with doRebate; m gains
		// id_task in place before that post.
		String task = Robo.post("myTask", m).getJSONArray("list").getJSONObject(0).getJSONArray("task").getJSONObject(0).getString("id_task");
		Robo.post("doRebate", m.put("id_task", task));
	}

	private static TextView cell(TakeBrankActivity a, int row, int id) {
		// Builds a fresh row from the adapter with no recycled view and no parent, so checks do
		// not depend on the list having been laid out.
		return (TextView) a.adapter.getView(row, null, null).findViewById(id);
	}

	@Test
	public void listsIncomeAndWithdrawalsAndReloadsWhenPulledDown() throws Exception {
		Robo.login("13800009041", "secret41");
		String mid = SharedPreferencesUtils.getStringValue(RuntimeEnvironment.getApplication(), "id_member");
		rebate(mid);
		rebate(mid);
		JSONObject card = Robo.post("newBindBankCard", new JSONObject().put("id_member", mid).put("bank_cardno", "6222020200001234")
				.put("realname", "张三").put("id_bank", "1").put("bank_branch", "外滩支行"));
		Robo.post("doCashOut", new JSONObject().put("id_member", mid).put("type", "1").put("cash_amount", "5")
				.put("id_account", card.getString("id_account")));
		TakeBrankActivity a = Robolectric.buildActivity(TakeBrankActivity.class).setup().get();
		// Two rebates plus one cash-out give three entries.
		Robo.waitFor(5000, () -> a.adapter != null && a.adapter.getCount() == 3);
		// Newest first: the cash-out is row 0 and the older rebate is row 2.
		assertEquals("提现-中国工商银行(尾号1234)", cell(a, 0, R.id.takeitem).getText().toString());
		assertEquals("-5.00", cell(a, 0, R.id.take_amount).getText().toString());
		// Withdrawals use a grey amount and rebates a green one.
		assertEquals(Color.parseColor("#464646"), cell(a, 0, R.id.take_amount).getCurrentTextColor());
		assertEquals("返利-伊利纯牛奶250ml×12盒", cell(a, 2, R.id.takeitem).getText().toString());
		assertEquals("+3.00", cell(a, 2, R.id.take_amount).getText().toString());
		assertEquals(Color.parseColor("#8ac45f"), cell(a, 2, R.id.take_amount).getCurrentTextColor());
		// Times are shown as year-month-day hours:minutes.
		assertTrue(cell(a, 2, R.id.take_day).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, a.findViewById(R.id.title_text).getVisibility());

		// This rebate comes after the list loaded, so it appears only after a reload.
		rebate(mid);
		XListView list = (XListView) a.findViewById(R.id.take_branktlist);
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, then MOVE and UP at y 600 make a 590 px downward drag, which triggers the
		// pull-to-refresh header.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		// Four entries now, with the newest rebate at the top.
		Robo.waitFor(5000, () -> a.adapter.getCount() == 4);
		assertEquals("+3.00", cell(a, 0, R.id.take_amount).getText().toString());
	}

	@Test
	public void showsTheEmptyNoticeWhenThereIsNothing() throws Exception {
		Robo.login("13800009042", "secret42");
		TakeBrankActivity a = Robolectric.buildActivity(TakeBrankActivity.class).setup().get();
		TextView empty = (TextView) a.findViewById(R.id.title_text);
		Robo.waitFor(5000, () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无收支明细", empty.getText().toString());
	}
}
