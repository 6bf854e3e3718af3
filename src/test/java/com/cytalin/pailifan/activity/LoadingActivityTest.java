package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void firstRunHandsOnToGuideAfterThreeSeconds() throws Exception {
		Robo.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cytalin.pailifan");
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		long start = System.currentTimeMillis();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		assertNotNull(loading.findViewById(R.id.load_ad));
		Intent next = Robo.nextStarted(loading, 8000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}
}
