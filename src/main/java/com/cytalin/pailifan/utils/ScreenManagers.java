/*
 * Lazily created singleton that records activities so that exit() can finish them together.
 */
package com.cytalin.pailifan.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 在此登记的页面由 exit() 一起关闭 */
public class ScreenManagers {
	private static ScreenManagers instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ScreenManagers getScreenManager() {
		if (instance == null) {
			instance = new ScreenManagers();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so each activity appears once in the list.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void exit() {
		// The loop runs over a copy, so changes to the list during the loop cannot break
		// iteration; activities that are already finishing are skipped.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
