/*
 * Opens QueryResultActivtiy either through HandInputActivity's code entry with lookUp(), or
 * directly with a "data" JSON extra. It checks the product header, the no-product state, activity
 * rows opening CollectCouponWebActivity, and a reused row view.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryResultActivtiyTest {

	/** Types the code on the input page and opens the result page it starts. */
	static QueryResultActivtiy lookUp(String code) throws Exception {
		HandInputActivity h = HandInputActivityTest.open();
		HandInputActivityTest.type(h, code);
		// Waits up to 5000 ms for the input page to start an activity, which must be the result
		// page.
		Intent i = Robo.nextStarted(h, 5000);
		assertEquals(QueryResultActivtiy.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(QueryResultActivtiy.class, i).setup().get();
	}

	@Test
	public void productListsItsActivitiesAndARowOpensItsPage() throws Exception {
		QueryResultActivtiy q = lookUp("6928804011173");
		assertEquals("可口可乐330ml×6", ((TextView) q.findViewById(R.id.product_name)).getText().toString());
		assertEquals(View.VISIBLE, q.findViewById(R.id.hasproduct).getVisibility());
		ListView l = (ListView) q.findViewById(R.id.lv_activity);
		assertEquals(2, l.getAdapter().getCount());
		// Clicking position 1 must open the second activity's page, with its id 9 in both the url
		// and id_active, and flag "1".
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		Intent page = org.robolectric.Shadows.shadowOf(q).getNextStartedActivity();
		assertEquals(CollectCouponWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CollectCouponWebActivityTest.url("9"), page.getStringExtra("url"));
		assertEquals("9", page.getStringExtra("id_active"));
		assertEquals("1", page.getStringExtra("flag"));
	}

	@Test
	public void codeWithNoMatchShowsNoProduct() throws Exception {
		// A code that matches nothing must show the no-product views and hide the product ones.
		QueryResultActivtiy q = lookUp("1234567890123");
		assertEquals(View.VISIBLE, q.findViewById(R.id.noname).getVisibility());
		assertEquals(View.VISIBLE, q.findViewById(R.id.noproduct).getVisibility());
		assertEquals(View.GONE, q.findViewById(R.id.hasproduct).getVisibility());
		assertEquals(View.GONE, q.findViewById(R.id.name).getVisibility());
	}

	@Test
	public void aReusedRowOfAnActivityWithoutRebateHidesTheRebate() throws Exception {
		// The "data" extra bypasses the code lookup. Item B has no rebate_amount.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QueryResultActivtiy.class).putExtra("data",
				"{\"product_name\":\"牛奶\",\"list\":[{\"name\":\"A\",\"rebate_amount\":\"3.00\"},{\"name\":\"B\"}]}");
		QueryResultActivtiy q = Robolectric.buildActivity(QueryResultActivtiy.class, i).setup().get();
		ListView l = (ListView) q.findViewById(R.id.lv_activity);
		// Row 0, which has a rebate, is passed as convertView for row 1. The row for B must hide
		// the rebate views and empty the amount instead of keeping A's 3.00.
		View row = l.getAdapter().getView(1, l.getAdapter().getView(0, null, l), l);
		assertEquals(View.GONE, row.findViewById(R.id.tv_rebate).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_money).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.rebate_amount)).getText().toString());
	}
}
