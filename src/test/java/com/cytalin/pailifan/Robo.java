package com.cytalin.pailifan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.server.BackendServer;

import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Test helpers: the backend replacement, and waiting on the main looper while Volley and timers work. */
public final class Robo {
	private static BackendServer server;

	private Robo() {
	}

	/** Starts the backend once per JVM and points the app at it. */
	public static BackendServer server() throws java.io.IOException {
		// The first call starts the backend on a free port; later calls reuse it and only reset
		// PATH, which offline() changes.
		if (server == null) {
			server = BackendServer.start(0);
		}
		Constant.ConValue.PATH = server.baseUrl();
		return server;
	}

	/** Points the app at a local port where nobody answers, as when the network fails; server() points it back. */
	public static void offline() throws java.io.IOException {
		// Port 0 yields a free port; closing it at once leaves connections there refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Constant.ConValue.PATH = "http://127.0.0.1:" + closed.getLocalPort() + "/";
	}

	/** POSTs form field json to an endpoint of the backend, as the app does, and returns the reply. */
	public static JSONObject post(String endpoint, JSONObject json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + endpoint).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The body is form-encoded, with one field named json holding the JSON text.
		out.write(("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		return reply(c);
	}

	private static JSONObject reply(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole stream; an empty body throws.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(reply);
	}

	/** Registers a member on the backend and logs in through the app's login screen. */
	public static void login(String phone, String password) throws Exception {
		// Flag 1 asks for a registration code; the backend hands back the code it sent.
		post("sendCode", new JSONObject().put("phone", phone).put("flag", "1"));
		post("register", new JSONObject().put("phone", phone).put("password", password)
				.put("code", server().smsCode(phone, "1")));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.user_name)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.gologin).performClick();
		// Waits up to 15 s for the screen the login starts; a timeout fails the test.
		nextStarted(login, 15000);
	}

	/** The logged-in member's id, encrypted as the app sends it. */
	public static String member() throws Exception {
		return Des.encryptDES(SharedPreferencesUtils.getStringValue(RuntimeEnvironment.getApplication(), "id_member"));
	}

	/** Uploads a receipt photo (a JPEG) for the activities as the camera screens do; member is the id as the app sends it. */
	public static void upload(String member, String... actives) throws Exception {
		// The boundary must not occur inside any part.
		String b = "robo7receipt", json = new JSONObject().put("id_member", member).put("id_active", new JSONArray(actives)).toString();
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "uploadMultiTicket").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"image0\"; filename=\"t.jpg\"\r\n\r\n").getBytes("UTF-8"));
		// Any JPEG body does; a black 60x100 image is written.
		ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "jpg", out);
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		out.close();
		// The backend answers error 0 on success.
		assertEquals("0", reply(c).getString("error"));
	}

	/**
	 * The home screen, resumed without a window: with one, the menu grid that ActivityFragment focuses in the list
	 * header trades focus with the list on every layout, and Robolectric's idle() runs those frames forever.
	 */
	public static MainActivity home() {
		// No visible() step, so no window is attached.
		return Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static <T> T waitFor(long millis, Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// idle() runs only tasks already due; the sleep lets Volley threads post their
			// replies.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// Checked after the condition, so a condition true at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** The next Intent the activity starts, waiting for it. */
	public static Intent nextStarted(final Activity activity, long millis) throws Exception {
		return waitFor(millis, new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}
}
