/*
 * Hosts the main screen behind a left sliding menu. onCreate sets up push registration, update
 * checks and analytics. initLeftMenu then adds LeftMenuFragment and ActivityFragment under the
 * tags "leftfragment" and "activityFragment". Each onStart posts a checkMsg request. checkHandler
 * stores the returned notice and active count, refreshes both fragments by tag, and may show a
 * rebate dialog through showFan. The static mContext and sp are reassigned on each onCreate and
 * used by the request and handler code.
 */
package com.cytalin.pailifan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.fragment.ActivityFragment;
import com.cytalin.pailifan.fragment.LeftMenuFragment;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.FileIO;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomAlertDialogLeft;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
	/**
	 * Null until initLeftMenu runs; isMenuOpen and on_off_leftmenu check for that.
	 */
	private SlidingMenu mSlidingMenu;

	private FragmentTransaction mFragmentTransaction;

	public static Context mContext;
	public static final String SHOW_TYPE_CHOSE_VIEW = "SHOW_TYPE_CHOSE_VIEW";
	public static final String CHAGE_CHOSE_RECEIVE = "CHAGE_CHOSE_RECEIVE";
	/**
	 * Overlay shown while the menu is open and hidden on close or on any touch on the menu.
	 */
	private FrameLayout mFrameLayout;

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long currTimemill;

	private View mView;

	String fileDir;

	private IntentFilter filter;
	
	
	static SpUtil sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// Stored under "registrationID" only when not null.
		String registrationID = UmengRegistrar.getRegistrationId(this);
		mPushAgent.setDebugMode(true);
		PushAgent.getInstance(this).onAppStart();
		mContext = this;
		sp = new SpUtil(mContext);
		if (registrationID != null) {
			sp.putVal("registrationID", registrationID);
			sp.commit();
		}
		// 强制锁定主界面为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MobclickAgent.setDebugMode(false);
		// 友盟更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 设置日志模式（自测app时可以查看自身log日志）
		UpdateConfig.setDebug(true);
		UmengUpdateAgent.setSlotId("YOUR_UMENG_SLOT_ID");

		UmengUpdateAgent.update(this);

		MobclickAgent.updateOnlineConfig(this);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mFrameLayout = (FrameLayout) findViewById(R.id.background);

		// Applying a default Configuration resets values such as font scale to 1 for these
		// resources, so text sizes do not follow the system font setting.
		Resources res = getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		initLeftMenu();

		FileIO.setContext(getBaseContext());
		// 记录屏幕宽高
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// Overwrites the size LoadingActivity stored, this time from Display.getWidth and
		// getHeight.
		Constant.ConValue.screenWidth = display.getWidth();
		Constant.ConValue.screenHeight = display.getHeight();
	}

	private void initLeftMenu() {
		int menuWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		setBehindContentView(R.layout.left_menu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// Leaves part of the content visible when the menu opens. For example, on a
		// 1080-pixel-wide screen, 1080 / 4 - 50 = 220 pixels stay visible.
		mSlidingMenu.setBehindOffset(menuWidth / 4 - 50);
		// Hides the overlay on any touch. Returning false lets the touch continue to the menu.
		mSlidingMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mFrameLayout.setVisibility(View.GONE);
				return false;
			}
		});
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Both fragments go in through one transaction. checkHandler finds them later by these
		// tags.
		mFragmentTransaction = this.getSupportFragmentManager()
				.beginTransaction();
		mFragmentTransaction.replace(R.id.left_menu, new LeftMenuFragment(),
				"leftfragment");
		ActivityFragment activityFragment = new ActivityFragment();
		mFragmentTransaction.replace(R.id.realtabcontent, activityFragment,
				"activityFragment");
		mFragmentTransaction.commit();

		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				MobclickAgent.onEvent(MainActivity.this,
						"event_sliding_menu");
				mFrameLayout.setVisibility(View.VISIBLE);
			}
		});

		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				mFrameLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Returns false when the menu has not been created yet.
	 */
	public boolean isMenuOpen() {
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			return true;
		}
		return false;
	}

	public void on_off_leftmenu() {
		if (mSlidingMenu != null) {
			mSlidingMenu.toggle();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so messages are checked each time this screen becomes visible.
		// The thread only builds and enqueues the request.
		new Thread(msgRunnable).start();
	}

	Runnable msgRunnable = new Runnable() {

		@Override
		public void run() {
			getcheckMsg();
		}
	};

	/**
	 * Back with the menu closed needs two presses within 2000 ms to exit. For example, presses at
	 * 10000 and 11500 kill the process, while a press at 13000 only shows the toast again. With
	 * the menu open, back goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && !mSlidingMenu.isMenuShowing()) {
			long currtime = System.currentTimeMillis();
			if (currtime - currTimemill > 2000) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"再点击一次返回键退出", Toast.LENGTH_SHORT);
				toast.show();
				currTimemill = currtime;
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts one form field "json" to checkMsg with city, id_member passed through Des.encryptDES,
	 * the device serial, the platform and the app version name. The raw response is handed to
	 * checkHandler.
	 */
	public void getcheckMsg() {
		String url = Constant.ConValue.PATH + "checkMsg";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						Message msg = checkHandler.obtainMessage();
						msg.obj = result;
						msg.sendToTarget();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(mContext);
				try {
					// city is left out when empty, while id_member is sent as "".
					String cityId = sp.getString("cityId");
					if (cityId != null && !"".equals(cityId)) {
						jsondata.put("city", cityId);
					}
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}
					// If the package lookup throws, serialno, platform and version are not added
					// and the partial json is still sent.
					PackageManager pm = mContext.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(
							mContext.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("serialno", uuid);
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("checkMsg");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * Handles the checkMsg response. Only "error" equal to the string "0" stores the notice and
	 * active count; otherwise both keys are cleared. Either way both fragments are refreshed.
	 */
	Handler checkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			try {
				if (result != null) {
					JSONObject response = new JSONObject(result);
					if (response.get("error").equals("0")) {
						if (response.has("notice")) {
							sp.putVal("notice",
									response.getString("notice"));
						} else {
							sp.putVal("notice", "");
						}
						if (response.has("active_count")) {
							String active_count = response
									.getString("active_count");
							SharedPreferencesUtils.putString(mContext,
									"active_count", active_count);
							// Shows the dialog only for a positive count while "showcount" is
							// still true. For example, "3" on a fresh launch shows it once; later
							// checks in the same launch do not.
							if (Integer.parseInt(active_count) > 0
									&& sp.getBool("showcount")) {
								sp.putVal("showcount", false);
								showFan(active_count);
							}
						} else {
							SharedPreferencesUtils.putString(mContext,
									"active_count", "");
						}
						// findFragmentByTag returns null before the fragments are attached, so
						// each refresh is skipped in that case.
						LeftMenuFragment mLeftMenuFragment = (LeftMenuFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										"leftfragment");
						if (mLeftMenuFragment != null) {
							mLeftMenuFragment.setMessagenotice();
						}
						ActivityFragment mActivityFragment = (ActivityFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										"activityFragment");
						if (mActivityFragment != null) {
							mActivityFragment.updateAllMessagestate();
						}
					} else {
						sp.putVal("notice", "");
						SharedPreferencesUtils.putString(mContext,
								"active_count", "");
						LeftMenuFragment mLeftMenuFragment = (LeftMenuFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										"leftfragment");
						if (mLeftMenuFragment != null) {
							mLeftMenuFragment.setMessagenotice();
						}
						ActivityFragment mActivityFragment = (ActivityFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										"activityFragment");
						if (mActivityFragment != null) {
							mActivityFragment.updateAllMessagestate();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Asks the application to cancel the requests queued with this activity, including a
		// checkMsg still in flight.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	/**
	 * Builds the rebate dialog with the count in its message. The positive button ("稍后再说") only
	 * dismisses. The negative button ("现在就去") dismisses and opens MyReceiptsActivity.
	 */
	public void showFan(final String active_count) {
		CustomAlertDialogLeft.Builder builder = new CustomAlertDialogLeft.Builder(
				mContext);
		builder.setTitle("提示");
		builder.setMessage("您当前有" + active_count + "个活动审核成功，请点击返利按钮领取现金");
		builder.setPositiveButton("稍后再说",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("现在就去",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent mIntent = new Intent(mContext,
								MyReceiptsActivity.class);
						startActivity(mIntent);
					}
				});
		// Skips showing the dialog when the activity is already finishing.
		if(!isFinishing()){
			builder.create().show();
		}
	}

}
