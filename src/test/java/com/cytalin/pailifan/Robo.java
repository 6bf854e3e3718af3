package com.cytalin.pailifan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.server.BackendServer;

import java.util.concurrent.Callable;

/** Test helpers: the backend replacement, and waiting on the main looper while Volley and timers work. */
public final class Robo {
	private static BackendServer server;

	private Robo() {
	}

	/** Starts the backend once per JVM and points the app at it. */
	public static BackendServer server() throws java.io.IOException {
		if (server == null) {
			server = BackendServer.start(0);
		}
		Constant.ConValue.PATH = server.baseUrl();
		return server;
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static <T> T waitFor(long millis, Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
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
