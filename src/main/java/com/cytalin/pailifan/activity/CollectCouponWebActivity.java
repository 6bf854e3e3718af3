package com.cytalin.pailifan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.UMShareUtils;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One onClick serves the favorites-list icon, share, commission, collect and reload views. The
 * back and close buttons have their own listeners.
 */
public class CollectCouponWebActivity extends FragmentActivity implements OnClickListener {

	private RelativeLayout web;
	private CustomTextView goback;
	private CustomTextView coupon_close;
	private CustomTextView settitle;
	/**
	 * Starts as the "url" extra and is loaded at the end of onCreate. goShare later overwrites it
	 * with the share link returned by the server.
	 */
	private String url;
	private String title_name;
	private ProgressBar mProgressBar;
	private WebView webview;
	private CustomTextView collect;
	private CustomTextView activity_count;
	private CustomTextView money;
	private ImageView commission;
	/**
	 * The "commission" extra. When it is "1", the commission button can show, and onReceivedTitle
	 * and goback adjust it and the title.
	 */
	private String comm;

	private ImageView iv;
	private Button reload;
	/**
	 * Stays true from onCreate until the first progress callback below 100. That callback turns
	 * network images back on.
	 */
	boolean blockLoadingNetworkImage = false;
	private ImageView networkerrorimageview;
	private ImageView share;
	private String pic;
	private ProgressWheelDialog mDialog;
	String couponid;
	String id_coupon;
	String desc;
	/**
	 * The "flag" extra. A value of "1" shows the share icon, the bottom bar and the favorites-list
	 * icon, and any other value hides all three.
	 */
	private String flag;
	/**
	 * The "is_favorite" extra, which goCollect reads to pick its "type". The local variable of the
	 * same name in updateData does not change this field.
	 */
	private String is_favorite;
	/**
	 * The activity id sent by updateData, goCollect and getShareData.
	 */
	private String id_active;
	private Toast mToast;

	public static String sucess = null;

	SpUtil sp;

	/**
	 * Static, and set to the current instance in onCreate. Dialogs, intents, toasts and request
	 * parameters all read it.
	 */
	public static Context mContext;
	private String shareUrl;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_web);
		web = (RelativeLayout) findViewById(R.id.web);

		mContext = this;

		flag = getIntent().getStringExtra("flag");
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		webview = (WebView) findViewById(R.id.coupon_webview);
		settitle = (CustomTextView) findViewById(R.id.settitle);
		goback = (CustomTextView) findViewById(R.id.goback);
		goback.setOnClickListener(goAction);
		is_favorite = getIntent().getStringExtra("is_favorite");
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);

		collect = (CustomTextView) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		RelativeLayout bottom_choose = (RelativeLayout) findViewById(R.id.bottom_choose);
		// This local refers to the same view as the share field, so the listener is simply set
		// again.
		ImageView share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);

		activity_count = (CustomTextView) findViewById(R.id.activity_count);
		money = (CustomTextView) findViewById(R.id.money);
		iv = (ImageView) findViewById(R.id.iv);
		iv.setOnClickListener(this);
		if ("1".equals(flag)) {
			share.setVisibility(View.VISIBLE);
			bottom_choose.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		} else {
			share.setVisibility(View.GONE);
			bottom_choose.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}
		comm = getIntent().getStringExtra("commission");
		commission = (ImageView) findViewById(R.id.commission);
		commission.setOnClickListener(this);
		if ("1".equals(comm)) {
			commission.setVisibility(View.VISIBLE);
		} else {
			commission.setVisibility(View.GONE);
		}
		RelativeLayout rtitle = (RelativeLayout) findViewById(R.id.title);
		id_active = getIntent().getStringExtra("id_active");
		String back = getIntent().getStringExtra("back");
		// A "back" extra of "1" hides the whole title bar and gives the web view a colored
		// background instead of white.
		if ("1".equals(back)) {
			rtitle.setVisibility(View.GONE);
			webview.setBackgroundColor(Color.rgb(00, 191, 223));
		} else {
			rtitle.setVisibility(View.VISIBLE);
			webview.setBackgroundColor(Color.WHITE);
		}
		coupon_close = (CustomTextView) findViewById(R.id.copon_close);
		coupon_close.setOnClickListener(goFinsh);

		PushAgent.getInstance(mContext).onAppStart();
		sp = new SpUtil(this);

		goback.setOnClickListener(goAction);
		// The URL and page name are read here. The page is only loaded at the end of onCreate,
		// after both clients are installed, so the first navigation already goes through them.
		url = getIntent().getStringExtra("url");
		title_name = getIntent().getStringExtra("name");
		WebSettings webSettings = webview.getSettings();

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		reload = (Button) findViewById(R.id.reload);
		reload.setOnClickListener(this);
		networkerrorimageview = (ImageView) findViewById(R.id.networkerrorimageview);

		// Network images stay blocked until onProgressChanged reports its first progress below
		// 100.
		webview.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;

		// Exposes an object named "app" to the page's JavaScript, so the page can call
		// app.onClose() to close this screen. On newer platform levels only methods marked
		// @JavascriptInterface can be reached from script.
		webview.addJavascriptInterface(new JsCallback() {
			@Override
			@JavascriptInterface
			public void onClose() {
				finish();
			}
		}, "app");
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A value of 100 hides the bar. Otherwise the first callback only unblocks images,
				// and later ones show the bar again if it was hidden. For example, 10, 60, 100
				// unblocks at 10, shows the bar at 60 and hides it at 100.
				super.onProgressChanged(view, newProgress);
				// 设置ProgressBar的当前进度
				mProgressBar.setProgress(newProgress);
				// 当ProgressBar的进度达到100的时候，让ProgressBar消失
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else if (blockLoadingNetworkImage) {
					// 首次进度回调时恢复加载网络图片
					webview.getSettings().setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;
				} else if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// With commission on, the button is hidden only on the page whose title matches
				// the fixed text, and it shows on every other page. The title bar always takes the
				// page title.
				if ("1".equals(comm)) {
					if ("收佣说明".equals(title)) {
						commission.setVisibility(View.GONE);
					} else {
						commission.setVisibility(View.VISIBLE);
					}
				} else {
					commission.setVisibility(View.GONE);
				}
				settitle.setText(title);
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the error views and closes the progress dialog that the smt share path may
				// have opened.
				super.onPageFinished(view, url);
				reload.setVisibility(View.GONE);
				networkerrorimageview.setVisibility(View.GONE);

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows the reload button and error image. They stay visible until a later page
				// finishes loading.
				super.onReceivedError(view, errorCode, description, failingUrl);
				reload.setVisibility(View.VISIBLE);
				networkerrorimageview.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order: an exact match with the stored update URL, then the smt
				// scheme, then everything else. The method always returns true, so the WebView
				// never navigates by itself, and only the last branch loads the URL, in this view.
				String webupdateurl = sp.getString("webupdateurl");
				if (null != webupdateurl && !"".equals(webupdateurl)
						&& webupdateurl.equals(url)) {
					Uri uri = Uri.parse(webupdateurl);
					// 启动浏览器
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(it);
				} else if (url.startsWith("smt://")) {
					String[] protoal = url.split("://");
					if (protoal[0].equals("smt")) {
						if (protoal[1].trim().contains("shareGame")) {
							String[] message = protoal[1].split("param=");
							if (message[1].length() > 0) {
								String city_id = SharedPreferencesUtils
										.getStringValue(getApplicationContext(),
												"collectCityId");
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(message[1]);
									String tag = jsonObject.getString("tag");
									String param = jsonObject
											.getString("param");
									// The dialog is created once and reused. It is closed by the
									// share response, the share error or onPageFinished.
									if (mDialog == null) {
										mDialog = new ProgressWheelDialog(
												mContext,
												R.style.Custom_Progress);
										mDialog.setPrompt("正在加载...");
									}
									mDialog.show();
									// Tag "3" with param "5" goes straight to the invite screen,
									// or to login when u_member is empty. Any other tag sends the
									// raw JSON text as a share request.
									if ("3".equals(tag) && "5".equals(param)) {
										if (u_member != null
												&& !u_member.equals("")) {
											Intent mIntent = new Intent(
													mContext,
													InviteFriendsActivity.class);
											startActivity(mIntent);
										} else {
											Intent ins = new Intent();
											ins.setClass(mContext,
													LoginActivity.class);
											startActivity(ins);
										}
									} else {
										getShareGame(message[1], tag, city_id);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// These keyword checks are separate ifs, not else-ifs. A URL containing
						// more than one keyword triggers each matching action.
						if (protoal[1].trim().contains("my_wallet")) {
							Intent mIntent = new Intent();
							mIntent.setClass(mContext,
									TakeMoneyActivity.class);
							startActivity(mIntent);
						}

						if (protoal[1].trim().contains("uploadTicket")) {

							// Takes the text between the first and second "=". For example,
							// "uploadTicket?param=42" passes "42" to the camera screen, along with
							// collect "1".
							String param = protoal[1].split("=")[1];
							Intent mIntent = new Intent();
							mIntent.setClass(CollectCouponWebActivity.this,
									BrandTakeCameraActivity.class);
							mIntent.putExtra("param", param);
							mIntent.putExtra("collect", "1");
							startActivity(mIntent);
						}

						if (protoal[1].trim().contains("memberInvite")) {
							finish();
						}
					}
				} else {
					MobclickAgent.onEvent(CollectCouponWebActivity.this,
							"Shouyongshuoming_Meizhoushouyong");
					webview.loadUrl(url);
				}
				return true;
			}

		});

		// Starts the first load. onResume will then reload the page once.
		webview.loadUrl(url);
	}

	/**
	 * Posts to getMemberFavoriteData. An "error" of "0" fills the participation count, the total
	 * amount and the collect button's state, and any other value shows the server's description.
	 * Volley failures are ignored.
	 */
	private void updateData() {
		final String url = Constant.ConValue.PATH + "getMemberFavoriteData";

		StringRequest mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String error = jsonObject.getString("error");
							if ("0".equals(error)) {
								JSONObject mObject = jsonObject
										.getJSONObject("favorite_list");
								// The count is put inside fixed text, and the amount is shown as
								// the server sends it.
								activity_count.setText("已参与"
										+ mObject.getString("fav_count")
										+ "个活动");
								money.setText(mObject
										.getString("fav_total_amount"));
								String is_favorite = mObject
										.getString("is_favorite");
								// An "is_favorite" of "1" locks the collect button in its "already
								// added" look. Any other value makes it clickable again with its
								// normal background.
								if ("1".equals(is_favorite)) {
									collect.setClickable(false);
									collect.setBackgroundColor(0x33F04C42);
									collect.setText("已加入收藏清单");
								} else {
									collect.setClickable(true);
									collect.setBackgroundResource(R.drawable.collect_shape);
									collect.setText("加入收藏清单");
								}
							} else {
								String description = jsonObject
										.getString("description");
								Toast.makeText(mContext, description, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			// Sends one form field, "json", holding a JSON string. A stored member id is
			// DES-encrypted, and an empty string is sent when there is none.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(
						mContext, "id_member");
				try {
					if (id_member != null && !"".equals(id_member)) {
						jsonObject.put("id_member",
								Des.encryptDES(id_member));
					} else {
						jsonObject.put("id_member", "");
					}
					jsonObject.put("id_active", id_active);
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		SuperMarketApplication.getInstance().getRequestQueue().add(mRequest);

	}

	/**
	 * The close button finishes the screen at once, whatever web history there is.
	 */
	private OnClickListener goFinsh = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * goback() must run before webview.goBack(). It reads the entry at the current index minus
	 * one, which is the page about to be shown only until goBack moves the index.
	 */
	private OnClickListener goAction = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (webview.canGoBack()) {
				goback();
				webview.goBack();
			} else {
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Every view handled here, including reload, needs a non-empty u_member. Without one the
		// tap opens the login screen instead.
		if (u_member == null || u_member.equals("")) {
			// 未登录，跳到登录页面
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {

			case R.id.iv:
				MobclickAgent.onEvent(CollectCouponWebActivity.this,
						"Shoucangqingdan_Xiangqing");
				Intent mIntent = new Intent(this, FavorActivity.class);
				startActivity(mIntent);
				break;
			case R.id.share: 
				MobclickAgent.onEvent(CollectCouponWebActivity.this,
						"Fenxianghuodong_Xiangqing");
				getShareData();
				break;
			case R.id.commission:
				MobclickAgent.onEvent(CollectCouponWebActivity.this,
						"Yaoqinghaoyou_Meizhoushouyong");
				Intent nIntent = new Intent(this, InviteFriendsActivity.class);
				startActivity(nIntent);
				break;
			case R.id.collect:
				MobclickAgent.onEvent(CollectCouponWebActivity.this,
						"Tianjiashoucang_Xiangqing");
				goCollect();

				break;
			case R.id.reload:
				webview.reload();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reuses a single Toast, so quick repeated calls replace the text instead of stacking. It is
	 * centered and cancelled after 500 ms, which is shorter than LENGTH_SHORT.
	 */
	public void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(message);

		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
			}
		}, 500);
	}

	/**
	 * Posts to favoriteActive. On "error" "0" it locks the collect button, shows a toast and calls
	 * updateData to refresh the counts. Otherwise it shows the server's description.
	 */
	private void goCollect() {
		String url = Constant.ConValue.PATH + "favoriteActive";
		StringRequest mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String error = jsonObject.getString("error");
							if ("0".equals(error)) {
								collect.setClickable(false);
								collect.setBackgroundColor(0x33F04C42);
								collect.setText("已加入收藏清单");
								showToast("已加入收藏清单");
								updateData();
							} else {
								String description = jsonObject
										.getString("description");
								showToast(description);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(
						mContext, "id_member");
				try {
					// The member id key is left out entirely when no id is stored. updateData
					// sends an empty string instead.
					if (id_member != null && !"".equals(id_member)) {
						jsonObject.put("id_member",
								Des.encryptDES(id_member));
					}
					jsonObject.put("id_active", id_active);

					// An is_favorite extra of "1" sends type "2", and any other value, null
					// included, sends "1".
					jsonObject.put("type", "1".equals(is_favorite) ? "2" : "1");
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		SuperMarketApplication.getInstance().getRequestQueue().add(mRequest);
	}

	/**
	 * 获取分享数据
	 */
	private void getShareData() {

		// Requests share content for this activity with tag "2" and a param holding the id as a
		// JSON string. City is added only when a collect city id is stored.
		String url = Constant.ConValue.PATH + "/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						goShare(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();
					String id_member = SharedPreferencesUtils.getStringValue(
							mContext, "id_member");
					// When no id is stored, the login screen is opened from inside getParams. The
					// request still goes out, just without id_member.
					if (id_member != null && !id_member.equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						Intent ins = new Intent();
						ins.setClass(mContext, LoginActivity.class);
						startActivity(ins);
					}
					JSONObject param = new JSONObject();
					param.put("id", id_active);
					jsondata.put("param", param.toString());
					jsondata.put("tag", "2");
					String collectCityId = SharedPreferencesUtils
							.getStringValue(mContext, "collectCityId");
					if (collectCityId != null && !"".equals(collectCityId)) {
						jsondata.put("city", collectCityId);
					}
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setTag("tag_one");
		// A 5000 ms timeout with one retry and a multiplier of 1.0. Volley adds timeout times
		// multiplier on each retry, so the second try waits 10000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		// The activity passed here is the same one onStop passes to cancelPendingRequests.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	// 取消tag
	@Override
	protected void onStop() {
		// Cancels this screen's pending share requests once it is no longer visible.
		super.onStop();
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	/**
	 * Same endpoint and retry rules as getShareData. Here param is the raw JSON text from an smt
	 * link, and tag comes from that JSON.
	 */
	public void getShareGame(String mess, String tag, String city) {

		String url = Constant.ConValue.PATH + "/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						goShare(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();
					String id_member = SharedPreferencesUtils.getStringValue(
							mContext, "id_member");
					if (id_member != null && !id_member.equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						Intent ins = new Intent();
						ins.setClass(mContext, LoginActivity.class);
						startActivity(ins);
					}

					jsondata.put("param", mess.toString());
					jsondata.put("tag", tag);
					// Android's JSONObject.put with a null value removes the key, so a missing
					// city id sends no "city" at all.
					jsondata.put("city", city);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setTag("tag_one");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * An empty response, an "error" value other than "0", or bad JSON makes this return without
	 * sharing. Only a string "0" passes the equals test, so a numeric 0 would fail it.
	 */
	protected void goShare(String response) {
		boolean empty = TextUtils.isEmpty(response);
		try {
			if (!empty) {
				JSONObject responses = new JSONObject(response);
				if (responses.get("error").equals("0")) {
					JSONObject array = responses
							.getJSONObject("list");
					// When the response has no "pic", the previous picture is kept. A missing
					// description, by contrast, is reset to an empty string.
					if (array.has("pic")) {
						pic = array.getString("pic");

					}
					url = array.getString("url");
					String title = array.getString("title");
					if (array.has("description")) {
						desc = array.getString("description");
					} else {
						desc = "";
					}
					String param = responses.getString("param");
					UMShareUtils mShareUtils = new UMShareUtils();
					mShareUtils
							.setRefreshListener(new UMShareUtils.RefreshListener() {

								// After sharing, the helper's refresh callback reloads the page so
								// it can show the new state.
								@Override
								public void refresh() {
									if (webview != null) {
										webview.reload();
									}
								}
							});
					mShareUtils.goShare(this, url, title, pic, desc, param);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the title-bar back button, but when there is no web history the key falls
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			goback();
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For commission pages it resets the title to fixed text, and otherwise hides the commission
	 * button. If a previous entry exists, it shows the close button and looks up that page's title
	 * in the background.
	 */
	private void goback() {

		if ("1".equals(comm)) {
			settitle.setText("每日收佣");
			commission.setVisibility(View.VISIBLE);
		} else {
			commission.setVisibility(View.GONE);
		}
		WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
		if (mWebBackForwardList.getCurrentIndex() - 1 >= 0) {
			coupon_close.setVisibility(View.VISIBLE);
			WebHistoryItem mwWebHistoryItem = mWebBackForwardList
					.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1);
			final String url = mwWebHistoryItem.getUrl();

			// 后台抓取上一页标题
			new Thread() {
				public void run() {
					try {
						// A Jsoup POST with a 1000 ms timeout runs off the main thread. The first
						// title element is shown on the UI thread, or title_name if there is none,
						// and on an IOException the title is left as it is.
						Document doc = Jsoup.connect(url).timeout(1000).post();
						Document mydoc = Jsoup.parse(doc.toString());
						Element select = mydoc.select("title").first();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								settitle.setText(select == null ? title_name
										: select.text());
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * The member id cached in onResume. When it is null or empty, click handling and the invite
	 * link send the user to login.
	 */
	private String u_member;

	@Override
	public void onResume() {
		super.onResume();
		// The page start is reported under title_name. onPause ends it under the same name.
		MobclickAgent.onPageStart(title_name);
		MobclickAgent.onResume(this);
		// Reloads on every resume so the page reflects changes made on other screens, such as
		// login or favorites. Then it reads the login state again and refreshes the favorite
		// stats.
		if (webview != null)
			webview.reload();
		u_member = SharedPreferencesUtils.getStringValue(this, "id_member");
		updateData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title_name);
		MobclickAgent.onPause(this);
	}

	/**
	 * The type of the JavaScript bridge object. Its single method lets the page close this screen.
	 */
	public interface JsCallback {
		public void onClose();
	}
}
