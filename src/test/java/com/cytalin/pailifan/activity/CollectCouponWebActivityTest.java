package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CollectCouponWebActivityTest {

	static String url(String id) throws Exception {
		// The activity's page on Robo's server; for id "5" it is baseUrl +
		// "page/active?v=1&id_active=5". The screen loads this URL, and appLinksOfThePage fetches
		// it too.
		return Robo.server().baseUrl() + "page/active?v=1&id_active=" + id;
	}

	/** Opens an activity's detail page with the extras a search result gives it. */
	static CollectCouponWebActivity open(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CollectCouponWebActivity.class)
				.putExtra("url", url(id)).putExtra("id_active", id).putExtra("flag", "1");
		return Robolectric.buildActivity(CollectCouponWebActivity.class, i).setup().get();
	}

	/** Logs in and opens the page of activity id. */
	static CollectCouponWebActivity open(String phone, String id) throws Exception {
		// Each caller passes a different phone, so each test works with its own member.
		Robo.login(phone, "pw");
		return open(id);
	}

	static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void favourite(String id) throws Exception {
		// Favourites the activity on the server for the member id saved in preferences, so a login
		// must come first.
		Robo.post("favoriteActive", new JSONObject().put("type", "1").put("id_active", id).put("id_member",
				SharedPreferencesUtils.getStringValue(RuntimeEnvironment.getApplication(), "id_member")));
	}

	static String text(CollectCouponWebActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static WebView web(CollectCouponWebActivity a) {
		return (WebView) a.findViewById(R.id.coupon_webview);
	}

	/** Waits for the share confirmation the server gets after a share and the dialog with its answer, closes the dialog;
	 * returns the confirmation. */
	static JSONObject shared(int before) throws Exception {
		// Waits until the server holds more shares than before and a dialog is showing; the new
		// record sits at index before, which is what is returned.
		Robo.waitFor(5000, () -> Robo.server().shares().size() > before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("分享成功，感谢您的分享", ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		return Robo.server().shares().get(before);
	}

	@Test
	public void loadsTheUrlAndShowsTheMembersFavourites() throws Exception {
		Robo.login("13800008020", "pw");
		favourite("2");
		CollectCouponWebActivity a = open("1");
		// The screen loads exactly the URL it was given.
		assertEquals(url("1"), shadowOf(web(a)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_choose).getVisibility());
		// Count and money fill in after a server reply, so the test waits; the one favourite,
		// activity 2, gives 已参与1个活动 and 5.00.
		Robo.waitFor(5000, () -> text(a, R.id.activity_count).equals("已参与1个活动"));
		assertEquals("5.00", text(a, R.id.money));
		// Activity 1 is not a favourite, so its button still offers to add it.
		assertEquals("加入收藏清单", text(a, R.id.collect));
		CollectCouponWebActivity b = open("2");
		Robo.waitFor(5000, () -> text(b, R.id.collect).equals("已加入收藏清单"));
		// For an activity that is already a favourite, the button reads 已加入收藏清单 and no longer
		// takes taps.
		assertFalse(b.findViewById(R.id.collect).isClickable());
		b.findViewById(R.id.iv).performClick();
		assertEquals(FavorActivity.class.getName(), started(b));
	}

	@Test
	public void addsToFavourites() throws Exception {
		CollectCouponWebActivity a = open("13800008021", "3");
		a.findViewById(R.id.collect).performClick();
		Robo.waitFor(5000, () -> text(a, R.id.activity_count).equals("已参与1个活动"));
		// 8.00 is the money for activity 3, now the only favourite.
		assertEquals("8.00", text(a, R.id.money));
		assertEquals("已加入收藏清单", text(a, R.id.collect));
		JSONObject fav = SearchBrankActivityTest.favourites(a);
		assertEquals("3", fav.getJSONArray("list").getJSONObject(0).getString("id_active"));
	}

	@Test
	public void sharesTheActivityAndConfirmsWithTheServersParam() throws Exception {
		CollectCouponWebActivity a = open("13800008022", "4");
		// Counts taken before the tap: the share should add one record on the server and reload
		// the page once.
		int before = Robo.server().shares().size(), reloads = shadowOf(web(a)).getReloadInvocations();
		a.findViewById(R.id.share).performClick();
		JSONObject p = shared(before);
		// A share from the share button is confirmed with tag "2" and the activity's id.
		assertEquals("2", p.getString("tag"));
		assertEquals("4", p.getString("id"));
		assertEquals(reloads + 1, shadowOf(web(a)).getReloadInvocations());
	}

	@Test
	public void appLinksOfThePage() throws Exception {
		CollectCouponWebActivity a = open("13800008023", "5");
		WebView w = web(a);
		WebViewClient c = shadowOf(w).getWebViewClient();
		// Reads the raw page from the server to show it really contains the upload link tested
		// next.
		String page = new Scanner(new URL(url("5")).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("smt://uploadTicket=5"));
		assertTrue(c.shouldOverrideUrlLoading(w, "smt://uploadTicket=5"));
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandTakeCameraActivity.class.getName(), cam.getComponent().getClassName());
		assertEquals("5", cam.getStringExtra("param"));
		assertEquals("1", cam.getStringExtra("collect"));
		c.shouldOverrideUrlLoading(w, "smt://my_wallet");
		assertEquals(TakeMoneyActivity.class.getName(), started(a));
		// shareGame with tag "3" opens the invite screen, while tag "4" below shares at once and
		// is confirmed with that tag.
		c.shouldOverrideUrlLoading(w, "smt://shareGame?param={\"tag\":\"3\",\"param\":\"5\"}");
		assertEquals(InviteFriendsActivity.class.getName(), started(a));
		int before = Robo.server().shares().size();
		c.shouldOverrideUrlLoading(w, "smt://shareGame?param={\"tag\":\"4\",\"param\":\"6\"}");
		assertEquals("4", shared(before).getString("tag"));
		// An http link on the server is loaded in the same WebView instead of opening a screen.
		c.shouldOverrideUrlLoading(w, Robo.server().baseUrl() + "page/guide");
		assertEquals(Robo.server().baseUrl() + "page/guide", shadowOf(w).getLastLoadedUrl());
		c.shouldOverrideUrlLoading(w, "smt://memberInvite");
		assertTrue(a.isFinishing());
	}

	@Test
	public void reloadsAfterAFailedLoad() throws Exception {
		CollectCouponWebActivity a = open("13800008024", "6");
		WebView w = web(a);
		// Reports a refused connection through the screen's own WebViewClient, which must then
		// show the reload button and the network error image.
		shadowOf(w).getWebViewClient().onReceivedError(w, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url("6"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.reload).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.networkerrorimageview).getVisibility());
		int reloads = shadowOf(w).getReloadInvocations();
		a.findViewById(R.id.reload).performClick();
		assertEquals(reloads + 1, shadowOf(w).getReloadInvocations());
		// A finished load after the reload hides the reload button again.
		shadowOf(w).getWebViewClient().onPageFinished(w, url("6"));
		assertEquals(View.GONE, a.findViewById(R.id.reload).getVisibility());
	}

	@Test
	public void loggedOutTapsAskForLogin() throws Exception {
		CollectCouponWebActivity a = open("1");
		// Without a logged-in member, the collect tap opens the login screen.
		a.findViewById(R.id.collect).performClick();
		assertEquals(LoginActivity.class.getName(), started(a));
	}

	/** The request threads alive (Volley's network dispatchers). */
	static int dispatchers() {
		int n = 0;
		// Counts Volley NetworkDispatcher threads among all live threads; each started
		// RequestQueue adds its own dispatchers, so a new queue would raise the count.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof com.android.volley.NetworkDispatcher) n++;
		return n;
	}

	@Test
	public void resumingAgainStartsNoNewRequestThreads() throws Exception {
		Robo.login("13800008025", "pw");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CollectCouponWebActivity.class)
				.putExtra("url", url("2")).putExtra("id_active", "2").putExtra("flag", "1");
		org.robolectric.android.controller.ActivityController<CollectCouponWebActivity> c =
				Robolectric.buildActivity(CollectCouponWebActivity.class, i).setup();
		// Waits for the first reply, so the first queue's dispatchers are already running when
		// they are counted.
		Robo.waitFor(5000, () -> text(c.get(), R.id.activity_count).startsWith("已参与"));
		int threads = dispatchers();
		// Three pause and resume cycles; a queue started on any resume would show in the count.
		for (int k = 0; k < 3; k++) c.pause().resume();
		assertEquals(threads, dispatchers());
	}
}
