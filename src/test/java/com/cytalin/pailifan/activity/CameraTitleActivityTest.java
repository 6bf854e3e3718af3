/*
 * Checks that the receipt re-upload page starts the camera with its upload extras and closes when
 * take_ticket is tapped.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cytalin.pailifan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receipt re-upload page: hands its extras on to the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTitleActivityTest {

	@Test
	public void takeTicketOpensTheCameraWithTheSameExtras() {
		// the Intent the old "today" page builds to re-upload a receipt
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CameraTitleActivity.class).putExtra("takephoto", "1")
				.putExtra("id_uploads_log", "77").putExtra("update", "update").putExtra("coupon_type", "1");
		CameraTitleActivity a = Robolectric.buildActivity(CameraTitleActivity.class, in).setup().get();
		// The tap starts the camera at once, so the started Intent can be read right after it;
		// id_uploads_log, update and takephoto must match what this page got, while coupon_type is
		// not checked.
		a.findViewById(R.id.take_ticket).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandTakeCameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("77", camera.getStringExtra("id_uploads_log"));
		assertEquals("update", camera.getStringExtra("update"));
		assertEquals("1", camera.getStringExtra("takephoto"));
		assertTrue(a.isFinishing());
	}

}
