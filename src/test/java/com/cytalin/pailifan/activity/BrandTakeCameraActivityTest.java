/*
 * Robolectric tests of the receipt camera screen: shooting, retaking, previewing and finishing,
 * the shooting tips link, and uploading from an activity page as a member or as a guest.
 * JpegCamera replaces the camera shadow so each shutter tap hands the screen a real JPEG, and the
 * tests then find those bytes saved in the files whose paths go to the next screen. Before each
 * test the package manager is set to report a camera and Robo's server is set up. The helpers
 * click and shown act on the field cam, so open must run first in each test.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.camerainterface.CameraPreview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrandTakeCameraActivityTest.JpegCamera.class)
public class BrandTakeCameraActivityTest {

	/** The phone's camera: takePicture gives the JPEG callback a real JPEG (ShadowCamera gives an empty array). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow belongs to, passed back to the callback as the camera that took
		 * the picture.
		 */
		@RealObject
		Camera real;

		/**
		 * Only the JPEG callback is called, synchronously, so the photo is handled within the
		 * click that took it and the counts can be checked right after the click.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(), real);
		}
	}

	/** A 60x100 JPEG, as a camera shot of a receipt. */
	static byte[] jpeg() {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// A blank RGB image is enough: the tests only check that a file is saved and that it
			// starts with the JPEG marker byte 0xFF.
			ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "jpg", o);
			return o.toByteArray();
		} catch (java.io.IOException e) {
			// Writing to an in-memory stream is not expected to throw; if it does, the test fails
			// here.
			throw new AssertionError(e);
		}
	}

	/** The alert (not the progress wheel) that shows next. */
	static Dialog alert() throws Exception {
		// Waits up to 8000 for a showing dialog that has a message view, so a dialog without one,
		// such as the progress wheel, is passed over.
		return Robo.waitFor(8000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.message) != null ? d : null;
		});
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The shown row of the list whose view id holds the text, once the list has laid it out. */
	static View row(final ListView list, final int id, final String text) throws Exception {
		// Rows exist only after the list lays them out, so the search repeats until a matching
		// child appears or the wait of 5000 ends.
		return Robo.waitFor(5000, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View t = list.getChildAt(i).findViewById(id);
				// Returns the first child whose view with that id is a TextView whose text equals
				// the given text exactly.
				if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) return list.getChildAt(i);
			}
			return null;
		});
	}

	private BrandTakeCameraActivity cam;

	@Before
	public void camera() throws Exception {
		Robo.server();
		// Makes the package manager report FEATURE_CAMERA, so any check the screen makes for a
		// camera finds one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	private BrandTakeCameraActivity open(Intent in) {
		cam = Robolectric.buildActivity(BrandTakeCameraActivity.class, in).setup().get();
		return cam;
	}

	private void click(int id) {
		cam.findViewById(id).performClick();
	}

	private int shown(int id) {
		return cam.findViewById(id).getVisibility();
	}

	@Test
	public void takeRetakePreviewAndFinishHandsThePhotosOn() throws Exception {
		Robo.login("13800006001", "pw6001");
		MainActivity home = Robo.home();
		// The home screen's carmaras view may not exist yet right after home opens, so the test
		// waits for it before clicking it.
		Robo.waitFor(5000, () -> (View) home.findViewById(R.id.carmaras)).performClick();
		Intent in = Robo.nextStarted(home, 5000);
		assertEquals(BrandTakeCameraActivity.class.getName(), in.getComponent().getClassName());
		open(in);
		assertTrue(((android.view.ViewGroup) cam.findViewById(R.id.surfaceView)).getChildAt(0) instanceof CameraPreview);
		// The first shot shows the preview pane and the reset button, with one photo in the list.
		click(R.id.ticket_iv_middle);
		ListView shots = (ListView) cam.findViewById(R.id.ticket_ll_preview);
		assertEquals(View.VISIBLE, shown(R.id.ticket_sl_preview));
		assertEquals(1, shots.getAdapter().getCount());
		assertEquals(View.VISIBLE, shown(R.id.ticket_iv_reset));
		click(R.id.ticket_iv_middles); // go on shooting
		assertEquals(View.VISIBLE, shown(R.id.surfaceView));
		// A second shot after going on brings the list to 2 photos.
		click(R.id.ticket_iv_middle);
		assertEquals(2, shots.getAdapter().getCount());
		click(R.id.ticket_iv_reset); // retake the last one
		assertEquals(View.GONE, shown(R.id.ticket_sl_preview));
		// Retaking replaces the last photo instead of adding one, so the count stays at 2.
		click(R.id.ticket_iv_middle);
		assertEquals(2, shots.getAdapter().getCount());
		click(R.id.ticket_iv_middles);
		click(R.id.ticket_iv_left); // preview all
		ListView all = (ListView) cam.findViewById(R.id.top);
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(2, all.getAdapter().getCount()); // the first photo as header, then the second
		click(R.id.ticket_iv_finish);
		Intent next = shadowOf(cam).getNextStartedActivity();
		assertEquals(SelectTakePhotosActivity.class.getName(), next.getComponent().getClassName());
		// The saved photos' paths travel in the "list" extra as a serializable List, one per kept
		// shot: 2 here after the retake.
		@SuppressWarnings("unchecked")
		List<String> paths = (List<String>) next.getSerializableExtra("list");
		assertEquals(2, paths.size());
		for (String p : paths) {
			assertTrue(p, p.contains("/supermarket_photo/IMG_"));
			// Every file starts with 0xFF, the first byte of a JPEG, so it holds the bytes the
			// camera gave.
			assertEquals((byte) 0xFF, Files.readAllBytes(new File(p).toPath())[0]);
		}
		assertTrue(cam.isFinishing());
	}

	@Test
	public void shootingTipsOpenTheExplainPage() throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), BrandTakeCameraActivity.class));
		click(R.id.ticket_iv_right);
		Intent web = Robo.nextStarted(cam, 5000);
		assertEquals(CollectCouponWebActivity.class.getName(), web.getComponent().getClassName());
		// The tips page is served by Robo's server under page/photo and opens with back "1".
		assertTrue(web.getStringExtra("url").startsWith(Robo.server().baseUrl() + "page/photo"));
		assertEquals("1", web.getStringExtra("back"));
	}

	@Test
	public void fromAnActivityPageUploadsAtOnce() throws Exception {
		Robo.login("13800006002", "pw6002");
		// as CollectCouponWebActivity opens it for smt://uploadTicket=5
		open(new Intent(RuntimeEnvironment.getApplication(), BrandTakeCameraActivity.class).putExtra("param", "5").putExtra("collect", "1"));
		click(R.id.ticket_iv_middle);
		// Finishing from an activity page uploads straight away, and the answer comes as an alert.
		click(R.id.ticket_iv_finish);
		Dialog d = alert();
		assertTrue(text(d.getWindow().getDecorView(), R.id.message).startsWith("小票上传成功"));
		d.findViewById(R.id.negativeButton).performClick(); // 查看任务
		assertEquals(MyReceiptsActivity.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
		// The member's first receipt task now belongs to activity 5 and has status "4".
		JSONObject task = MyReceiptsActivityTest.tasks().getJSONObject(0).getJSONArray("task").getJSONObject(0);
		assertEquals("5", task.getString("id_active"));
		assertEquals("4", task.getString("status"));
	}

	@Test
	public void aGuestsUploadIsRefusedAndTheCameraCloses() throws Exception {
		// No login has happened, so the upload goes out as a guest and the answer is the 请先登录
		// prompt.
		open(new Intent(RuntimeEnvironment.getApplication(), BrandTakeCameraActivity.class).putExtra("param", "5").putExtra("collect", "1"));
		click(R.id.ticket_iv_middle);
		click(R.id.ticket_iv_finish);
		Dialog d = alert();
		assertEquals("请先登录", text(d.getWindow().getDecorView(), R.id.message));
		d.findViewById(R.id.positiveButton).performClick();
		assertTrue(cam.isFinishing());
	}
}
