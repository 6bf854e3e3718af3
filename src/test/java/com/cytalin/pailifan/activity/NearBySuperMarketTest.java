/*
 * Tests NearBySuperMarket by reading its fields directly (maket_non_cooperativeList,
 * non_cooperativeAdapter, cpd, page, dataHandler), which is why the test sits in the activity
 * package. login() runs the location lookup and waits for stored points, so the screen has a
 * position before open() builds it. names() reads the adapter's list, and followButton() inflates
 * a fresh row for a name and returns its follow TextView. answer() waits for the next dialog,
 * returns its message and presses a button, and followed() asks the backend directly. Follow state
 * lives on the backend, so each test uses its own member.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.adapter.NearByAdapter;
import com.cytalin.pailifan.bean.MarketActivityVO;
import com.cytalin.pailifan.position.GaodeLocation;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Supermarkets near the member, partners first, the others under their own header; follow, switch, unfollow, search. */
@RunWith(RobolectricTestRunner.class)
public class NearBySuperMarketTest {

	/** Logs in and lets the app take the location as it does at start; returns the member id. */
	private static String login(String phone) throws Exception {
		Robo.login(phone, "secret50");
		// Runs the same location request the app makes at start. The wait until SpUtil holds
		// "points" ensures a position is stored before the screen asks for nearby markets.
		GaodeLocation.getGaodeLocation().goLocation(RuntimeEnvironment.getApplication());
		Robo.waitFor(5000, () -> new SpUtil(RuntimeEnvironment.getApplication()).getString("points"));
		// The member id is read back from the stored preferences, for tests that post to the
		// backend on the member's behalf.
		return SharedPreferencesUtils.getStringValue(RuntimeEnvironment.getApplication(), "id_member");
	}

	/** Opens the screen once both lists are in. */
	private static NearBySuperMarket open() throws Exception {
		NearBySuperMarket a = Robolectric.buildActivity(NearBySuperMarket.class).setup().get();
		// Polls for up to 5000 ms until maket_non_cooperativeList is set by the reply handler.
		Robo.waitFor(5000, () -> a.maket_non_cooperativeList != null);
		return a;
	}

	private static List<String> names(NearBySuperMarket a) {
		List<String> r = new ArrayList<String>();
		// non_cooperativeAdapter.list holds the partner rows first and the others after them. Its
		// index order is therefore the row order the list view shows.
		for (MarketActivityVO m : a.non_cooperativeAdapter.list) r.add(m.getName());
		return r;
	}

	private static TextView followButton(NearBySuperMarket a, String name) {
		ListView list = a.market_non_cooperative.getListView();
		int i = names(a).indexOf(name);
		// Each call inflates a fresh row for the name's current index. Text read from it therefore
		// reflects the adapter's data at that moment, not an older view.
		return (TextView) a.non_cooperativeAdapter.getView(i, null, list).findViewById(R.id.nearby_imageView1);
	}

	/** The message of the next dialog shown after the one given, after clicking its button. */
	private static String answer(Dialog before, int button) throws Exception {
		Dialog d = Robo.waitFor(5000, () -> {
			Dialog x = ShadowDialog.getLatestDialog();
			// Only a showing dialog other than the one passed in is accepted. Passing a.cpd skips
			// the screen's own progress dialog; passing the latest dialog waits for the one after
			// it.
			return x != before && x.isShowing() ? x : null;
		});
		String message = ((TextView) d.findViewById(R.id.message)).getText().toString();
		d.findViewById(button).performClick();
		return message;
	}

	/** What the backend says the member follows. */
	private static String followed(String mid) throws Exception {
		JSONObject r = Robo.post("checkAttention", new JSONObject().put("id_member", mid));
		// Error "2" means the member follows a market, and description names it. Any other code
		// yields null, which the tests read as following nothing.
		return r.getString("error").equals("2") ? r.getString("description") : null;
	}

	@Test
	public void listsPartnersNearestFirstThenTheOthersUnderTheirHeaderAndReloadsWhenPulledDown() throws Exception {
		String mid = login("13800009051");
		NearBySuperMarket a = open();
		List<String> n = names(a);
		// The last two names are the non-partner markets, so others is the index of the first of
		// them; with 6 names, for example, others = 4.
		int others = n.size() - 2;
		assertEquals("快客便利(福州路店)", n.get(0));
		assertEquals("[邻家便利(淮海路店), 华联超市(延安西路店)]", n.subList(others, n.size()).toString());
		ListView list = a.market_non_cooperative.getListView();
		// The show_fei header is hidden on the first partner row and shown only where the
		// non-partner rows begin.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.show_fei).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(others, null, list).findViewById(R.id.show_fei).getVisibility());
		TextView row = (TextView) a.non_cooperativeAdapter.getView(0, null, list).findViewById(R.id.killo);
		// The distance must be whole metres, digits followed by "m", such as "350m".
		assertTrue(row.getText().toString().matches("\\d+m"));
		assertEquals("添加关注", followButton(a, "快客便利(福州路店)").getText().toString());

		// The follow is made on the backend behind the screen's back, so only a reload can bring
		// it into the list.
		Robo.post("attentionMarket", new JSONObject().put("id_member", mid).put("id_market", "3").put("market_type", "2"));
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 600},
				{MotionEvent.ACTION_UP, 600}}) {
			// One downward stroke from y=10 to y=600, all events stamped with the same time t. The
			// release at 600 starts the reload.
			a.market_non_cooperative.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		Robo.waitFor(5000, () -> followButton(a, "快客便利(福州路店)").getText().toString().equals("取消关注"));
		// The reload keeps the same names in the same order; only the follow text changes.
		assertEquals(n, names(a));
	}

	@Test
	public void followsAMarketThenSwitchesToAnotherAfterConfirming() throws Exception {
		String mid = login("13800009052");
		NearBySuperMarket a = open();
		followButton(a, "快客便利(福州路店)").performClick();
		assertEquals("关注成功", answer(a.cpd, R.id.positiveButton));
		// After a successful follow, pressing the dialog's positive button finishes the screen.
		assertTrue(a.isFinishing());
		assertTrue(followed(mid).contains("快客便利(福州路店)"));

		NearBySuperMarket b = open();
		assertEquals("取消关注", followButton(b, "快客便利(福州路店)").getText().toString());
		followButton(b, "联华超市(南京东路店)").performClick();
		// While another market is followed, the first dialog shows the current follow as the
		// backend describes it. Its negative button goes on with the switch.
		assertEquals(followed(mid), answer(b.cpd, R.id.negativeButton));
		// The success dialog comes after the confirm dialog, so the confirm dialog is passed as
		// the one to skip.
		assertEquals("关注成功", answer(ShadowDialog.getLatestDialog(), R.id.positiveButton));
		assertTrue(followed(mid).contains("联华超市(南京东路店)"));
	}

	@Test
	public void unfollowsTheFollowedMarket() throws Exception {
		String mid = login("13800009053");
		// The follow exists before the screen opens, so the row loads already showing the unfollow
		// text.
		Robo.post("attentionMarket", new JSONObject().put("id_member", mid).put("id_market", "2").put("market_type", "1"));
		NearBySuperMarket a = open();
		TextView follow = followButton(a, "家乐福(古北店)");
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		assertEquals("已取消关注", answer(a.cpd, R.id.positiveButton));
		assertTrue(a.isFinishing());
		// After unfollowing, checkAttention no longer answers with error "2", so followed()
		// returns null.
		assertNull(followed(mid));
	}

	@Test
	public void searchesByNameWithTheButtonAndTheEnterKey() throws Exception {
		login("13800009054");
		NearBySuperMarket a = open();
		// Tapping pop_layouts reveals the search bar in pop_layout.
		a.findViewById(R.id.pop_layouts).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.pop_layout).getVisibility());
		type(a, R.id.etSearchBarSearch, "家乐福");
		a.findViewById(R.id.gosearch).performClick();
		Robo.waitFor(5000, () -> names(a).toString().equals("[家乐福(古北店)]"));
		// textview_tips is visible after the one-result search and gone after the two-result
		// search below.
		assertEquals(View.VISIBLE, a.findViewById(R.id.textview_tips).getVisibility());

		type(a, R.id.etSearchBarSearch, "便利");
		// Only the ACTION_DOWN of Enter is sent, and it alone must start the search.
		a.findViewById(R.id.etSearchBarSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Robo.waitFor(5000, () -> names(a).toString().equals("[快客便利(福州路店), 邻家便利(淮海路店)]"));
		assertEquals(View.GONE, a.findViewById(R.id.textview_tips).getVisibility());
	}

	@Test
	public void aSecondPageIsAddedOnceAndASearchFromTheCancelTextStartsAtPageOne() throws Exception {
		login("13800009055");
		NearBySuperMarket a = open();
		List<String> n = names(a);
		// page is forced to 2 before a page-2 reply is fed straight into dataHandler as message 2.
		a.page = 2;
		JSONObject m = new JSONObject().put("id_market", "9").put("id_brand", "9").put("brand_logo", "").put("name", "第二页超市")
				.put("distance", "9km").put("is_attention", "0").put("market_type", "1");
		a.dataHandler.handleMessage(a.dataHandler.obtainMessage(2,
				new JSONObject().put("error", "0").put("pagecount", "2").put("list", new JSONArray().put(m)).toString()));
		n.add("第二页超市");
		// The one extra market must be appended after the existing rows rather than replace them.
		assertEquals(n, names(a));

		// page is left at a stale 3 before the search from textView_canale. Getting the two
		// first-page results shows the search starts again at page 1.
		a.page = 3;
		type(a, R.id.etSearchBarSearch, "便利");
		a.findViewById(R.id.textView_canale).performClick();
		Robo.waitFor(5000, () -> names(a).toString().equals("[快客便利(福州路店), 邻家便利(淮海路店)]"));
	}

	@Test
	public void anEmptyFirstPartnerReplyStillListsTheOthers() throws Exception {
		login("13800009056");
		NearBySuperMarket a = open();
		a.market_cooperativeList = null;
		// Clearing market_cooperativeList and sending message 1 with an empty string mimics an
		// empty partner reply. The non-partner markets must still be listed.
		a.dataHandler.sendMessage(a.dataHandler.obtainMessage(1, ""));
		Robo.waitFor(5000, () -> names(a).toString().equals("[邻家便利(淮海路店), 华联超市(延安西路店)]"));
	}

	@Test
	public void followButtonsRestyleTheTappedRowAndShowTheNewState() throws Exception {
		String mid = login("13800009057");
		Robo.post("attentionMarket", new JSONObject().put("id_member", mid).put("id_market", "2").put("market_type", "1"));
		NearBySuperMarket a = open();
		// An adapter built with a null list reports zero rows.
		assertEquals(0, new NearByAdapter(a, null).getCount());
		TextView other = followButton(a, "快客便利(福州路店)"), followed = followButton(a, "家乐福(古北店)");
		// grey is the followed button's colour before any tap. Tapping another row must leave it
		// unchanged.
		int grey = followed.getCurrentTextColor();
		other.performClick();
		assertEquals(grey, followed.getCurrentTextColor());
		// Tapping another market while one is followed shows the current follow as the dialog
		// message. The positive button dismisses it without switching, as the later unfollow still
		// works.
		assertEquals(followed(mid), answer(a.cpd, R.id.positiveButton));

		followed.performClick();
		assertEquals("已取消关注", answer(ShadowDialog.getLatestDialog(), R.id.positiveButton));
		// A freshly built row for the unfollowed market shows the follow text again.
		assertEquals("添加关注", followButton(a, "家乐福(古北店)").getText().toString());

		NearBySuperMarket b = open();
		followButton(b, "快客便利(福州路店)").performClick();
		assertEquals("关注成功", answer(b.cpd, R.id.positiveButton));
		// After following from a fresh screen, the rebuilt row shows the unfollow text.
		assertEquals("取消关注", followButton(b, "快客便利(福州路店)").getText().toString());
	}

	@Test
	public void failedRequestsCloseTheLoadingDialogAndKeepThePage() throws Exception {
		login("13800009058");
		NearBySuperMarket a = open();
		Robo.offline();
		try {
			// showloding sends a request while offline, and its failure must dismiss cpd.
			a.showloding();
			Robo.waitFor(5000, () -> !a.cpd.isShowing());
			a.onMore();
			// A failed onMore must leave page at 1, so the next load asks for the same page.
			Robo.waitFor(5000, () -> a.page == 1);
		} finally {
			// The backend is brought back even if a wait fails, so later tests are not left
			// offline.
			Robo.server();
		}
	}
}
