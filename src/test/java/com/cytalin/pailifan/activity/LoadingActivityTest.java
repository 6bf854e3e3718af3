/*
 * Tests the splash screen's timing and what it hands on to. On a first run it starts GuideActivity
 * no sooner than 3000 ms. Once an ad has been stored, it shows the ad for five seconds and then
 * starts MainActivity. A location fix stores the city data, a down backend only adds a toast, and
 * an early skip starts home once. Some tests measure real time with the wall clock or
 * Thread.sleep, while others advance the main looper with idleFor.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void firstRunHandsOnToGuideAfterThreeSeconds() throws Exception {
		Robo.server();
		long start = System.currentTimeMillis();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = Robo.nextStarted(loading, 8000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// The wall clock is used because nextStarted waits in real time, and the hand-off must not
		// come before 3000 ms.
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	/** The first run fetches the splash ad; once MainActivity has stored it, the next start shows it for 5 s. */
	@Test
	public void laterRunShowsTheStoredAdForFiveSecondsAndItsTapOpensTheLink() throws Exception {
		String base = Robo.server().baseUrl();
		// The first splash only fetches the ad. MainActivity's create then stores it, so the third
		// build takes the ad path.
		Robo.nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 8000);
		Robolectric.buildActivity(MainActivity.class).create();
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The ad's container becoming visible marks the ad as shown.
		Robo.waitFor(8000, () -> loading.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
		loading.findViewById(R.id.load_ad).performClick();
		Intent browser = shadowOf(loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Tapping the ad opens a VIEW intent for the page/guide address of the test backend.
		assertEquals(base + "page/guide", browser.getDataString());
		// After 4900 ms of looper time nothing has started yet. 200 ms more reaches 5100 ms, which
		// crosses the five-second mark, so MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	/** The location fix names the city; get_my_city answers its id, which MainActivity's commit stores. */
	@Test
	public void locationStoresTheCityIdsOfTheFix() throws Exception {
		// The property supplies a location fix as longitude, latitude, province and city. It is
		// cleared in finally so that later tests see no fix.
		System.setProperty("pailifan.location", "120.1551,30.2741,浙江省,杭州市");
		try {
			Robo.server();
			final Context app = RuntimeEnvironment.getApplication();
			Robolectric.buildActivity(LoadingActivity.class).setup();
			// The photo_icon_url value ending in camera_hz.png shows that the city reply has
			// arrived. The stored city name drops the final character of the province and city, so
			// "浙江省,杭州市" becomes "浙江 杭州".
			Robo.waitFor(8000, () -> SharedPreferencesUtils.getStringValue(app, "photo_icon_url").endsWith("camera_hz.png"));
			assertEquals("浙江 杭州", SharedPreferencesUtils.getStringValue(app, "cityname"));
			// The city ids are only present once MainActivity's create has committed them.
			Robolectric.buildActivity(MainActivity.class).create();
			assertEquals("2", SharedPreferencesUtils.getStringValue(app, "cityId"));
			assertEquals("2", SharedPreferencesUtils.getStringValue(app, "collectCityId"));
			// Only the longitude and latitude of the fix are kept as the point.
			assertEquals("120.1551,30.2741", SharedPreferencesUtils.getStringValue(app, "point"));
		} finally {
			System.clearProperty("pailifan.location");
		}
	}

	@Test
	public void backendDownToastsAndStillHandsOn() throws Exception {
		// With the backend unreachable, the splash must still hand on to the guide, showing a
		// network toast as it does.
		Robo.offline();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = Robo.nextStarted(loading, 8000);
		assertEquals("网络出现异常", ShadowToast.getTextOfLatestToast());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Skip before the three seconds are up opens the home screen once; the timer then starts nothing more. */
	@Test
	public void skipBeforeTheTimerOpensHomeOnce() throws Exception {
		Robo.server();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Calls the skip handler directly with a null view. It must start MainActivity at once.
		loading.goMain(null);
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		// Real time passes the three seconds and idleFor runs anything posted to the looper.
		// Neither may start a second screen.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
