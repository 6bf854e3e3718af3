/*
 * Exercises SearchBrankActivity against the Robo backend. open() waits for the hot-keyword grid
 * and the result list. search() types into etSearchBarSearch, taps textView1, and waits for n
 * matching rows or, with -1, for the take_show message. results() unwraps the list's
 * HeaderViewListAdapter, so its counts leave out header and footer views. Tests cover hot
 * keywords, the favourite heart and detail page, empty and unmatched keywords, load-more paging, a
 * single request for Enter, and recovery after a failed load-more.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.adapter.TakePhotoAdapters;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SearchBrankActivityTest {

	/** Opens the search as the home screen's search button does, once the hot keywords and the first list are in. */
	static SearchBrankActivity open() throws Exception {
		// Robo.server() is called first, as after Robo.offline() elsewhere, so the screen's
		// requests reach the backend.
		Robo.server();
		SearchBrankActivity a = Robolectric.buildActivity(SearchBrankActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchBrankActivity.class)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.search_type);
		// Both the grid and the list adapters must be set before tests read them.
		Robo.waitFor(5000, () -> grid.getAdapter() != null && list(a).getAdapter() != null);
		return a;
	}

	static ListView list(SearchBrankActivity a) {
		return (ListView) a.findViewById(R.id.takephoto_listview);
	}

	static TakePhotoAdapters results(SearchBrankActivity a) {
		return (TakePhotoAdapters) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** Types a keyword and taps 搜索; waits for a list of n rows (-1: the not-found message). */
	static void search(SearchBrankActivity a, String keyword, int n) throws Exception {
		((EditText) a.findViewById(R.id.etSearchBarSearch)).setText(keyword);
		a.findViewById(R.id.textView1).performClick();
		// For n of 0 or more, the first row must also contain the keyword. A stale list of the
		// same size from an earlier search is therefore not accepted.
		Robo.waitFor(5000, () -> n < 0 ? a.findViewById(R.id.take_show).getVisibility() == View.VISIBLE
				: results(a).getCount() == n && results(a).TakePhotoInfoVOs.get(0).active_name.contains(keyword));
	}

	static JSONObject favourites(android.content.Context c) throws Exception {
		String id = com.cytalin.pailifan.utils.SharedPreferencesUtils.getStringValue(c, "id_member");
		// Reads the favourites on the backend for the member stored in preferences.
		return Robo.post("getActiveFavoriteList", new JSONObject().put("id_member", id));
	}

	@Test
	public void hotKeywordAndTypedKeywordSearch() throws Exception {
		SearchBrankActivity a = open();
		GridView grid = (GridView) a.findViewById(R.id.search_type);
		assertEquals(6, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("牛奶", ((TextView) first.findViewById(R.id.name1)).getText().toString());
		grid.performItemClick(first, 0, 0);
		// Tapping the first hot keyword runs its search and copies the keyword into the field.
		Robo.waitFor(5000, () -> results(a).getCount() == 3);
		assertEquals("伊利纯牛奶250ml×12盒", results(a).TakePhotoInfoVOs.get(0).active_name);
		assertEquals(View.VISIBLE, list(a).getVisibility());
		assertEquals("牛奶", ((EditText) a.findViewById(R.id.etSearchBarSearch)).getText().toString());
		search(a, "洗发水", 1);
	}

	@Test
	public void resultOpensDetailAndHeartTogglesFavourite() throws Exception {
		Robo.login("13800008011", "pw8011");
		SearchBrankActivity a = open();
		search(a, "牛奶", 3);
		ListView l = list(a);
		View row = l.getAdapter().getView(1, null, l);
		row.findViewById(R.id.image_state).performClick();
		Robo.waitFor(5000, () -> favourites(a).getJSONArray("list").length() == 1);
		assertEquals("1", favourites(a).getJSONArray("list").getJSONObject(0).getString("id_active"));
		// A fresh view of row 1 is built for the second heart tap, so it acts on the updated
		// favourite state.
		l.getAdapter().getView(1, null, l).findViewById(R.id.image_state).performClick();
		Robo.waitFor(5000, () -> favourites(a).getJSONArray("list").length() == 0);
		l.performItemClick(row, 1, 1);
		Intent detail = Robo.nextStarted(a, 1000);
		assertEquals(CollectCouponWebActivity.class.getName(), detail.getComponent().getClassName());
		// The detail url is built from the server base url and the row's id_active, 1.
		assertEquals(Robo.server().baseUrl() + "page/active?v=1&id_active=1", detail.getStringExtra("url"));
		assertEquals("1", detail.getStringExtra("id_active"));
		assertEquals("1", detail.getStringExtra("flag"));
	}

	@Test
	public void emptyKeywordIsRefusedAndNoMatchSaysSo() throws Exception {
		SearchBrankActivity a = open();
		a.findViewById(R.id.textView1).performClick();
		assertEquals("请输入要搜索的商品名称", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list(a).getVisibility());
		search(a, "榴莲", -1);
		assertEquals("暂未找到您想要的商品", ((TextView) a.findViewById(R.id.take_show)).getText().toString());
		assertEquals(View.GONE, list(a).getVisibility());
	}

	@Test
	public void loadMoreThenNewSearchStartsAtPageOne() throws Exception {
		SearchBrankActivity a = open();
		// The opening list shows 10 rows, and the footer adds the remaining 2.
		assertEquals(10, results(a).getCount());
		a.findViewById(R.id.xlistview_footer_content).performClick();
		Robo.waitFor(5000, () -> results(a).getCount() == 12);
		// A new search after paging must start at page 1: 3 rows, not appended to the 12.
		search(a, "牛奶", 3);
	}

	@Test
	public void enterSearchesOnceAndTheSearchButtonReadsTheField() throws Exception {
		SearchBrankActivity a = open();
		AtomicInteger sent = new AtomicInteger();
		RequestQueue.RequestFinishedListener<Object> count = new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> r) {
				// Counts finished requests on the app's shared Volley queue whose URL ends in
				// "actives".
				if (r.getUrl().endsWith("actives")) sent.incrementAndGet();
			}
		};
		SuperMarketApplication.getInstance().getRequestQueue().addRequestFinishedListener(count);
		EditText field = (EditText) a.findViewById(R.id.etSearchBarSearch);
		field.setText("牛奶");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter is sent as both a down and an up event, and only one search request may follow.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Robo.waitFor(5000, () -> results(a).getCount() == 3 && sent.get() > 0);
		Thread.sleep(500);
		// The sleep and the extra wait give a possible second request time to finish before the
		// count is read.
		Robo.waitFor(1000, () -> true);
		// The listener is removed before asserting, so it does not stay on the shared queue.
		SuperMarketApplication.getInstance().getRequestQueue().removeRequestFinishedListener(count);
		assertEquals(1, sent.get());

		field.setText("洗发水");
		a.findViewById(R.id.gosearch).performClick();
		// gosearch must use the field's current text, here the second keyword.
		Robo.waitFor(5000, () -> results(a).getCount() == 1 && results(a).TakePhotoInfoVOs.get(0).active_name.contains("洗发水"));
	}

	@Test
	public void aFailedLoadMoreStopsTheFooterAndTheNextOneLoadsThatPage() throws Exception {
		SearchBrankActivity a = open();
		Robo.offline();
		try {
			a.findViewById(R.id.xlistview_footer_content).performClick();
			Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Robo.server();
		}
		// After the failure the footer hint shows again, ready for another load.
		assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		a.findViewById(R.id.xlistview_footer_content).performClick();
		// The retry reaching 12 rows shows that the failed page is asked for again.
		Robo.waitFor(5000, () -> results(a).getCount() == 12);
	}
}
