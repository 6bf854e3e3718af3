/*
 * Checks the first-run guide. The intent LoadingActivity actually starts is replayed into
 * GuideActivity, whose pager has four pages, and the confirm button on the last page opens
 * MainActivity and finishes the guide.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void lastPageLeadsToMain() throws Exception {
		// The guide is built from the splash's own intent, so it gets the same extras. The wait is
		// up to 8000 ms because the splash delays its hand-off.
		Intent guide = Robo.nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 8000);
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Passing false jumps straight to page index 3 without a scroll animation.
		pager.setCurrentItem(3, false);
		activity.findViewById(R.id.confirm).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
