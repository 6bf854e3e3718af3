/*
 * Runs the launch screen. onCreate sends two POST requests. One asks for an important notice and
 * saves its content and URL to preferences. The other asks for a splash ad and saves its image URL
 * under "imgs". onCreate then starts a thread that sends an empty message to handler after 3
 * seconds. At that moment handler reads "imgs". If a URL is stored, it shows the ad and moves to
 * MainActivity 5 seconds later; otherwise it opens GuideActivity on the first such launch and
 * MainActivity on later ones. The go_type and go_to_value fields, filled from the ad response by
 * handlers, decide what a tap on the ad does.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.position.GaodeLocation;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class LoadingActivity extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for toasts, push setup and the ad's view intent.
	 */
	Context mContext;

	/**
	 * Started in onCreate with the application context and stopped in onDestroy.
	 */
	private GaodeLocation location;

	/**
	 * Preferences file "firstIn", which holds the "isFirst" flag read by handler.
	 */
	SharedPreferences sharedPreferences;

	private ImageView iv_add;
	/**
	 * Made visible in showADS once the ad image has finished loading.
	 */
	RelativeLayout rl_show;
	SpUtil sp;
	/**
	 * Parses the ad response that getSplah sends as message what 2. When "error" is "0", it keeps
	 * img, go_type and go_to_value in fields and stores img under "imgs", or stores "" if img is
	 * missing or empty. Any other error value stores "". An empty response stores nothing, so the
	 * value saved on an earlier launch stays. A missing "error" key throws, the exception is
	 * caught, and "imgs" is likewise left unchanged.
	 */
	Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				String response_strs = (String) msg.obj;
				if (!TextUtils.isEmpty(response_strs)) {
					try {
						JSONObject mJsonObject = new JSONObject(response_strs);
						String error = mJsonObject.getString("error");
						if ("0".equals(error)) {
							if (mJsonObject.has("img")) {
								img = mJsonObject.getString("img");
							}
							if (mJsonObject.has("go_type")) {
								go_type = mJsonObject.getString("go_type");
							}
							if (mJsonObject.has("go_to_value")) {
								go_to_value = mJsonObject
										.getString("go_to_value");
							}
							if (img != null && !"".equals(img)) {
								sp.putVal("imgs", img);
							} else {
								sp.putVal("imgs", "");
							}
						} else {
							sp.putVal("imgs", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Read from the default display in onCreate before getSplah is called, because the ad request
	 * sends both values as strings.
	 */
	Integer width;
	Integer height;
	/**
	 * Receives the single message from the 3-second thread. The ad response can arrive later than
	 * that, so "imgs" may still hold the value saved on an earlier launch. The ad shown is
	 * whatever is stored when this runs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {// 已跳过则不再跳转
				return;
			}
			String img = sp.getString("imgs");
			if (img != null && !"".equals(img)) {
				showADS(img);
				// Keeps the ad on screen for 5 seconds, so a launch with an ad lasts 3 s + 5 s = 8
				// s. goMain drops this runnable through removeCallbacksAndMessages.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(LoadingActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 5000);
			} else {
				// Defaults to true, so a fresh install goes to GuideActivity. The flag is cleared
				// only on this path. Launches that show an ad leave it untouched, so the guide
				// appears on the first launch without an ad.
				boolean isFirst = sharedPreferences
						.getBoolean("isFirst", true);
				if (isFirst) // 如果是第一次启动，则先进入功能引导页
				{
					// commit writes synchronously before the activity finishes, so the next launch
					// already reads false.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isFirst", false);
					editor.commit();

					Intent intent = new Intent(LoadingActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					// 如果不是第一次启动app，则直接进入主页
					Intent intent = new Intent(LoadingActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
	};

	private String img;

	/**
	 * Set only from the ad response; onClick acts only when both this and go_to_value are
	 * non-empty.
	 */
	private String go_type;

	private String go_to_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);
		// Turns off automatic activity timing, so the onPageStart and onPageEnd calls in onResume
		// and onPause record this screen under its own page name.
		MobclickAgent.openActivityDurationTrack(false);
		// 获取屏幕宽度
		WindowManager wm = this.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();
		// 获取屏幕高度
		height = wm.getDefaultDisplay().getHeight();
		iv_add = (ImageView) findViewById(R.id.load_ad);
		iv_add.setOnClickListener(this);
		rl_show = (RelativeLayout) findViewById(R.id.rl);

		mContext = this;
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.onAppStart();

		location = GaodeLocation.getGaodeLocation();
		location.goLocation(getApplicationContext());

		sharedPreferences = this.getSharedPreferences("firstIn", Context.MODE_PRIVATE);

		DisplayMetrics dm = new DisplayMetrics();
		sp = new SpUtil(mContext);
		// The notice request is sent before the ad request. Neither blocks the 3-second timer
		// below.
		getUpdateMessage();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Publishes the display-metrics size to the shared Constant values that other screens
		// read.
		Constant.ConValue.screenWidth = dm.widthPixels;
		Constant.ConValue.screenHeight = dm.heightPixels;

		getSplah();
		// Reset to true on every launch. MainActivity's checkHandler sets it to false after
		// showing the rebate dialog, so that dialog appears at most once per launch.
		sp.putVal("showcount", true);
		// The thread only sleeps. The message is handled on the thread that created handler, which
		// is the one that constructed this activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					Message message = handler.obtainMessage();
					message.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
		// Gives "bind_status" the value "2" only when it is empty; an existing value is kept.
		String bind_status = SharedPreferencesUtils.getStringValue(mContext,"bind_status");
		if ("".equals(bind_status)) {
			SharedPreferencesUtils.putString(mContext, "bind_status", "2");
		}
	}

	/**
	 * Posts {"platform":"android"} in the form field "json". When "error" is "0", it copies
	 * list.content into "updatecontent" and list.url into both "updateurl" and "webupdateurl". Any
	 * other error value leaves those keys as they were. A network failure shows a toast.
	 */
	private void getUpdateMessage() {
		String url = Constant.ConValue.PATH + "importantNotice";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject mJsonObject = new JSONObject(response);
							String error = mJsonObject.getString("error");
							if ("0".equals(error)) {
								JSONObject mObject = mJsonObject
										.getJSONObject("list");
								if (mObject.has("content")
										&& !"".equals(mObject.has("content"))) {
									sp.putVal("updatecontent",
											mObject.getString("content"));
								}
								if (mObject.has("url")
										&& !"".equals(mObject.has("url"))) {
									sp.putVal("updateurl",
											mObject.getString("url"));
									sp.putVal("webupdateurl",
											mObject.getString("url"));
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				JSONObject jsonObject = new JSONObject();
				Map<String, String> param = new HashMap<String, String>();
				try {
					jsonObject.put("platform", "android");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				param.put("json", jsonObject.toString());
				return param;
			}
		};
		postRequest.setTag("importantNotice");
		// Timeout of 5000 ms with one retry. A backoff multiplier of 1.0 doubles the retry's
		// timeout to 10000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * Back is ignored, so the splash can be left only through the timer or goMain.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Leaves the splash at once. Removing handler's callbacks and messages drops both the pending
	 * 5-second runnable and a 3-second message not yet delivered. After finish, anything that
	 * still arrives returns early through the isFinishing check.
	 */
	public void goMain(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	/**
	 * go_type "1" treats go_to_value as a URI and opens it with ACTION_VIEW. "4" and every other
	 * type do nothing.
	 */
	protected void clickADS(String go_type, String go_to_value) {
		if ("1".equals(go_type)) {
			Uri uri = Uri.parse(go_to_value);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(it);
		} else if ("4".equals(go_type)) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("启动页"); // 统计页面

	}

	/**
	 * Loads img into iv_add with memory and disk caching and EXIF orientation applied. rl_show
	 * becomes visible only on success, so a failed load leaves it as it was while the 5-second
	 * timer still runs.
	 */
	protected void showADS(String img) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		ImageLoader.getInstance().displayImage(img, iv_add, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						rl_show.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("启动页");

	}

	/**
	 * Posts the ad request and hands the raw response to handlers as what 2. The body is one form
	 * field "json" with city ("collectCityId", or "" when unset), id_ad_type fixed at "2", and the
	 * screen size as strings, e.g. width "1080" and height "1920".
	 */
	public void getSplah() {
		String url = Constant.ConValue.PATH + "getAds/";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = handlers.obtainMessage();
						msg.obj = response;
						msg.what = 2;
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
				try {
					if (sp.getString("collectCityId") != null
							&& !sp.getString("collectCityId").equals("")) {
						jsondata.put("city", sp.getString("collectCityId"));

					} else {
						jsondata.put("city", "");
					}
					jsondata.put("id_ad_type", "2");
					jsondata.put("width", width.toString());
					jsondata.put("height", height.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getAds");
		// Timeout of 3000 ms with one retry at 6000 ms. A response can therefore come up to about
		// 9 s after sending, well after the 3-second timer.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Asks the application to cancel the requests queued with this activity when the screen
		// stops.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (location != null) {
			location.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_ad:
			// Ignores taps until the ad response has supplied both a type and a target value.
			if (go_type != null && !"".equals(go_type) && go_to_value != null
					&& !"".equals(go_to_value)) {
				clickADS(go_type, go_to_value);
			}
			break;
		default:
			break;
		}
	}
}
