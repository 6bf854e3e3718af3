/*
 * Settings screen that shows the app version and shows or hides the logout button depending on
 * whether "id_member" is stored. Clicks are routed to onClick through afinal view injection and
 * lead to password change, a logout confirmation popup, cache clearing, the customer-service chat
 * or an update check. Confirming logout runs exite, which clears the stored user fields, hides the
 * button, shows a brief toast and deletes the WeChat authorization. getPhone posts a validation
 * request whose response is parsed by dataHandler. Umeng page tracking is paired across onResume
 * and onPause, and queued requests are cancelled in onStop.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.ToastUtil;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.SelectLoginPicPopupWindow;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCOptions;
import com.mechat.mechatlibrary.MCUserConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity{
	private Toast mToast;
	private SelectLoginPicPopupWindow menuWindow; 
	RequestQueue requestQueue;
	View frends_number;
	LayoutInflater factory;
	private String phone_number;
	/**
	 * afinal binds this field to the view id and wires its click to the method named "onClick"
	 * when initInjectedView runs. Until then every injected field is null.
	 */
	@ViewInject(id = R.id.retbtn, click = "onClick")
	CustomTextView back;

	@ViewInject(id = R.id.goregist, click = "onClick")
	Button exitLogin;

	@ViewInject(id = R.id.setting_amend, click = "onClick")
	LinearLayout setting_amend;

	@ViewInject(id = R.id.setting_clear, click = "onClick")
	LinearLayout setting_clear;

	@ViewInject(id = R.id.setting_weixin, click = "onClick")
	LinearLayout setting_weinxin;

	@ViewInject(id = R.id.setting_version, click = "onClick")
	LinearLayout setting_version;

	@ViewInject(id = R.id.setting_aboutus, click = "onClick")
	LinearLayout setting_aboutus;

	Context mContext;
	public static boolean showBage = true;
	SpUtil sp;
	private static final int THUMB_SIZE = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
			// Read before injection with plain findViewById, which works once setContentView has
			// run. If the package lookup fails, the label keeps its layout text; a versionName of
			// "2.1" shows as "V2.1".
			TextView versionname = (TextView) findViewById(R.id.version);
			PackageInfo pinfo;
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				String versionName = pinfo.versionName;
				versionname.setText("V" + versionName);
			} catch (PackageManager.NameNotFoundException e) {

			}

		// Must run after setContentView because it looks the annotated ids up in the inflated
		// layout.
		FinalActivity.initInjectedView(this);
		mContext = this;
		PushAgent.getInstance(mContext).onAppStart();
		sp = new SpUtil(mContext);

		ScreenManagers.getScreenManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked in onResume rather than onCreate so the button reflects a login made elsewhere,
		// for example after returning from the LoginActivity opened below. An empty string counts
		// as logged out, matching what clearSPData writes.
		if (sp.getString("id_member") == null
				|| sp.getString("id_member").equals("")) {
				exitLogin.setVisibility(View.GONE);
		} else {
				exitLogin.setVisibility(View.VISIBLE);
		}

		MobclickAgent.onResume(this);
	    MobclickAgent.onPageStart("设置");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	    MobclickAgent.onPageEnd("设置");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;

		// 修改密码
		case R.id.setting_amend:
			// Without a stored member id the user is sent to log in; otherwise
			// ForgetPasswordActivity opens with a "title" extra so it serves as the
			// change-password screen.
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(ins);
			} else {

				ScreenManagers.getScreenManager().addActivity(this);
				Intent intents = new Intent();
				intents.setClass(SettingActivity.this,
						ForgetPasswordActivity.class);
				intents.putExtra("title", "修改密码");
				startActivity(intents);
			}
			break;
		// 退出登录
		case R.id.goregist:
				MobclickAgent.onEvent(SettingActivity.this, "event_logout");
				// The popup is anchored at the bottom centre of the R.id.pops view; its buttons
				// are handled by itemsOnClick.
				menuWindow = new SelectLoginPicPopupWindow(SettingActivity.this, itemsOnClick);
				// 退出登录
				menuWindow.showAtLocation((View) findViewById(R.id.pops),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		// 清空缓存
		case R.id.setting_clear:
			// The cache is cleared only while the activity is not finishing.
			if (this != null && !isFinishing()) {
				clearCache();
			}
			break;
		// 在线客服
		case R.id.setting_weixin:
			//统计
			MobclickAgent.onEvent(SettingActivity.this, "event_customer");

			MCOptions mcOptions = new MCOptions(this);
			mcOptions.setShowAgentJoinEvent(true);
			mcOptions.setShowVoiceMessage(true);
			MCUserConfig mcUserConfig = new MCUserConfig();
			Map<String, String> userInfo3 = new HashMap<>();
			//此为社区中自定义用户昵称
			if (sp.getString("name")!=null&&!"".equals(sp.getString("name"))) {
				userInfo3.put("appNickName", sp.getString("name"));
			}
			if (sp.getString("sex")!=null&&!"".equals(sp.getString("sex"))) {
				userInfo3.put("sex", sp.getString("sex"));
			}
			if (sp.getString("phone")!=null&&!"".equals(sp.getString("phone"))) {
				userInfo3.put("tel", sp.getString("phone"));
			}
			if (sp.getString("address")!=null&&!"".equals(sp.getString("address"))) {
				userInfo3.put("address", sp.getString("address"));
			}
			//此处也也可以不传递唯一标识符：
			mcUserConfig.setUserInfo(mContext, userInfo3, null, null);
			MCOnlineConfig onlineConfig = new MCOnlineConfig();
			MCClient.getInstance().startMCConversationActivity(onlineConfig);
			break;
		// 版本更新
		case R.id.setting_version:
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(mContext);
			UmengUpdateAgent.setUpdateAutoPopup(true);// 是否弹窗
			// The listener turns status 0 into the update dialog and 1 to 3 into short toasts; any
			// other status shows nothing.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			break;

		// 关于我们
		case R.id.setting_aboutus:
			// Tapping about-us has no effect.
			break;

		default:
			break;
		}
	}

	// EXIT LOGION
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// The popup is dismissed for any button; only R.id.sure goes on to log out, and only while
		// the activity is not finishing.
		public void onClick(View v) {
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.sure:
				if (SettingActivity.this != null
						&& !SettingActivity.this.isFinishing()) {
					SharedPreferencesUtils.putBoolean(
							getApplicationContext(), "loginsucess", true);
					exite();
				}
				break;
			default:
				break;
			}

		}
	};

	// CLEAR LOGIN
	private void clearSPData() {
		// Values are overwritten with "" rather than removed, and one commit at the end writes
		// them all.
		sp.putVal("APP_LOGIN_USER_NAME", "");
		sp.putVal("APP_LOGIN_USER_PASSWORD", "");

		sp.putVal("APP_ID_MEMBER_INFO", "");
		sp.putVal("name", "");
		sp.putVal("sex", "");
		sp.putVal("mobilephone", "");
		sp.putVal("age", "");
		sp.putVal("address", "");
		sp.putVal("headPath", "");
		sp.putVal("head", "");
		sp.putVal("id_member", "");
		sp.putVal("bind_status", "");
		sp.putVal("phone", "");
		sp.putVal("birthday", "");
		sp.commit();

	}

	private ProgressDialog progressDialog;
	/**
	 * The progress dialog is dismissed before any branch runs. In case 1, "error" must be the
	 * string "0": a numeric 0 is parsed as an Integer and fails equals. A missing "description"
	 * throws, which skips both the toast and the follow-up thread. On a match, phoneThread starts,
	 * and it posts getPhone again.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!TextUtils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						String mess = response.getString("description");
						if (response.get("error").equals("0")) {
							new Thread(phoneThread).start();
							Toast.makeText(mContext, mess, Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Case 2 parses the body but takes no action on the result.
			case 2:
				String response_strs = (String) msg.obj;
				if (!TextUtils.isEmpty(response_strs)) {
					try {
						JSONObject response = new JSONObject(response_strs);

						if (response.get("error").equals("0")) {

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				if (progressDialog != null) {
					progressDialog.dismiss();

				}
				break;
			}
		}
	};

	public void getPhone() {
		requestQueue = Volley.newRequestQueue(mContext);
		// The path is appended directly to PATH, leading slash included.
		final String url = Constant.ConValue.PATH + "/memberValidate/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// what = 1 routes the body to dataHandler's case 1.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						// 发送消息
						dataHandler.sendMessage(msg);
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
				try {
					JSONObject jsondata = new JSONObject();
					// The login name comes from the value clearSPData blanks, so after logout the
					// server gets "".
					jsondata.put("loginname", sp.getString("APP_LOGIN_USER_NAME"));
					jsondata.put("phone", phone_number);
					params.put("json", jsondata.toString());
				}  catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// 设置Tag标签
		postRequest.setTag("memberValidate");
		// 设置超时时间
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// 将请求添加到队列中
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling in onStop drops in-flight requests whenever the screen leaves view, not only
		// when it is destroyed.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	/**
	 * getPhone only enqueues a request, so the thread started for this Runnable ends right after
	 * queuing.
	 */
	Runnable phoneThread = new Runnable() {
		public void run() {
			getPhone();
		}
	};

	/**
	 * Removes session cookies, the two WebView databases, and the webcache directory under files
	 * and the webviewCache directory under cache, each only if it exists.
	 */
	public void clearWebViewCache() {
		// 清理Webview缓存数据库
		CookieManager cm = CookieManager.getInstance();
		cm.removeSessionCookie();
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ "/webcache");
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}

		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory. The final delete also covers the plain-file case a second time.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}

			}
			file.delete();
		}

	}

	/**
	 * Empties four configured directories one level deep and reports success without checking any
	 * delete result.
	 */
	public void clearCache() {
		String filePath = Constant.ConValue.DELETE_PHOTO_PATHS;
		String filePath1 = Constant.ConValue.PHOTO_PATHS;
		String filePath2 = Constant.ConValue.DELETE_PHOTO_PATH1;
		String filePath3 = Constant.ConValue.Delete_PHOTO_CACH;
		deleteFilesByDirectory(new File(filePath));
		deleteFilesByDirectory(new File(filePath1));
		deleteFilesByDirectory(new File(filePath2));
		deleteFilesByDirectory(new File(filePath3));
		ToastUtil.showToast(this, "清除成功");
	}

	/**
	 * Only direct children are deleted; a subdirectory that still holds files survives because
	 * delete fails on it. A null, missing or non-directory path is skipped.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * One Toast is reused and cancelled after 500 ms, so repeated calls replace its text instead
	 * of queuing new toasts.
	 */
	public void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(SettingActivity.this, "", Toast.LENGTH_SHORT);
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
	 * Local login data is cleared and the UI updated before the WeChat authorization is revoked,
	 * so the user appears logged out whatever the revocation returns.
	 */
	public void exite() {
		clearSPData();
		exitLogin.setVisibility(View.GONE);
		showToast("已退出登录");
		exitlogin();
	}

	public void exitlogin() {
		// Revokes the WeChat OAuth through the "com.umeng.login" service; both callbacks are
		// empty, so the outcome is not checked.
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.login");
		mController.deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						
					}
				});
		
	}
}
