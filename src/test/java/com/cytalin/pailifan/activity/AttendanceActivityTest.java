package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

	/** The first view under v that shows text, or null. */
	static View find(View v, String text) {
		// Depth first; only an exact text match counts.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Taps the row of v that shows text and returns the Intent the main screen starts. */
	static Intent tap(MainActivity main, AdapterView<?> v, String text) throws Exception {
		// Rows come from the server, so waits until the adapter has some.
		Robo.waitFor(5000, () -> v.getAdapter() != null && v.getAdapter().getCount() > 0);
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// A fresh row view from the adapter, since rows off screen may not exist as children.
			View row = v.getAdapter().getView(i, null, v);
			if (find(row, text) != null) {
				// The position doubles as the row id.
				v.performItemClick(row, i, i);
				return Robo.nextStarted(main, 5000);
			}
		}
		throw new AssertionError("no row " + text);
	}

	static AttendanceActivity start(Intent i) {
		assertEquals(AttendanceActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AttendanceActivity.class, i).setup().get();
	}

	/** What the page the screen's WebView loaded shows (Robolectric's WebView only records the URL). */
	static String page(AttendanceActivity a, String url) throws Exception {
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// Robolectric's WebView does not fetch, so this request is the visit the backend counts.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** The first visit of the day checks the member in and adds points; the second shows the same points. */
	@Test
	public void checkInPageOpensFromTheMenuAndTheHomeGrid() throws Exception {
		Robo.login("13800008070", "pw8070");
		MainActivity main = Robo.home();
		// The page URL carries the stored member id as m.
		String url = Robo.server().baseUrl() + "page/sign?m=" + SharedPreferencesUtils.getStringValue(main, "id_member");
		AttendanceActivity a = start(tap(main, (AdapterView<?>) main.findViewById(R.id.activity_list), "我的积分"));
		assertEquals("我的积分", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// First visit of the day: checked in, 5 points added.
		assertTrue(page(a, url).contains("<title>我的积分</title></head><body><h3>我的积分</h3><p>签到成功，积分 +5</p><p>我的积分：5</p>"));
		AttendanceActivity b = start(tap(main, (AdapterView<?>) main.findViewById(R.id.gridview), "签到"));
		assertEquals("签到", ((TextView) b.findViewById(R.id.tv_title)).getText().toString());
		// Second visit the same day: no new points, total still 5.
		assertTrue(page(b, url).contains("<p>今日已签到，明天再来</p><p>我的积分：5</p>"));
	}
}
