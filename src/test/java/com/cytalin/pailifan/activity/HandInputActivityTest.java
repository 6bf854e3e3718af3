/*
 * Tests the manual code-entry page. open builds it with an explicit component, as the scanner's
 * link would, and type enters a code and taps the go button. A numeric code the backend knows
 * opens that activity's web page, which the first test then collects and shares. Empty or
 * non-digit input only raises a toast and starts nothing.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandInputActivityTest {

	/** Opens the page as the scanner's 手动输入 does. */
	static HandInputActivity open() throws Exception {
		Robo.server();
		return Robolectric.buildActivity(HandInputActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HandInputActivity.class)).setup().get();
	}

	static void type(HandInputActivity a, String code) {
		((EditText) a.findViewById(R.id.et_code)).setText(code);
		a.findViewById(R.id.input_go).performClick();
	}

	@Test
	public void codeOfOneActivityOpensItsPage() throws Exception {
		Robo.login("13800008060", "pw8060");
		HandInputActivity a = open();
		// This is the same code the scanner test draws into its frame, and here it leads to the
		// activity with id 1.
		type(a, "6907992100012");
		Intent page = Robo.nextStarted(a, 5000);
		assertEquals(CollectCouponWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CollectCouponWebActivityTest.url("1"), page.getStringExtra("url"));
		assertEquals("活动详情", page.getStringExtra("name"));
		assertEquals("1", page.getStringExtra("flag"));
		assertTrue(a.isFinishing());
		CollectCouponWebActivity w = Robolectric.buildActivity(CollectCouponWebActivity.class, page).setup().get();
		w.findViewById(R.id.collect).performClick();
		Robo.waitFor(5000, () -> CollectCouponWebActivityTest.text(w, R.id.collect).equals("已加入收藏清单"));
		// The collect tap must store activity 1 in the member's favourites on the backend, and it
		// is the only entry this member has.
		assertEquals("1", SearchBrankActivityTest.favourites(w).getJSONArray("list").getJSONObject(0).getString("id_active"));
		// The share count is read before the tap so that shared(before) can pick out the share
		// this tap records.
		int before = Robo.server().shares().size();
		w.findViewById(R.id.share).performClick();
		assertEquals("1", CollectCouponWebActivityTest.shared(before).getString("id"));
	}

	@Test
	public void emptyOrNonDigitCodeIsRefused() throws Exception {
		HandInputActivity a = open();
		// The three inputs are empty, contain a space, and contain a letter. Each must get the
		// same toast.
		for (String code : new String[] {"", "6907 992", "69079a"}) {
			type(a, code);
			assertEquals("输入不能为空,且必须为数字", ShadowToast.getTextOfLatestToast());
		}
		// Exactly three toasts means no other message appeared between the taps.
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
