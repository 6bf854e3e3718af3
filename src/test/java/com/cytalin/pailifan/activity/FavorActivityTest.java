/*
 * Robolectric tests of the favourites list: listing, removing one, clearing all, the empty state
 * with its link to the receipt camera, the logged-out toast, and two removals tapped close
 * together. open logs in and favourites the activities on the server through
 * CollectCouponWebActivityTest.favourite. It then builds the screen and waits until the list shows
 * one row per id. The tests compare the rows and the total on screen with the favourites the
 * server reports.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavorActivityTest {

	/** Logs in, favourites the activities on the server and opens the list as the menu's 我的收藏 row does. */
	static FavorActivity open(String phone, String... ids) throws Exception {
		// A null phone skips the login, which the logged-out test relies on.
		if (phone != null) Robo.login(phone, "pw");
		for (String id : ids) CollectCouponWebActivityTest.favourite(id);
		FavorActivity a = Robolectric.buildActivity(FavorActivity.class,
				new Intent().setClass(RuntimeEnvironment.getApplication(), FavorActivity.class)).setup().get();
		ListView l = (ListView) a.findViewById(R.id.takephoto_listview);
		// With no ids the wait ends at once; otherwise it ends when the adapter's count equals the
		// number of ids favourited.
		Robo.waitFor(5000, () -> ids.length == 0 || l.getAdapter() != null && l.getAdapter().getCount() == ids.length);
		return a;
	}

	static String total(FavorActivity a) {
		return ((TextView) a.findViewById(R.id.re_bate)).getText().toString();
	}

	static int onServer(FavorActivity a) throws Exception {
		// How many favourites the server holds for the member, asked through
		// SearchBrankActivityTest.favourites.
		return SearchBrankActivityTest.favourites(a).getJSONArray("list").length();
	}

	@Test
	public void listsTheMembersFavourites() throws Exception {
		FavorActivity a = open("13800008030", "1", "5");
		ListView l = (ListView) a.findViewById(R.id.takephoto_listview);
		// Row 0 is built straight from the adapter with getView, so the check does not wait for
		// the list's layout.
		assertEquals("伊利纯牛奶250ml×12盒", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.active_name)).getText());
		// 5.00 is the total for activities 1 and 5; removesOne leaves 2.00 with 5 alone, so
		// activity 1 counts 3.00.
		assertEquals("5.00", total(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.favor_tip).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.clear).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shows).getVisibility());
	}

	@Test
	public void removesOne() throws Exception {
		FavorActivity a = open("13800008031", "1", "5");
		ListView l = (ListView) a.findViewById(R.id.takephoto_listview);
		// Tapping image_state on a row removes that favourite; the list and the server then hold
		// only activity 5.
		l.getAdapter().getView(0, null, l).findViewById(R.id.image_state).performClick();
		Robo.waitFor(5000, () -> l.getAdapter().getCount() == 1);
		assertEquals("2.00", total(a));
		assertEquals(1, onServer(a));
		assertEquals("5", SearchBrankActivityTest.favourites(a).getJSONArray("list").getJSONObject(0).getString("id_active"));
	}

	@Test
	public void clearsAll() throws Exception {
		FavorActivity a = open("13800008032", "2", "3", "4");
		// clear removes all three, and the empty view shows once the server replies.
		a.findViewById(R.id.clear).performClick();
		Robo.waitFor(5000, () -> a.findViewById(R.id.shows).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) a.findViewById(R.id.takephoto_listview)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.clear).getVisibility());
		assertEquals(0, onServer(a));
	}

	@Test
	public void emptyListThenPhotographAReceipt() throws Exception {
		FavorActivity a = open("13800008033");
		Robo.waitFor(5000, () -> a.findViewById(R.id.shows).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.clear).getVisibility());
		a.findViewById(R.id.take_ticket).performClick();
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandTakeCameraActivity.class.getName(), cam.getComponent().getClassName());
		// From this page the camera opens with takephoto "2".
		assertEquals("2", cam.getStringExtra("takephoto"));
	}

	@Test
	public void loggedOutIsToldToLogIn() throws Exception {
		Robo.server();
		// With no ids, open returns without waiting for rows, and the toast is awaited instead.
		open(null);
		Robo.waitFor(5000, () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void removesTwoTappedBeforeTheFirstReply() throws Exception {
		FavorActivity a = open("13800008034", "1", "5", "9");
		ListView l = (ListView) a.findViewById(R.id.takephoto_listview);
		// Both row views are built before either tap, so the second tap is on activity 5's row as
		// the list first held it.
		View first = l.getAdapter().getView(0, null, l), second = l.getAdapter().getView(1, null, l);
		first.findViewById(R.id.image_state).performClick();
		// The sleeps space out the taps while the first removal may still be waiting for its
		// reply; in the end only activity 9 may remain, at 6.00.
		Thread.sleep(1000);
		second.findViewById(R.id.image_state).performClick();
		Thread.sleep(1000);
		Robo.waitFor(5000, () -> l.getAdapter().getCount() == 1 && onServer(a) == 1);
		assertEquals("雀巢咖啡1+2原味30条", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.active_name)).getText());
		assertEquals("6.00", total(a));
		assertEquals("9", SearchBrankActivityTest.favourites(a).getJSONArray("list").getJSONObject(0).getString("id_active"));
	}
}
