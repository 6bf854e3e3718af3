/*
 * Sets up process-wide services when the Android app starts. It stores itself in a static field,
 * opens the local database, prepares image cache folders, and initializes constants, the Volley
 * helper, the image loader and a chat client. It also offers a lazily created Volley request queue
 * that requests are added to and cancelled from by tag. getInstance returns the static field set
 * in onCreate, so it is null until onCreate has run.
 */
package com.cytalin.pailifan.globalapplication;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.dao.DBManager;
import com.cytalin.pailifan.utils.FileIO;
import com.cytalin.pailifan.utils.MyVolley;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;

import java.io.File;

public class SuperMarketApplication extends Application {
	public static SuperMarketApplication application;
	public static final String PREFS_NAME_APP_SETTING = "SUPERMARKET";
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;

	public static final String LOCLCITY = "LOCLCITY";

	public static final String POINT = "POINT";

	/**
	 * 当前城市
	 */
	public static final String CITYNAME = "CITYNAME";

	/**
	 * 当前城市ID
	 */
	public static final String CITYID = "CITYID";

	File cacheDir;
	private RequestQueue mRequestQueue;

	private static SuperMarketApplication sInstance;

	private static final String TAG = SuperMarketApplication.class.getName();

	// 数据库连接参数
	private DBManager dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance and application.getApplicationContext() work for the
		// rest of this setup.
		application = this;
		super.onCreate();
		// 获取数据库实例
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		FileIO.setContext(application.getApplicationContext());
		// Both folders are created below if absent; cacheDir later backs the image loader's disk
		// cache.
		cacheDir = StorageUtils.getOwnCacheDirectory(application.getApplicationContext(), "supermarket_photo/Cache");
		File cach = StorageUtils.getOwnCacheDirectory(application.getApplicationContext(), "supermarket_photo/.nomedia");

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();

		}
		if (!cach.exists()) {
			cach.mkdirs();
		}
		Constant.init(this);
		MyVolley.init(this);
		// Must run after cacheDir is resolved, because the configuration wraps cacheDir in an
		// UnlimitedDiskCache.
		initImageLoadCofig();

		// The result arrives through the callback; a failure is only printed to standard output,
		// and startup continues either way.
		MCClient.init(this, "YOUR_MECHAT_APP_KEY", new OnInitCallback() {
			@Override
			public void onSuccess(String clientId) {
				// 调用成功
			}

			@Override
			public void onFailed(String error) {
				// 调用失败
				System.out.println(error+"---------------");
			}
		});
	}

	/**
	 * 配置图片加载类
	 */
	private void initImageLoadCofig() {
		// The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, and thread priority is
		// NORM_PRIORITY - 2 = 3. LIFO order starts the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiskCache(cacheDir)).discCacheFileCount(100)
				.writeDebugLogs() // Remove for release app
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * The queue is created on the first call and then reused, so every caller of this object
	 * shares one queue.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public static synchronized SuperMarketApplication getInstance() {
		return application;
	}

	/**
	 * Adds the specified request to the global queue using the given tag.
	 */
	public void addToRequestQueue(Request req, Object tag) {
		// The tag is what cancelPendingRequests matches on, so requests added with the same tag
		// can be cancelled together.
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	public void cancelPendingRequests(Object tag) {
		// Checks the field instead of calling getRequestQueue, so no queue is created just to
		// cancel; if nothing was ever added, there is nothing to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

}
