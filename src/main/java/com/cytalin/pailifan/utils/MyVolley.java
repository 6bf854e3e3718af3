/*
 * Keeps one process-wide Volley RequestQueue behind static accessors. init builds the queue from
 * the first Context it gets and ignores later calls. getRequestQueue and addRequest throw
 * IllegalStateException until init has run, so init must be called before any request is sent.
 */
package com.cytalin.pailifan.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyVolley {
	private static final String TAG = "MyVolley";

	private static RequestQueue mRequestQueue;
	private static MyVolley instance;

	private static final int RATE = 8;
	/**
	 * 初始化，必须先执行一次
	 */
	private MyVolley(Context context) {

		mRequestQueue = Volley.newRequestQueue(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int rate = am.getMemoryClass() / RATE;
	}

	public static void init(Context context){
		if (instance == null) {
		   instance = new MyVolley(context);
		}
	}

	public static RequestQueue getRequestQueue() {
		throwIfNotInit();
		return mRequestQueue;
	}

	/**
	 * 将请求添加到请求队列中
	 * 
	 * @param request
	 *            请求
	 */
	public static void addRequest(Request<?> request) {
		getRequestQueue().add(request);
	}

	/** 若没有初始化，则抛出异常 */
	private static void throwIfNotInit() {
		if (instance == null) {
			throw new IllegalStateException("MyVolley尚未初始化，在使用前应该执行init()");
		}
	}

	public void cachall(String Tag) {
		mRequestQueue.cancelAll(Tag);
	}

	public void notifyVolley() {
		// Object.notify requires holding the queue's monitor, hence the synchronized block;
		// without it an IllegalMonitorStateException is thrown.
		synchronized (mRequestQueue) {
			mRequestQueue.notify();
		}
	}

}
