/*
 * Tests the barcode scanner. open builds it and calls surfaceCreated on each registered
 * SurfaceHolder callback, so the scanner's setup for a created surface runs. One test paints an
 * EAN-13 code into a synthetic preview frame, feeds it to the camera's preview callback, and
 * expects the page of that code's activity. The other test follows the manual-input link.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/** Opens the scanner as the menu's 扫一扫 row does, and lets Android create its preview surface. */
	static MipcaActivityCapture open() {
		MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class,
				new Intent().setClass(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class)).setup().get();
		SurfaceView v = (SurfaceView) a.findViewById(R.id.preview_view);
		// Iterates over a copy, so a callback that registers or removes callbacks cannot disturb
		// the loop.
		for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) c.surfaceCreated(v.getHolder());
		return a;
	}

	@Test
	public void decodesAPreviewFrameAndOpensTheActivityOfTheCode() throws Exception {
		Robo.login("13800008050", "pw8050");
		MipcaActivityCapture a = open();
		// Reads the private camera field by reflection to reach the camera the scanner opened.
		Camera cam = ReflectionHelpers.getField(a, "camera");
		Camera.Size s = cam.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame is a width×height luminance plane followed by half as many chroma
		// bytes. For example, 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[s.width * s.height * 3 / 2];
		// 255 makes every luminance byte white. Only the luminance plane is painted afterwards.
		Arrays.fill(frame, (byte) 255);
		// The barcode fills three quarters of the width and a third of the height.
		BitMatrix m = new EAN13Writer().encode("6907992100012", BarcodeFormat.EAN_13, s.width * 3 / 4, s.height / 3);
		// The offsets centre the code. For example, at width 640 the code is 480 wide, so ox =
		// (640 − 480) / 2 = 80.
		int ox = (s.width - m.getWidth()) / 2, oy = (s.height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) frame[(oy + y) * s.width + ox + x] = 0;
		// Handing the frame to the preview callback makes the scanner decode it.
		shadowOf(cam).invokePreviewCallback(frame);
		Intent page = Robo.nextStarted(a, 8000);
		assertEquals(CollectCouponWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CollectCouponWebActivityTest.url("1"), page.getStringExtra("url"));
		assertEquals("1", page.getStringExtra("id_active"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void handInputOpensTheInputPage() throws Exception {
		MipcaActivityCapture a = open();
		// The link is found by its text 手动输入 in the window's view tree.
		AttendanceActivityTest.find(a.getWindow().getDecorView(), "手动输入").performClick();
		assertEquals(HandInputActivity.class.getName(), CollectCouponWebActivityTest.started(a));
	}
}
