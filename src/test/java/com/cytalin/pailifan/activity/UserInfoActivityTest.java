/*
 * Exercises UserInfoActivity, the profile editor, under Robolectric against the test backend. It
 * covers saving name, sex and birthday, the prompt on back with unsaved edits, a save answered
 * while the screen is stopped, avatars from camera or gallery through the crop step to upload and
 * display, failures while offline, and WeChat binding or merging. Results are read from the
 * screen's views and toasts, from the member record fetched again through member(), and from other
 * screens such as the home menu. The chosen field carries the Intent from chooseAvatar to pick and
 * crop, so those helpers must follow chooseAvatar within one test.
 */
package com.cytalin.pailifan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;
import com.cytalin.pailifan.camerainterface.CameraPhoto;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.pickerview.lib.WheelView;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * The application of the current Robolectric run; it is used to build intents and as the files
	 * directory for picked images.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Robo.server() is called before any screen is built, only for its effect; its result is
		// dropped.
		Robo.server();
	}

	private UserInfoActivity open() {
		return Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if the view is absent.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void popupClick(int id) {
		// Clicks inside the popup window shown most recently for the application, so it must
		// follow the tap that opens that popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static String dialogText() {
		// When no dialog has been shown, or the latest has no message view, this returns ""
		// instead of null, so callers can compare or call contains without a null check.
		TextView t = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		return t == null ? "" : t.getText().toString();
	}

	private static JSONObject member(String phone) throws Exception {
		// Logs in again with the password this class uses for every member and returns the record
		// the server sends, so saved fields are read from the backend, not from the screen.
		return Robo.post("login", new JSONObject().put("phone", phone).put("password", "pw5")).getJSONObject("memberlist");
	}

	/** A w x h PNG at f, as the camera or the crop screen would leave it. */
	private static byte[] png(File f, int w, int h) throws Exception {
		// Parent directories are created first because the camera and crop paths may not exist
		// yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A new ARGB_8888 bitmap has every pixel zero; avatarShows tests for exactly that at the
		// centre.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Returns the bytes actually written, so tests can compare them with what the server
		// serves.
		return Files.readAllBytes(f.toPath());
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; ISO-8859-1 maps each byte to one char and back, so binary image data
		// survives the round trip.
		byte[] b = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1");
		in.close();
		return b;
	}

	/** Waits until the avatar view id shows the uploaded blank image (the image behind the returned URL), w x h on screen. */
	private static void avatarShows(final Activity a, final int id, final int w, final int h) throws Exception {
		// The image loads asynchronously, so this polls for up to ten seconds.
		Robo.waitFor(10000, () -> {
			Object d = ((ImageView) a.findViewById(id)).getDrawable();
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			// Masking off alpha requires only RGB to be zero; for a 120 x 100 image the pixel read
			// is (60, 50).
			return b != null && b.getWidth() == w && b.getHeight() == h && (b.getPixel(w / 2, h / 2) & 0xffffff) == 0;
		});
	}

	@Test
	public void editsAndSavesProfileThatTheMenuThenShows() throws Exception {
		Robo.login("13800005001", "pw5");
		final UserInfoActivity a = open();
		// A newly seeded member opens with the name and sex the server holds.
		assertEquals("用户5001", text(a, R.id.setting_userinfo_mingcheng));
		assertEquals("男", text(a, R.id.setting_userinfo_xingbie));
		((TextView) a.findViewById(R.id.setting_userinfo_mingcheng)).setText("小五");
		a.findViewById(R.id.setting_sex).performClick();
		popupClick(R.id.btn_pick_wowman);
		a.findViewById(R.id.date_click).performClick();
		// The date picker lives in the window's decor view, not in the content layout.
		a.getWindow().getDecorView().findViewById(R.id.btnSubmit).performClick();
		// Submitting the wheels without turning them yields 1990-06-15, so the picker starts
		// there.
		assertEquals("1990-06-15", text(a, R.id.born_date));
		a.findViewById(R.id.save).performClick();
		Robo.waitFor(5000, a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject m = member("13800005001");
		// After the woman button the server stores sex as "1".
		assertEquals("小五 1 1990-06-15", m.getString("name") + " " + m.getString("sex") + " " + m.getString("birthday"));
		MainActivity main = Robo.home();
		// The home menu's header reads the saved name, so the save reached beyond this screen.
		assertEquals("小五", text(main, R.id.nike_name));
	}

	@Test
	public void aSaveAnsweredWhileTheScreenIsAwayStillCloses() throws Exception {
		Robo.login("13800005009", "pw5");
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup();
		UserInfoActivity a = c.get();
		((TextView) a.findViewById(R.id.setting_userinfo_mingcheng)).setText("九五");
		// The latch releases a held updateInfo reply, so the save stays pending while the screen
		// is paused and stopped below.
		CountDownLatch reply = Robo.server().holdOnce("updateInfo", 10000);
		a.findViewById(R.id.save).performClick();
		c.pause().stop();
		reply.countDown(); // the reply comes while the screen is away
		// The same activity instance comes back; the test passes only if the reply that arrived
		// while it was stopped still finishes it with the success toast.
		c.restart().start().resume();
		Robo.waitFor(5000, a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void futureBirthdayIsRefused() throws Exception {
		Robo.login("13800005002", "pw5");
		UserInfoActivity a = open();
		a.findViewById(R.id.date_click).performClick();
		WheelView year = (WheelView) a.getWindow().getDecorView().findViewById(R.id.year);
		// Index 0 of the year wheel stands for 1900 here, so this index is next year.
		year.setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) + 1 - 1900);
		a.getWindow().getDecorView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("选择时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
		// The refused date is not written into born_date, which stays empty.
		assertEquals("", text(a, R.id.born_date));
	}

	@Test
	public void backWithUnsavedChangesAsksAndSaves() throws Exception {
		Robo.login("13800005003", "pw5");
		UserInfoActivity a = open();
		// With nothing edited, back finishes at once with no dialog.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		a = open();
		((TextView) a.findViewById(R.id.setting_userinfo_mingcheng)).setText("老五");
		// After an edit the back button asks first, and the screen stays until the dialog is
		// answered.
		a.findViewById(R.id.backbtn).performClick();
		assertEquals("个人信息已发生改变,是否保存", dialogText());
		assertFalse(a.isFinishing());
		dialogClick(R.id.negativeButton); // "保存"
		Robo.waitFor(5000, a::isFinishing);
		// The dialog's save choice persists the new name before the screen finishes.
		assertEquals("老五", member("13800005003").getString("name"));
	}

	/** The Intent the avatar popup's button started. */
	private Intent chosen;

	/** Logs in, opens the profile, taps the avatar and one popup button, which starts action. */
	private UserInfoActivity chooseAvatar(String phone, int button, String action) throws Exception {
		Robo.login(phone, "pw5");
		UserInfoActivity a = open();
		a.findViewById(R.id.user_photo).performClick();
		popupClick(button);
		// getNextStartedActivity removes the popup's Intent from the queue, so later calls see
		// only what the screen starts afterwards.
		chosen = shadowOf(a).getNextStartedActivity();
		assertEquals(action, chosen.getAction());
		return a;
	}

	/** Answers the gallery with a picked image; returns the crop Intent. */
	private Intent pick(UserInfoActivity a, Intent pick, int w, int h) throws Exception {
		File picked = new File(app.getFilesDir(), "gallery.png");
		png(picked, w, h);
		// The gallery answers with a file Uri, and the screen must pass that same Uri on as the
		// crop source.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		return crop;
	}

	/** Answers the crop screen with a w x h image at its output; returns the image. */
	private static byte[] crop(UserInfoActivity a, Intent crop, int w, int h) throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The output path comes from the crop Intent's EXTRA_OUTPUT, so the screen chooses where
		// the crop lands and the test writes there; the result carries no data because output is
		// by file.
		byte[] b = png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is decoded from real image bytes
	public void avatarFromCameraIsCroppedUploadedAndShown() throws Exception {
		UserInfoActivity a = chooseAvatar("13800005004", R.id.btn_take_pic, MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera Intent points EXTRA_OUTPUT at CameraPhoto.pngFile, which the test then fills
		// with a 300 x 200 image before answering.
		assertEquals(Uri.fromFile(CameraPhoto.pngFile), chosen.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		png(CameraPhoto.pngFile, 300, 200);
		shadowOf(a).receiveResult(chosen, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(a).getNextStartedActivity();
		// The crop Intent's data points at a nonempty file.
		assertTrue(new File(cropIntent.getData().getPath()).length() > 0);
		assertEquals(cropIntent.getIntExtra("outputX", 0), cropIntent.getIntExtra("outputY", 0)); // a square for the round avatar
		crop(a, cropIntent, 120, 100);
		// The avatar shown is the 120 x 100 crop, not the 300 x 200 photo.
		avatarShows(a, R.id.set_user_photo, 120, 100);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		String head = member("13800005004").getString("head");
		// The image served at the member's head URL matches, byte for byte, yasuotemp.png under
		// CameraPhoto.uphandpath.
		assertArrayEquals(Files.readAllBytes(new File(CameraPhoto.uphandpath + "yasuotemp.png").toPath()), get(head));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is decoded from real image bytes
	public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
		UserInfoActivity a = chooseAvatar("13800005005", R.id.btn_pick_xiangce, Intent.ACTION_PICK);
		shadowOf(a).receiveResult(chosen, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts nothing; chosen still holds the pick Intent for the retry below.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		byte[] cropped = crop(a, pick(a, chosen, 400, 300), 90, 90);
		avatarShows(a, R.id.set_user_photo, 90, 90);
		// For the gallery path, the served head is byte for byte the crop output itself.
		assertArrayEquals(cropped, get(member("13800005005").getString("head")));
		// The dialog count taken before a cancelled crop, compared after idling the main looper,
		// shows that no upload dialog was opened.
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(a).receiveResult(pick(a, chosen, 400, 300), Activity.RESULT_CANCELED, null); // the crop cancelled: nothing to upload
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		a.findViewById(R.id.backbtn).performClick();
		// A freshly opened profile and the home menu fetch the stored avatar at their own sizes,
		// 56 x 56 and 60 x 60, still blank at the centre.
		avatarShows(open(), R.id.set_user_photo, 56, 56);
		avatarShows(Robo.home(), R.id.user_photo, 60, 60);
	}

	@Test
	public void failedSaveAndUploadKeepTheScreen() throws Exception {
		UserInfoActivity a = chooseAvatar("13800005006", R.id.btn_pick_xiangce, Intent.ACTION_PICK);
		// From here requests fail; both the save and the later avatar upload must report it and
		// leave the screen open.
		Robo.offline();
		a.findViewById(R.id.save).performClick();
		Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A 40 x 40 pick and crop leads to an upload that fails with the timeout message.
		crop(a, pick(a, chosen, 40, 40), 40, 40);
		Robo.waitFor(5000, () -> "网络超时,请重新上传".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindsWeChatToThePhoneAccount() throws Exception {
		Robo.login("13800005007", "pw5");
		UserInfoActivity a = open();
		assertEquals("绑定微信号", text(a, R.id.bindwechat));
		a.findViewById(R.id.bindwechat).performClick();
		// Binding finishes asynchronously; the label then reads as bound, a success dialog shows,
		// and the server reports bind_status "0".
		Robo.waitFor(5000, () -> "已绑定".equals(text(a, R.id.bindwechat)));
		assertEquals("微信绑定成功", dialogText());
		assertEquals("0", member("13800005007").getString("bind_status"));
	}

	@Test
	public void bindingAWeChatOfAnotherAccountOffersAMerge() throws Exception {
		// Puts an openid into the umeng_stub preferences and registers an account for that same
		// openid through wxLogin, so the binding below meets a WeChat identity that another member
		// already holds.
		app.getSharedPreferences("umeng_stub", 0).edit().putString("openid", "o5merge0000000000000000000000").commit();
		Robo.post("wxLogin", new JSONObject().put("openid", "o5merge0000000000000000000000").put("nickname", "微信五"));
		Robo.login("13800005008", "pw5");
		UserInfoActivity a = open();
		a.findViewById(R.id.bindwechat).performClick();
		Robo.waitFor(5000, () -> dialogText().contains("合并"));
		dialogClick(R.id.negativeButton); // "立即合并"
		Robo.waitFor(5000, () -> "已绑定".equals(text(a, R.id.bindwechat)));
		assertEquals("账号合并成功", ShadowToast.getTextOfLatestToast());
		// After the merge, both the local preference and the server record hold bind_status "0".
		assertEquals("0", SharedPreferencesUtils.getStringValue(a, "bind_status"));
		assertEquals("0", member("13800005008").getString("bind_status"));
	}

	@Test
	public void weChatAccountOpensBindPhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginwechat).performClick();
		// A WeChat sign-in on the login screen leaves a session without a phone; nextStarted waits
		// up to five seconds for the screen it opens.
		Robo.nextStarted(login, 5000);
		UserInfoActivity a = open();
		assertEquals("绑定手机号", text(a, R.id.bindPhone));
		a.findViewById(R.id.bindPhone).performClick();
		// That session offers phone binding, and the tap opens BindPhoneActivity.
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
