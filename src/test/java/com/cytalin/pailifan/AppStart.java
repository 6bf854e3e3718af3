package com.cytalin.pailifan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.activity.GuideActivity;
import com.cytalin.pailifan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start (README: mvn -B test -Dtest=AppStart): opens the app as a user would, against stubs/server, follows
 * every screen it starts, prints what each shows and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private final File dir = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		quietRobolectricNoise();
		System.out.println("Backend: " + Robo.server().baseUrl());
		dir.mkdirs();
		// A phone starts in touch mode. Frames come one by one as the clock goes on (see await): the home screen's
		// menu grid, focused in the list header, trades focus with the list on each layout and asks for another frame,
		// which Robolectric's idle() would run forever
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ShadowChoreographer.setPaused(true);
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Each pass builds the activity the previous one started; the loop ends at MainActivity or
		// when await fails.
		while (true) {
			final Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			if (a instanceof GuideActivity) {
				ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
				for (int i = 0; i < pager.getAdapter().getCount(); i++) {
					// Pages without animation, so one show() settles each page.
					pager.setCurrentItem(i, false);
					show(a, "guide page " + (i + 1));
				}
				// Leaving the guide must start another activity, which await below picks up.
				a.findViewById(R.id.confirm).performClick();
			} else if (a instanceof MainActivity) {
				final ListView list = (ListView) a.findViewById(R.id.takephoto_listview);
				// Waits for server rows beyond the list's own header and footer.
				await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
				show(a, "main screen");
				System.out.println("   (the list holds " + (list.getCount() - list.getHeaderViewsCount()
						- list.getFooterViewsCount()) + " activities of the server, page 1)");
				a.findViewById(R.id.guide).performClick();
				show(a, "main screen, hint closed");
				a.findViewById(R.id.on_off).performClick();
				show(a, "main screen, left menu open");
				return;
			} else {
				show(a, a.getClass().getSimpleName());
			}
			// getNextStartedActivity returns null until the activity starts one.
			next = await(() -> shadowOf(a).getNextStartedActivity());
			System.out.println("-> starts " + next.getComponent().getShortClassName());
		}
	}

	/** Lets the app run, a frame at a time, until the condition holds (at most 15 s). */
	private static <T> T await(Callable<T> condition) throws Exception {
		// Moves the clock one frame per try, since the paused Choreographer draws only as time
		// passes; the sleep lets network threads answer.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			T value = condition.call();
			// Null or FALSE means not yet; any other value is returned.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("the app did not go on");
	}

	/** Prints the visible texts of the screen and saves it as a PNG. */
	private void show(Activity a, String name) throws Exception {
		// Fifty frames of settling before reading texts and drawing.
		for (int i = 0; i < 50; i++) { // images arrive and fade in
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			Thread.sleep(10);
		}
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		// E.g. shot 3 named guide page 2 gives 03-guide-page-2.png.
		String file = String.format("%02d-%s.png", ++shot, name.replaceAll("\\W+", "-"));
		System.out.println("== " + a.getClass().getSimpleName() + ": " + name + " (target/screens/" + file + ")");
		for (String t : texts) {
			System.out.println("   " + t);
		}
		// The decor view must be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(dir, file));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Drops the line Robolectric's resource loader prints for each colour given inline in a layout. */
	private static void quietRobolectricNoise() {
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new java.io.OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public void write(int b) {
				line.write(b);
				if (b == '\n') {
					// Lines are buffered to the newline so the filter sees whole lines; all others
					// go to the old stream.
					if (!line.toString().startsWith("Invalid ID 0x00000000.")) {
						err.write(line.toByteArray(), 0, line.size());
					}
					line.reset();
				}
			}
		}, true));
	}

	private static void texts(View v, List<String> out) {
		// Skips hidden views and those wholly off screen, with their children.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
