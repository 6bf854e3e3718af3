/*
 * Lets a user reset a forgotten password: a phone number first requests a verification code from
 * the sendCode endpoint, then the phone, code and new password are posted to forgetPassword.
 * onClick routes each button to validation and then to the matching request, and both requests go
 * through the application's shared Volley queue. Requesting a code starts a countdown on mHandler
 * that keeps the code button locked, and the times counter is shared by the handler and
 * stopCountdown. A successful reset blanks the stored login data, may open LoginActivity, and
 * finishes. onStop cancels pending requests and onDestroy drops queued countdown ticks.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:找回密码页面
 * 
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private ClearEditText regist_code;
	private ClearEditText password;
	private CustomTextView tv_title;
	private ClearEditText code_phone;// 手机号
	/**
	 * Preference store wrapper; clearSPData overwrites login and profile keys through it after a
	 * successful reset.
	 */
	private SpUtil cookie;
	private CustomButtonTextView gomodification;
	private CustomButtonTextView getValidate_number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_amend);
		cookie = new SpUtil(this);
		initView();
		// An empty or missing title extra keeps whatever title the layout defines.
		String title = getIntent().getStringExtra("title");
		if (title != null && !"".equals(title)) {
			tv_title.setText(title);
		}
	}

	private void initView() {
		code_phone = (ClearEditText) this.findViewById(R.id.code_phone);
		getValidate_number = (CustomButtonTextView) this
				.findViewById(R.id.validate_number);
		getValidate_number.setOnClickListener(this);
		regist_code = (ClearEditText) this.findViewById(R.id.regist_code);
		gomodification = (CustomButtonTextView) this.findViewById(R.id.gomodification);
		gomodification.setOnClickListener(this);
		password = (ClearEditText) this.findViewById(R.id.regist_password);
		tv_title = (CustomTextView) this.findViewById(R.id.tv_title);
		// Runs on every edit, so the submit button's enabled state and background always follow
		// whether the trimmed phone text is blank. For example, a phone made only of spaces still
		// disables it.
		code_phone.addTextChangedListener(new TextWatcher() {
	        
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(code_phone.getText().toString().trim().equals("")){
	            	gomodification.setBackgroundResource(R.drawable.button_corn_d);
	            	gomodification.setEnabled(false);
	            }else{
	            	gomodification.setBackgroundResource(R.drawable.bt_select);
		            gomodification.setEnabled(true);
	            }
	        }
	         
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	         
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
		CustomTextView retbtn = (CustomTextView) this.findViewById(R.id.retbtn);
		retbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			hideSoftKeyBoard();
			finish();
			break;
		case R.id.validate_number:
			// The countdown starts and the button is disabled before the request is sent. A failed
			// sendCode response or a failed request in getValidate_number undoes both.
			if (!isPhoneEmpty()) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				getValidate_number.setEnabled(false);
				getValidate_number();
			}
			break;
		case R.id.gomodification:
			// isEmpty returns true when a field fails validation and has already shown a toast for
			// the first failing field, so only a fully valid form reaches the request.
			if (!isEmpty()) {
				setPassword();
			}
			break;
		}
	}

	/**
	 * ***隐藏软键盘 **
	 */

	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && this.getCurrentFocus() != null) {
			IBinder ib = this.getCurrentFocus().getWindowToken();
			if (ib != null) {
				imm.hideSoftInputFromWindow(ib, 0);
			}
		}

	}

	public void setPassword() {
		// The form sends a single field named "json" whose value is a JSON object; the server's
		// answer is handled by processData.
		String url = Constant.ConValue.PATH + "forgetPassword";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ForgetPasswordActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// The returned device id is not stored or added to the payload.
				Constant.getLocaldeviceId(ForgetPasswordActivity.this);
				try {
					jsondata.put("code", regist_code.getText().toString().trim());
					jsondata.put("phone", code_phone.getText().toString().trim());
					// The catch below also covers the failure of getPackageInfo. Because phone,
					// code and password are put first, a failure there still sends them, only
					// without platform and version.
					PackageManager pm = getPackageManager();
					jsondata.put("password", password.getText().toString().trim());
					PackageInfo pi;
					pi = pm.getPackageInfo(getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("checkc");
		// Volley policy of a 5000 ms timeout, one retry and a backoff multiplier of 1.0, so a
		// silent server is given up on after about two attempts.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The activity is passed along with the request so that cancelPendingRequests(this) in
		// onStop can match it.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
	}

	/** 请求返回结果解析 */
	protected void processData(String response) {
		// An empty body is ignored silently. A body missing "error" or "description" makes
		// getString throw, which is caught and only printed, so no toast appears.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject mJsonObject = new JSONObject(response);
				String code = mJsonObject.getString("error");
				if ("0".equals(code)) {
					Toast.makeText(this,
							mJsonObject.getString("description"),
							Toast.LENGTH_SHORT).show();
					clearSPData();	//清除缓存

					String page_info = getIntent().getStringExtra("page_info");
					// When the caller passed page_info "1", the activity just finishes back to the
					// caller; any other value, including none, opens the login screen first.
					if (!"1".equals(page_info)) {
						Intent i = new Intent(this, LoginActivity.class);
						startActivity(i);
					}
					finish();
				} else {
					Toast.makeText(this,
							mJsonObject.getString("description"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes empty strings rather than removing the keys, and nothing is saved until commit runs
	 * at the end.
	 */
	private void clearSPData() {
		cookie.putVal("APP_LOGIN_USER_NAME", "");
		cookie.putVal("APP_LOGIN_USER_PASSWORD", "");
		cookie.putVal("APP_ID_MEMBER_INFO", "");
		cookie.putVal("name", "");
		cookie.putVal("sex","");
		cookie.putVal("phone", "");
		cookie.putVal("age", "");
		cookie.putVal("address", "");
		cookie.putVal("headPath", "");
		cookie.putVal("head", "");
		cookie.putVal("id_member", "");
		cookie.commit();
	}

	private boolean isPhoneEmpty() {
		boolean flag = false;
		// trim() never returns null, so only the empty check can trigger here.
		String number_phone = code_phone.getText().toString().trim();
		if (number_phone == null || "".equals(number_phone)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			flag = true;
		}

		return flag;
	}

	private void getValidate_number() {
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject mObject = new JSONObject(response);
							String error = mObject.getString("error");
							// Only a non-"0" error is acted on. A successful send leaves the
							// countdown running, and a body that is not valid JSON leaves it
							// running too.
							if (!"0".equals(error)) {
								Toast.makeText(
										ForgetPasswordActivity.this,
										mObject.getString("description"),
										Toast.LENGTH_SHORT).show();
								stopCountdown();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ForgetPasswordActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
						// 请求失败时结束倒计时
						stopCountdown();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					// The phone is sent untrimmed here, unlike in the reset request, and flag "2"
					// is a fixed value for this screen.
					jsondata.put("phone",code_phone.getText().toString());
					jsondata.put("flag", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	private boolean isEmpty() {
		// Starts as "invalid" and becomes false only when all checks pass. Fields are checked in
		// the order phone, code, password, so one toast names the first problem.
		boolean flag = true;
		String number_phone = code_phone.getText().toString().trim();
		String code = regist_code.getText().toString().trim();
		String passwords = password.getText().toString().trim();
		if (number_phone == null || "".equals(number_phone)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();

		} else if (code == null || "".equals(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();

		} else if (passwords == null || "".equals(passwords)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();

		} else {
			// Length is counted after trimming, so "12345 " with a trailing space has 5 characters
			// and is rejected.
			if (passwords.length() < 6) {
				Toast.makeText(this, "密码不能为小于6位", Toast.LENGTH_SHORT).show();

			} else {
				flag = false;
			}
		}
		return flag;
	}
	// 结束倒计时，按钮恢复可点
	private void stopCountdown() {
		getValidate_number.setEnabled(true);
		// Resetting times to 120 means the next code request counts down from the start again.
		// Removing all messages stops any tick already scheduled.
		times=120;
		getValidate_number.setText("获取验证码");
		mHandler.removeCallbacksAndMessages(null);
	}

	int times = 120;
	Handler mHandler = new Handler() {

		// Each tick shows the current value, decrements it and schedules the next tick one second
		// later. Trace: the first tick shows 120 and leaves times at 119. The tick that shows 2
		// brings times to 1, which ends the countdown. That makes 119 ticks, with the button
		// re-enabled about 118 seconds after the first one.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				if (getValidate_number!=null) {
					getValidate_number.setText(times + "后重新发送");
					times--;
					// The next tick is queued before the end check, so removeCallbacksAndMessages
					// below must run after it to cancel that queued tick.
					mHandler.sendEmptyMessageDelayed(0, 1000);
					if (times == 1) {
						getValidate_number.setEnabled(true);
						times = 120;
						getValidate_number
								.setText("重新获取验证码");
						mHandler.removeCallbacksAndMessages(null);
					}
				}
				break;
			default:
				break;
			}

		};
	};


	@Override
	protected void onStop() {
		// 取消未完成的请求
		super.onStop();
		// Requests still in flight when the screen stops are dropped, so their listeners never
		// call processData or stopCountdown.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时
		mHandler.removeCallbacksAndMessages(null);
	}

}
