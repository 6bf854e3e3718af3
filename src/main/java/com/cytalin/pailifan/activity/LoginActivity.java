/*
 * Runs a four-page login and registration pager and logs in automatically when the last page is
 * shown, using values that earlier pages left in shared preferences. The login is a Volley POST.
 * Its response goes to myHandler as message 1, which parses the JSON, saves member and profile
 * fields through SpUtil, sets the "loginsucess" flag, closes the tracked screens and clears the
 * cached registration values. A missing connection becomes message 2. Fragments move the pager
 * through gonext, goback and getcurrentitem, while Back and Enter are handled here.
 */
package com.cytalin.pailifan.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.fragment.LoginFragment;
import com.cytalin.pailifan.fragment.LoginSucessFragment;
import com.cytalin.pailifan.fragment.RegistCodeFragment;
import com.cytalin.pailifan.fragment.RegistFragment;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.ShowInformationDialog;
import com.cytalin.pailifan.view.ViewPagerFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity{

	/**
	 * The order of this list fixes the page indices: 0 login, 1 registration, 2 code, 3 success.
	 * The page listener and the key handling rely on these positions.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	private LoginFragment mLoginFragment;
	private RegistFragment mRegistFragment;
	private RegistCodeFragment mRegistCodeFragment;
	private LoginSucessFragment mLoginSucessFragment;
	
	/**
	 * Created in onCreate, so the save methods and the request parameters must not run before
	 * onCreate.
	 */
	private SpUtil cookie;

	/**
	 * Filled from preferences when page 3 is selected, then read by the request parameters and the
	 * success handler.
	 */
	private String password, guid, phone;
	private ViewPagerFragment view_pager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_regist);
		cookie = new SpUtil(this);
		
		view_pager = (ViewPagerFragment) findViewById(R.id.view_pager);
		// The list must be filled before the adapter is set, because getCount and getItem read it
		// directly.
		initFragment();
		view_pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Index 3 is the success page. Reaching it starts a login with what registration
				// stored under the "cpassword", "cguid" and "cphone" keys.
				if(position == 3){
					password = SharedPreferencesUtils.getStringValue(LoginActivity.this, "cpassword");
					guid = SharedPreferencesUtils.getStringValue(LoginActivity.this, "cguid");
					phone = SharedPreferencesUtils.getStringValue(LoginActivity.this, "cphone");
					goThread();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
	}

	/**
	 * Nothing is persisted until commit, so all five values are written together. The pass
	 * argument is never stored.
	 */
	private void saveLoginInfo2SP(String name,String pass, String id_member_info, String id_member, String validate)
	{
		cookie.putVal("APP_LOGIN_USER_NAME", name);
		// 不在本地保存明文密码
		cookie.putVal("APP_LOGIN_USER_PASSWORD", "");
		cookie.putVal("APP_ID_MEMBER_INFO", id_member_info);
		cookie.putVal("id_member", id_member);
		cookie.putVal("validate", validate);
		cookie.commit();
	}
	
	/**
	 * Caches the profile fields returned by the login call under fixed keys, committed as one
	 * batch.
	 */
	public void saveinfo(String sex,String name,String mobilephone,String age,String adrress,String head){
		cookie.putVal("sex", sex);
		cookie.putVal("name", name);
		cookie.putVal("phone", mobilephone);
		cookie.putVal("age", age);
		cookie.putVal("address", adrress);
		cookie.putVal("head", head);
		cookie.commit();
	}
	//判断是否登录成功
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A what of 1 carries the raw response string. A what of 2 means no connection was
			// found before sending.
			switch (msg.what) {
			// 会员登陆方法
			case 1: {
				// 会员登陆
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						// The server marks success with error equal to the string "0". Any other
						// value shows the server's description text.
						if (response.get("error").equals("0")) {
							// 保存用户信息
							JSONObject userobj = response.getJSONObject("memberlist");
							// 存贮id_member_info
							String id_member_infos = userobj.get("id_member_info").toString();
							saveLoginInfo2SP(phone, password, id_member_infos,
									userobj.getString("id_member"), userobj.getString("validate"));
							saveinfo(userobj.getString("sex"), userobj.getString("name"),
									userobj.getString("phone"), userobj.getString("age"),
									userobj.getString("address"), userobj.getString("head"));
							SharedPreferencesUtils.putBoolean(LoginActivity.this, "loginsucess", true);
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							// Closes the screens tracked by ScreenManagers before MainActivity may
							// be opened, so the main screen starts on its own.
							ScreenManagers.getScreenManager().exit();
							// 登录后一个页面跳转
							if (guid != null) {
								Intent in = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(in);
							}
							if (LoginActivity.this != null) {
								// Clears the cached registration values so a later visit to page 3
								// does not log in with them again.
								clear();
								finish();
							}
						} else {
							Toast.makeText(LoginActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Dismisses the progress dialog on success, on a server error and on a
						// parse failure.
						CustomProgressDialog.promiss();
					}
				}
				break;
			}
			// 没有网络
			case 2:
				CustomProgressDialog.promiss();
				Toast.makeText(LoginActivity.this, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Runs on a background thread. Results reach the UI only through myHandler, which is the only
	 * place that touches widgets.
	 */
	Runnable loginThread = new Runnable() {
		@Override
		public void run() {
			// 如果网络通常 发送数据获取信息
			if (AppTools.isConnect(LoginActivity.this)) {
				resquestLogon();
			} else {
				myHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Shows the blocking dialog before the thread starts. The handler or the Volley error listener
	 * dismisses it later.
	 */
	private void goThread() {
		CustomProgressDialog.show(LoginActivity.this, "正在登录", true, null);
		new Thread(loginThread).start();
	}
	
	// 请求登录验证
	public void resquestLogon() {

		String url = Constant.ConValue.PATH + "login";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other queued requests tagged "login", so only this response
						// is processed.
						MyVolley.getRequestQueue().cancelAll("login");
						Message msg = myHandler.obtainMessage();
						try {
							// For a null response, what stays 0 and the handler's default branch
							// ignores the message.
							if (response != null) {
								msg.what = 1;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (Exception e) {
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley delivers errors on the main thread, so the dialog and toast can
						// be used here without the handler.
						CustomProgressDialog.promiss();
						Toast.makeText(LoginActivity.this, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Everything is sent as one form field named "json". An example body is
				// {"password":…,"serialno":…,"city":"","platform":"android","version":…,"phone":…}.
				// If an exception is thrown first, the map is returned without the field.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();

				String uuid = Constant.getLocaldeviceId(LoginActivity.this);

				try {
					jsondata.put("password", password);
					jsondata.put("serialno", uuid);
					// An empty city is sent when none is stored, so the key is always present.
					if (cookie.getString("cityId") != null && !cookie.getString("cityId").equals("")) {
						jsondata.put("city", cookie.getString("cityId"));
					} else {
						jsondata.put("city", "");
					}
					PackageManager pm = LoginActivity.this.getPackageManager();
					// The installed package's version name is reported with each login.
					PackageInfo pi = pm.getPackageInfo(LoginActivity.this.getPackageName(), 0);
					String ver = pi.versionName;

					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					jsondata.put("phone", phone);
					
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// This tag is the one that onResponse cancels by.
		postRequest.setTag("login");
		// The timeout, retry count and backoff all come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, 
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	
	private void initFragment(){
		mLoginFragment = new LoginFragment();
		mRegistFragment = new RegistFragment();
		mRegistCodeFragment = new RegistCodeFragment();
		mLoginSucessFragment = new LoginSucessFragment();
		fragments.add(mLoginFragment);
		fragments.add(mRegistFragment);
		fragments.add(mRegistCodeFragment);
		fragments.add(mLoginSucessFragment);
	}
	
	/**
	 * Returns the same fragment instances from the shared list, so the activity can call
	 * mLoginFragment methods directly.
	 */
	class FragmentAdapter extends FragmentPagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	/**
	 * Returns 0, the login page, while the pager is not yet set up.
	 */
	public int getcurrentitem() {
		if(view_pager !=null){
			return view_pager.getCurrentItem();
		}
		return 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps to the previous page. Default Back handling runs only on page 0 or when there
		// is no pager.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			if(view_pager !=null&&view_pager.getCurrentItem()>0){
				view_pager.setCurrentItem(view_pager.getCurrentItem()-1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 清空注册的账户信息
	 */
	public void clear() {
		SharedPreferencesUtils.putString(LoginActivity.this, "rguid", "");
		SharedPreferencesUtils.putString(LoginActivity.this, "rphone","");
		SharedPreferencesUtils.putString(LoginActivity.this, "rusercodenumber", "");
		SharedPreferencesUtils.putString(LoginActivity.this, "cpassword", "");
		SharedPreferencesUtils.putString(LoginActivity.this, "cguid","");
		SharedPreferencesUtils.putString(LoginActivity.this, "cphone", "");
	}
	
	/**
	 * 点击键盘回车键 登录
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is handled only on the login page and on key release, so each press triggers this
		// once.
		if(view_pager !=null&&view_pager.getCurrentItem()==0){
			switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// An empty user name shows a dialog and consumes the event. This is the only
					// branch that returns true.
					if (TextUtils.isEmpty(mLoginFragment.getUserName())) {
						ShowInformationDialog dialog = new ShowInformationDialog();
						dialog.showInformation(this, "用户名不能为空");
						return true;
					} else {
						if (!(TextUtils.isEmpty(mLoginFragment.getPassWord()))) {
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (inputMethodManager.isActive()) {
								inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							}
							// judgeNull is the fragment's own validation. The fragment starts its
							// login only when that check passes.
							if (mLoginFragment.judgeNull()) {
								mLoginFragment.goThread();
							}
							break;
						} else {
							// An empty password needs two Enters before the dialog shows. The
							// first Enter, with isnull false, only sets it to true. The second
							// Enter shows "登录密码不能为空".
							if (mLoginFragment.isnull) {
								ShowInformationDialog dialog = new ShowInformationDialog();
								dialog.showInformation(this, "登录密码不能为空");
								break;
							} else {
								mLoginFragment.isnull = true;
							}
						}
					}
				}
				break;
			}
		}
		// After a break, the event still goes to the default dispatcher, so the focused view also
		// receives it.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the Umeng session and page timing, which onPause ends as a pair.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("loginScreen");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("loginScreen");
	}
	/**
	 * 回到上一个
	 */
	public void goback(){
		if(view_pager !=null&&fragments !=null){
			// Steps back only when the pager's child view count is between 1 and fragments.size()
			// minus 1. With four pages, the count must be 1 to 3.
			if(view_pager.getChildCount()>0&&view_pager.getChildCount()<fragments.size()){
				view_pager.setCurrentItem(view_pager.getCurrentItem()-1);
			}
		}
	}
	/**
	 * 去下一个
	 */
	public void gonext(){
		if(view_pager !=null&&fragments !=null){
			// Uses the same child count bound as goback. Within it, the pager advances one page
			// per call.
			if(view_pager.getChildCount()>0&&view_pager.getChildCount()<fragments.size()){
				view_pager.setCurrentItem(view_pager.getCurrentItem()+1);
			}
		}
	}
	
	/*
	 * 查看注册协议
	 */
	public void seeAgreement(View view){
		// Takes a View so it can be a layout click handler. It requests the agreement URL and
		// opens CollectCouponWebActivity only when error is "0".
		String url = Constant.ConValue.PATH + "getRebateExplain";
		RequestQueue queue = MyVolley.getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString("error").equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("url", json.getString("url"));
								intent.setClass(LoginActivity.this, CollectCouponWebActivity.class);
								LoginActivity.this.startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					// Request parameters sent with the agreement request, wrapped in the same
					// "json" form field as the login request.
					jsondata.put("param", "2");
					jsondata.put("platform", "android");

				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		queue.add(stringRequest);
	}

	/*
	 * 隐藏软键盘
	 */
	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Checks both the service and the focused view, because the window token comes from the
		// focused view.
		if (imm != null && getCurrentFocus() != null) {
			IBinder ib = getCurrentFocus().getWindowToken();
			if (ib != null) {
				imm.hideSoftInputFromWindow(ib, 0);
			}
		}
	}
}
