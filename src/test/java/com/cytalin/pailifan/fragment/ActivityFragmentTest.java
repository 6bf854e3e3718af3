/*
 * Checks MainActivity's home list under Robolectric against the test backend. It covers the header
 * rows for ads, the menu grid and the sign-in list, paging through the footer and by pulling down,
 * the reload after returning from a detail page, favourites set with the heart, the start-up
 * notice dialog, the top buttons with and without login, and a failed load more. openHome builds
 * the activity and waits until the wrapped adapter holds the expected number of rows; the other
 * helpers read that same list. Positions passed to header count the header views first, so
 * header(3) and header(4) are the first two activity rows.
 */
package com.cytalin.pailifan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.activity.BrandTakeCameraActivity;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.LoadingActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.MipcaActivityCapture;
import com.cytalin.pailifan.activity.SearchBrankActivity;
import com.cytalin.pailifan.activity.TakeMoneyActivity;
import com.cytalin.pailifan.bean.ActivityDataBean;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.server.BackendServer;
import com.cytalin.pailifan.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The home page. MainActivity is resumed without a window (see Robo.home). */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {
	private ActivityController<MainActivity> home;
	private MainActivity main;
	private XListView list;

	private void openHome(final int rows) throws Exception {
		Robo.server();
		// visible() is left out, which setup() would have called.
		home = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
		main = home.get();
		list = (XListView) main.findViewById(R.id.takephoto_listview);
		// The first page holds ten rows; this waits up to eight seconds for them.
		Robo.waitFor(8000, () -> rows(list) == rows);
	}

	private static int rows(ListView l) {
		ListAdapter a = l.getAdapter();
		// Counts data rows only: the header adapter is unwrapped, and a missing adapter or a
		// missing wrapped adapter counts as zero, so header and footer views never add to the
		// count.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() == null ? 0
				: ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a == null ? 0 : a.getCount();
	}

	private View header(int i) {
		// Goes through the header adapter, so the tests use 1 for the ads, 2 for the grid, and 3
		// and 4 for the first two activities.
		return list.getAdapter().getView(i, null, list);
	}

	private String started() {
		Intent i = shadowOf(main).getNextStartedActivity();
		// Returns null when nothing was started, so a missing start fails the equality instead of
		// throwing.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void showsMenuGridAdsAndSignInList() throws Exception {
		openHome(10);
		GridView grid = (GridView) header(2).findViewById(R.id.gridview);
		Robo.waitFor(5000, () -> grid.getAdapter() != null);
		// The grid holds four menus; the fourth, at index 3, is a web page and asks for login
		// while logged out.
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("返利攻略", ((TextView) cell.findViewById(R.id.menu_text)).getText().toString());
		grid.performItemClick(cell, 3, 3); // a web page menu asks for login first
		assertEquals(LoginActivity.class.getName(), started());

		View ads = header(1);
		// The ads container turns visible once ads arrive; three indicator dots mean three ads.
		Robo.waitFor(5000, () -> ads.findViewById(R.id.rl_vp).getVisibility() == View.VISIBLE);
		assertEquals(3, ((ViewGroup) ads.findViewById(R.id.circlecount)).getChildCount());
		ViewPager pager = (ViewPager) ads.findViewById(R.id.ad_vp);
		((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity(); // first ad: go_type 2, an activity's page
		assertEquals(CollectCouponWebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id_active"));

		ListView attend = list.getListview();
		// The sign-in list's parent container is visible, and the list holds one entry.
		assertEquals(View.VISIBLE, ((View) attend.getParent()).getVisibility());
		assertEquals(1, attend.getAdapter().getCount());
		View row = attend.getAdapter().getView(0, null, attend);
		assertEquals("伊利纯牛奶250ml×12盒", ((TextView) row.findViewById(R.id.active_name)).getText().toString());
	}

	/** Load more adds page 2 and ends the paging; pulling the list down reloads page 1. */
	@Test
	public void pagesWithLoadMoreAndPullToRefresh() throws Exception {
		openHome(10);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Page 2 adds two rows, making 12, and then the footer hides because there are no more
		// pages.
		footer.performClick();
		Robo.waitFor(8000, () -> rows(list) == 12);
		assertEquals(View.GONE, footer.getVisibility());
		// The activity has no window, so the list is measured and laid out by hand to give the
		// touch events real bounds.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and 400, up at 400: a 390 px pull from the top. Every event
		// shares the down time t, so they form one gesture.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// The refresh replaces the list with page 1 only, so 12 rows drop to 10 and the footer
		// shows again.
		Robo.waitFor(8000, () -> rows(list) == 10);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	/** Back from an activity's page the list reloads the page it came from; load more then adds page 2. */
	@Test
	public void backFromDetailReloadsItsPageAndStillLoadsMore() throws Exception {
		openHome(10);
		// Position 4 is the second activity, whose id_active is "2".
		list.performItemClick(header(4), 4, 4);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("2", detail.getStringExtra("id_active"));
		boolean[] reloaded = { false };
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		// Pausing and resuming the same activity is the leave-and-return from the detail page.
		home.pause().stop().restart().start().resume();
		Robo.waitFor(8000, () -> reloaded[0]);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Load more after the reload still adds page 2, giving 12 rows.
		Robo.waitFor(8000, () -> rows(list) == 12);
	}

	@Test
	public void heartAsksForLoginWhenLoggedOut() throws Exception {
		openHome(10);
		header(3).findViewById(R.id.image_state).performClick();
		// The heart starts login for a result, so the Intent is in the for-result queue.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void heartsAddAndRemoveFavourites() throws Exception {
		Robo.login("13800003001", "pw3001");
		openHome(10);
		String id = Robo.member();
		// The heart toggles: the first tap adds activity 2 on the server, the second removes it.
		View heart = header(4).findViewById(R.id.image_state); // second row: activity 2
		heart.performClick();
		Robo.waitFor(8000, () -> favourites(id).length() == 1);
		assertEquals("2", favourites(id).getJSONObject(0).getString("id_active"));
		heart.performClick();
		Robo.waitFor(8000, () -> favourites(id).length() == 0);
		ListView attend = list.getListview(); // the sign-in row: activity 1
		// The heart on the sign-in row acts on activity 1.
		attend.getAdapter().getView(0, null, attend).findViewById(R.id.image_state).performClick();
		Robo.waitFor(8000, () -> favourites(id).length() == 1);
		assertEquals("1", favourites(id).getJSONObject(0).getString("id_active"));
	}

	private static JSONArray favourites(String id) throws Exception {
		// Reads the favourites straight from the server, so the hearts are checked by their effect
		// on the backend.
		return Robo.post("getActiveFavoriteList", new JSONObject().put("id_member", id)).getJSONArray("list");
	}

	@Test
	public void noticeOfTheStartShowsTheUpdateDialog() throws Exception {
		BackendServer server = Robo.server();
		// The notice lives in the server's private seed object, reached by reflection and edited
		// in place.
		Field seed = BackendServer.class.getDeclaredField("seed");
		seed.setAccessible(true);
		JSONObject notice = ((JSONObject) seed.get(server)).getJSONObject("notice");
		notice.put("content", "发现新版本").put("url", "http://example.invalid/app.apk");
		// The finally puts the empty content and url back even if the start fails, so later tests
		// that reach the same server see no notice.
		try {
			// Waits up to eight seconds for LoadingActivity to start its next screen, before the
			// home page is opened.
			Robo.nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 8000);
		} finally {
			notice.put("content", "").put("url", "");
		}
		openHome(10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The home shows the notice content in a dialog.
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		// The positive button opens the notice url with ACTION_VIEW.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.invalid/app.apk", browser.getDataString());
	}

	@Test
	public void buttonsOpenTheirScreensLoginFirstWhereAsked() throws Exception {
		openHome(10);
		// The arrays pair with the buttons by index: wallet, search, scan and camera. Logged out,
		// only search opens without login.
		int[] buttons = { R.id.clickwallet, R.id.search, R.id.scancode, R.id.carmaras };
		String[] loggedOut = { LoginActivity.class.getName(), SearchBrankActivity.class.getName(),
				LoginActivity.class.getName(), LoginActivity.class.getName() };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(loggedOut[i], started());
		}
		Robo.login("13800003002", "pw3002");
		// Clears any starts still queued, so each started() below pairs with its own click.
		shadowOf(main).clearNextStartedActivities();
		String[] loggedIn = { TakeMoneyActivity.class.getName(), SearchBrankActivity.class.getName(),
				MipcaActivityCapture.class.getName(), BrandTakeCameraActivity.class.getName() };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(loggedIn[i], started());
		}
		main.findViewById(R.id.on_off).performClick();
		// on_off opens the side menu, and tapping the guide hides it.
		assertTrue(main.isMenuOpen());
		main.findViewById(R.id.guide).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.guide).getVisibility());
	}

	@Test
	public void failedLoadMoreToastsAndEndsTheLoading() throws Exception {
		openHome(10);
		Robo.offline();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		View progress = list.findViewById(R.id.xlistview_footer_progressbar);
		// The progress bar shows right after the tap, before the failure comes back.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The wait is longer here, up to 15 seconds, for the network error toast.
		Robo.waitFor(15000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress bar hides, the hint text returns and the ten rows stay.
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals("查看更多", ((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
		assertEquals(10, rows(list));
		Robo.server();
		list.findViewById(R.id.xlistview_footer_content).performClick(); // the failed page 2, not page 3
		// The retry reaches 12 rows, the same as a first load more.
		Robo.waitFor(8000, () -> rows(list) == 12);
	}

	/** A row that showed a logo, bound again to an activity without one, no longer shows the old logo. */
	@Test
	public void rowsOfActivitiesWithoutLogoDropTheOldLogo() throws Exception {
		openHome(10);
		// Runs the same check on the wrapped activity adapter and on the sign-in list's adapter.
		for (ListAdapter a : new ListAdapter[] { ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(),
				list.getListview().getAdapter() }) {
			View row = a.getView(0, null, list);
			ImageView logo = (ImageView) row.findViewById(R.id.logo);
			// The logo loads asynchronously, so this waits for it first.
			Robo.waitFor(8000, () -> logo.getDrawable() != null);
			((ActivityDataBean) a.getItem(0)).logo = "";
			// Passing row as convertView rebinds the view that already holds a drawable, which is
			// how a recycled row is bound.
			a.getView(0, row, list);
			assertNull(logo.getDrawable());
		}
	}
}
