/*
 * Checks the withdrawal-success page with and without extras, and that its done button finishes
 * every open instance, not only the one tapped.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cytalin.pailifan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The withdrawal-success page: what it was handed, and "完成" closing it with the screens registered for it. */
@RunWith(RobolectricTestRunner.class)
public class TakeBrankSucressActivityTest {

	private static String text(TakeBrankSucressActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheWithdrawalAndDoneClosesTheFlow() throws Exception {
		TakeBrankSucressActivity bare = Robolectric.buildActivity(TakeBrankSucressActivity.class).setup().get();
		// Without extras the bank line is empty and the arrival line falls back to a 1-3 working
		// day estimate.
		assertEquals("", text(bare, R.id.take_brankname));
		assertEquals("预计1-3个工作日到账", text(bare, R.id.money));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TakeBrankSucressActivity.class).putExtra("show", "50.00")
				.putExtra("bank_cardno", "6222020200001234").putExtra("bank_name", "中国工商银行").putExtra("amount_time", "07月03日");
		TakeBrankSucressActivity a = Robolectric.buildActivity(TakeBrankSucressActivity.class, in).setup().get();
		// Only the last four card digits are shown, after two spaces.
		assertEquals("中国工商银行  尾号1234", text(a, R.id.take_brankname));
		assertEquals("¥50.00", text(a, R.id.take_money));
		assertEquals("预计07月03日前到账", text(a, R.id.money));
		a.findViewById(R.id.givebankmoney).performClick();
		assertTrue(a.isFinishing());
		// The bare instance also finishes, so done closes the other registered screens too.
		assertTrue(bare.isFinishing());
	}
}
