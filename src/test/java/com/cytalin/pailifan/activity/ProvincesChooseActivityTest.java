/*
 * Walks the address picker from the profile screen. UserInfoActivity's address click starts
 * ProvincesChooseActivity, and a province row starts CityChooseActivity with an id extra. A city
 * tap finishes both pickers, so the profile shows and saves "province city". A second test checks
 * the located-city row: it is disabled until "cityname" is in preferences, and when tapped it
 * copies that value into "address01" and closes the picker.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProvincesChooseActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String row(ListView list, int i) {
		// Inflates a fresh row and reads its pro_city text.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pro_city)).getText().toString();
	}

	@Test
	public void provinceThenCityComesBackToTheProfileAndIsSaved() throws Exception {
		Robo.server();
		Robo.login("13800005011", "pw5");
		ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(app, UserInfoActivity.class)).setup();
		UserInfoActivity u = info.get();
		u.findViewById(R.id.address_click).performClick();
		ProvincesChooseActivity p = Robolectric.buildActivity(ProvincesChooseActivity.class,
				shadowOf(u).getNextStartedActivity()).setup().get();
		ListView provinces = (ListView) p.findViewById(R.id.provinces);
		assertEquals(7, provinces.getAdapter().getCount());
		assertEquals("北京市", row(provinces, 0));
		assertEquals("江苏省", row(provinces, 4));
		// Position 4 is the fifth province, and the id extra it sends is 5, one above the
		// position.
		provinces.performItemClick(null, 4, 0);
		Intent toCity = shadowOf(p).getNextStartedActivity();
		assertEquals(5, toCity.getIntExtra("id", 0));
		CityChooseActivity c = Robolectric.buildActivity(CityChooseActivity.class, toCity).setup().get();
		assertEquals("江苏省", ((TextView) c.findViewById(R.id.title)).getText().toString());
		ListView cities = (ListView) c.findViewById(R.id.citys);
		assertEquals(4, cities.getAdapter().getCount());
		assertEquals("苏州市", row(cities, 1));
		cities.performItemClick(null, 1, 0);
		assertTrue(c.isFinishing() && p.isFinishing());
		// The address text is checked only after the profile screen goes through a pause and
		// resume.
		info.pause().resume();
		assertEquals("江苏省 苏州市", ((TextView) u.findViewById(R.id.address)).getText().toString());
		u.findViewById(R.id.save).performClick();
		Robo.waitFor(5000, u::isFinishing);
		JSONObject m = Robo.post("login", new JSONObject().put("phone", "13800005011").put("password", "pw5"));
		// Logging in again returns memberlist, so the saved address is checked on the backend
		// rather than on the screen.
		assertEquals("江苏省 苏州市", m.getJSONObject("memberlist").getString("address"));
	}

	@Test
	public void locatedCityIsOfferedOnlyWhenKnown() {
		ProvincesChooseActivity p = Robolectric.buildActivity(ProvincesChooseActivity.class).setup().get();
		TextView city = (TextView) p.findViewById(R.id.cityname);
		assertFalse(city.isEnabled());
		assertEquals("定位失败,无法获取您的位置信息", city.getText().toString());
		// The city is stored between the two launches, so only the second picker sees it.
		SharedPreferencesUtils.putString(app, "cityname", "上海 上海");
		p = Robolectric.buildActivity(ProvincesChooseActivity.class).setup().get();
		p.findViewById(R.id.cityname).performClick();
		assertTrue(p.isFinishing());
		assertEquals("上海 上海", SharedPreferencesUtils.getStringValue(app, "address01"));
	}
}
