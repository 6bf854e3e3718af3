/*
 * Login screen whose host activity is cast to LoginActivity for the register button. It reads
 * intent extras to prefill the phone field and to decide whether the back control shows. It checks
 * that phone and password are filled, then starts a thread that checks connectivity and enqueues a
 * Volley POST to the login endpoint. The reply reaches myHandler as a Message, which parses the
 * JSON, stores member and profile fields in shared preferences, and closes the screen or toasts
 * the server's description. judgeNull must run before goThread, because the request body reads the
 * phoneString and pswString that it sets.
 */
package com.cytalin.pailifan.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.ForgetCodeActivity;
import com.cytalin.pailifan.activity.LoginActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyClearEditText;
import com.cytalin.pailifan.view.ShowInformationDialog;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message.what values for myHandler: SUCESS carries the response body, FALIURE means no
	 * connection was found before sending.
	 */
	private static final int SUCESS = 1;

	private static final int FALIURE = 2;

	private MyClearEditText userName;

	private MyClearEditText passWord;

	private CustomButtonTextView login;

	private CustomButtonTextView regist;

	private CustomTextView forgetPass;

	private CustomTextView back;

	public boolean isnull = false;

	private ProgressDialog progressDialog;

	private String result;

	/**
	 * Intent extra "guid": back skips ScreenManagers.exit when it equals "guid", and a successful
	 * login opens MainActivity whenever it is non-null.
	 */
	String guid;

	/**
	 * Intent extra "flag"; only the exact value "first" hides the back control.
	 */
	String flag;

	ScreenManagers sc;

	private String id_member_infos;

	/**
	 * Trimmed inputs captured by judgeNull, later read by the request body and by
	 * saveLoginInfo2SP.
	 */
	private String phoneString, pswString;
	// 手机号
	String phone;

	RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Values come from the launching activity's intent, not from fragment arguments.
		flag = getActivity().getIntent().getStringExtra("flag");

		phone = getActivity().getIntent().getStringExtra("phone");

		back = (CustomTextView) view.findViewById(R.id.retbtn);
		// Back is hidden only when flag is exactly "first"; a null or any other value shows it.
		if (flag != null) {
			if (flag.equals("first")) {
				back.setVisibility(View.GONE);
			} else {
				back.setVisibility(View.VISIBLE);
			}
		} else {
			back.setVisibility(View.VISIBLE);
		}

		back.setOnClickListener(this);
		userName = (MyClearEditText) view.findViewById(R.id.login_name);
		// Prefills the phone field from the "phone" extra, so only the password has to be typed.
		if (phone != null) {
			userName.setText(phone);
		}
		passWord = (MyClearEditText) view.findViewById(R.id.login_pass);
		login = (CustomButtonTextView) view.findViewById(R.id.goLogin);
		login.setOnClickListener(this);
		forgetPass = (CustomTextView) view.findViewById(R.id.forget_pass);
		regist = (CustomButtonTextView) view.findViewById(R.id.regist);
		forgetPass.setOnClickListener(this);
		regist.setOnClickListener(this);

		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isnull = false;
				}
			}
		});

		sc = ScreenManagers.getScreenManager();

		guid = getActivity().getIntent().getStringExtra("guid");

		forgetPass.setText(Html.fromHtml("忘记密码?"));

		// 统计用
		AppTools.getclick("3", getActivity());

		PushAgent.getInstance(getActivity()).onAppStart(); 
		
		
		ImageView iv_show = (ImageView) view.findViewById(R.id.iv_show);
		RelativeLayout rl_miss = (RelativeLayout) view.findViewById(R.id.rl_miss);
		
		// Tapping the rl_miss area dismisses the soft keyboard; the null checks cover a missing
		// input service or a view not yet attached to a window.
		rl_miss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {   
					IBinder iBinder = v.getWindowToken(); 
					if (iBinder != null)   
						imm.hideSoftInputFromWindow(iBinder, 0);
				} 
			}
		});
		
		
		WindowManager wm = this.getActivity().getWindowManager();
	
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Display width in pixels selects one of four margin sets for iv_show.
		int width = wm.getDefaultDisplay().getWidth();
		
		// Example: width 1080 gives leftMargin (1080-304)/2+40 = 428 and topMargin 200; width 720
		// gives (720-200)/2+25 = 285 and topMargin 133; width 480 gives (480-148)/2+18 = 184 and
		// topMargin 50.
		if (width>=1080) {
			//1080
			lp.leftMargin = (width-304)/2+40;
			lp.topMargin = 200;
		}else if (width >= 720&&width<1080) {
			//720
			lp.leftMargin = (width-200)/2+25;
			lp.topMargin = 133;
		}else if (width >= 480&&width<720) {
			//480
			lp.leftMargin = (width-148)/2+18;
			lp.topMargin = 50;
		}else {
			// Below 480 only leftMargin is set, so topMargin keeps the LayoutParams default of 0;
			// width 320 gives (320-96)/2+10 = 122.
			lp.leftMargin = (width-96)/2+10;
		}
		
		iv_show.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.retbtn:
			// Uses the clicked view's window token to hide the keyboard before the activity
			// finishes.
			hideIM(v);
			// ScreenManagers.exit is skipped only when guid equals the literal "guid"; a null guid
			// or any other value runs it before this activity finishes.
			if (guid != null) {
				if (!guid.equals("guid")) {
					ScreenManagers.getScreenManager().exit();
				}
			} else {
				ScreenManagers.getScreenManager().exit();
			}
			getActivity().finish();
			break;
		case R.id.login_name:
			userName.setShakeAnimation();
			break;
		case R.id.login_pass:
			passWord.setShakeAnimation();
			break;
		case R.id.goLogin:
			// judgeNull both validates and stores the trimmed inputs that getParams sends, so
			// goThread must come after it.
			if (judgeNull()) {
				goThread();
			}
			break;
		case R.id.regist:
			// Requires the host activity to be a LoginActivity; registration is handed to its
			// gonext.
			LoginActivity lActivity = (LoginActivity) this.getActivity();
			lActivity.gonext();
			break;
		case R.id.forget_pass:
			Intent in = new Intent(getActivity(), ForgetCodeActivity.class);
			in.putExtra("code", "forget");
			startActivityForResult(in, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * 开启线程登录
	 */
	public void goThread() {
		// The dialog stays up until myHandler or the error listener calls
		// CustomProgressDialog.promiss.
		CustomProgressDialog.show(getActivity(), "正在登录", true, null);
		new Thread(loginThread).start();
	}

	/**
	 * The background thread only checks connectivity and enqueues the request; the call itself
	 * runs on the Volley queue, and results come back through myHandler or the error listener.
	 */
	Runnable loginThread = new Runnable() {
		@Override
		public void run() {
			if (AppTools.isConnect(getActivity())) {
				resquestLogon();
			} else {
				myHandler.sendEmptyMessage(FALIURE);
			}
		}
	};

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment and handleMessage runs there; its toasts and finish calls rely on that thread being
	 * the main one.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已离开
			if (getActivity() == null) {
				// Dismisses the dialog even after detaching, so it does not outlive the screen.
				CustomProgressDialog.promiss();
				return;
			}
			switch (msg.what) {
			case SUCESS:
				String response_str = (String) msg.obj;
				// An empty body skips parsing entirely.
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						// Success requires the error field to be the JSON string "0"; a numeric
						// value never equals it, so it and every other value take the failure
						// branch.
						if (response.get("error").equals("0")) {// 登录成功
							JSONObject userobj = response
									.getJSONObject("memberlist");
							id_member_infos = userobj.get("id_member_info")
									.toString();
							saveLoginInfo2SP(phoneString, pswString,
									id_member_infos, userobj
											.getString("id_member").toString(),
									userobj.getString("validate"));

							// Each getString throws JSONException when its key is missing, which
							// skips the remaining saves and the finish, while finally still
							// dismisses the dialog.
							saveinfo(userobj.getString("sex"),
									userobj.getString("name"),
									userobj.getString("phone"),
									userobj.getString("age"),
									userobj.getString("address"),
									userobj.getString("head"));
							SharedPreferencesUtils.putBoolean(getActivity(),
									"loginsucess", true);
							Toast.makeText(getActivity(), "登录成功",Toast.LENGTH_SHORT).show();
							// exit runs before the optional MainActivity launch and before this
							// activity finishes.
							ScreenManagers.getScreenManager().exit();
							if (guid != null) {
								Intent in = new Intent(getActivity(),
										MainActivity.class);
								startActivity(in);
							}
							getActivity().finish();
						} else {// 登录失败
							Toast.makeText(getActivity(),
									response.getString("description"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs whether parsing succeeded or threw.
						CustomProgressDialog.promiss();
					}
				}
				break;
			// 没有网络
			case FALIURE:
				CustomProgressDialog.promiss();
				Toast.makeText(getActivity(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/** 保存登录信息到本地. */
	private void saveLoginInfo2SP(String name, String pass,
			String id_member_info, String id_member, String validate) {
		// The stored user name is the trimmed phone captured by judgeNull.
		SharedPreferencesUtils.putString(getActivity(), "APP_LOGIN_USER_NAME",
				name);
		// 不在本地保存明文密码
		SharedPreferencesUtils.putString(getActivity(),
				"APP_LOGIN_USER_PASSWORD", "");

		SharedPreferencesUtils.putString(getActivity(), "APP_ID_MEMBER_INFO",
				id_member_info);
		SharedPreferencesUtils.putString(getActivity(), "id_member", id_member);
		SharedPreferencesUtils.putString(getActivity(), "validate", validate);
	}

	/**
	 * Writes the member's profile fields under plain keys, each value taken as a string from the
	 * response.
	 */
	public void saveinfo(String sex, String name, String mobilephone,
			String age, String adrress, String head) {
		SharedPreferencesUtils.putString(getActivity(), "sex", sex);
		SharedPreferencesUtils.putString(getActivity(), "name", name);
		SharedPreferencesUtils.putString(getActivity(), "phone", mobilephone);
		SharedPreferencesUtils.putString(getActivity(), "age", age);
		SharedPreferencesUtils.putString(getActivity(), "address", adrress);

		SharedPreferencesUtils.putString(getActivity(), "head", head);

	}

	/**
	 * 判断输入是否为空
	 */
	public boolean judgeNull() {
		// Both checks trim, so whitespace-only input counts as empty; the phone is checked first,
		// so at most one dialog appears per click.
		if (userName.getText().toString().trim().equals("")) {
			ShowInformationDialog.showInformation(getActivity(), "手机号码不能为空");
			return false;
		} else if (passWord.getText().toString().trim().equals("")) {
			ShowInformationDialog.showInformation(getActivity(), "登录密码不能为空");
			return false;
		} else {
			phoneString = userName.getText().toString().trim();
			pswString = passWord.getText().toString().trim();
			return true;
		}
	}

	/**
	 * 登录
	 */
	public void resquestLogon() {

		// Endpoint is the configured PATH followed by "login".
		String url = Constant.ConValue.PATH + "login";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other queued requests tagged "login" once a reply arrives.
						MyVolley.getRequestQueue().cancelAll("login");
						Message msg = myHandler.obtainMessage();
						try {
							if (response != null) {
								msg.what = SUCESS;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.promiss();
						if (getActivity() != null)
							Toast.makeText(getActivity(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(getActivity());
				try {
					jsondata.put("password", pswString);
					jsondata.put("serialno", uuid);

					String cityId = SharedPreferencesUtils.getStringValue(
							getActivity(), "cityId");
					// A missing or empty stored cityId is sent as an empty city.
					if (cityId == null || cityId.equals("")) {
						jsondata.put("city", "");
					} else {
						jsondata.put("city", cityId);
					}
					PackageManager pm = getActivity().getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getActivity()
							.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					jsondata.put("phone", phoneString);
					// The put sits inside the try, so if the package lookup throws, params is
					// returned without the json field.
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// The tag lets onResponse cancel requests by "login".
		postRequest.setTag("login");
		// Timeout, retry count and backoff multiplier come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Exceptions, such as a detached fragment, are swallowed so back handling continues past this
	 * call.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the raw, untrimmed text, unlike the values judgeNull stores.
	 */
	public String getUserName() {
		return userName.getText().toString();
	}

	public String getPassWord() {
		return passWord.getText().toString();
	}

}
