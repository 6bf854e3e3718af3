/*
 * Runs a phone-number registration screen: the user fetches a verification code, picks a sex and
 * an age range, enters the code and a password, and is then registered and logged in directly.
 * Getting a code chains two POSTs, checkPhone and then sendCode, while mHandler drives a
 * 120-second countdown on the code button. Registering chains register and then login; a
 * successful login stores the member profile in shared preferences, opens MainActivity and calls
 * the screen manager's exit(). Each request sends one form field named json that holds a JSON
 * object, and each reply is read as JSON whose error is "0" on success. Two sex radio groups
 * mirror each other, a checkbox toggles password visibility, and most interactions log analytics
 * events.
 */
package com.cytalin.pailifan.loginregister;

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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the buttons and its own checked-change listener for the
 * radio groups and the password checkbox, so each onClick or onCheckedChanged switches on the view
 * or button id.
 */
public class RegistersActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
	private RadioGroup mans, age_chose, manchooses;
	private CheckBox changstate;
	private ClearEditText ename, ecode, epassword;
	private Button bregister;
	private CustomButtonTextView tcode;
	private String checkedValue;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0;// 软件盘弹起后所占高度阀值
	/**
	 * Seconds left in the code countdown. handleMessage, stopCountdown and the countdown's natural
	 * end all reset it to 120.
	 */
	int time = 120;
	/**
	 * Created with the no-argument constructor on the UI thread, so its messages and runnables run
	 * on that thread. It carries both the countdown ticks (what == 0) and the delayed toast-cancel
	 * runnables.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Each tick shows the current value and then decrements it. Starting from 120, the
				// label reads "120s…" at once and "1s…" about 119 seconds later, and that tick
				// brings time to 0.
				tcode.setText(time + "s后重新获取验证码");
				time--;
				if (time == 0) {
					tcode.setText("重新获取验证码");
					time = 120;
					// Clears every pending message and runnable on this handler, which includes
					// any toast-cancel runnable that showToast or onClick posted.
					mHandler.removeCallbacksAndMessages(null);
					tcode.setEnabled(true);
				} else {
					// Schedules the next tick one second later. The chain goes on until time
					// reaches 0 or stopCountdown removes the pending message.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registers);
		// Display height in pixels, read once at creation and not updated on rotation.
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// A drop of more than a third of the screen height counts as the soft keyboard opening.
		// For example, a 1920-pixel screen gives 640, so the bottom edge must move up by more than
		// 640 pixels.
		keyHeight = screenHeight / 3;

		initView();
	}

	private RadioButton man, woman;
	private RadioButton manchoose, womanchoose;
	private CustomTextView back;
	private LinearLayout hide;
	private View v;
	private LinearLayout root_layout;
	private Toast mToast;

	/**
	 * Binds every widget from activity_registers and then attaches the listeners. It must run
	 * after setContentView, or findViewById finds nothing.
	 */
	private void initView() {
		age_chose = (RadioGroup) findViewById(R.id.age_chose);
		ename = (ClearEditText) findViewById(R.id.username);
		ecode = (ClearEditText) findViewById(R.id.invidatecode);
		epassword = (ClearEditText) findViewById(R.id.password);
		tcode = (CustomButtonTextView) findViewById(R.id.sendcode);
		bregister = (Button) findViewById(R.id.goregister);
		changstate = (CheckBox) findViewById(R.id.changstate);
		back = (CustomTextView) findViewById(R.id.back);
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
		mans = (RadioGroup) findViewById(R.id.mans);
		manchoose = (RadioButton) findViewById(R.id.manchoose);
		womanchoose = (RadioButton) findViewById(R.id.womanchoose);
		manchooses = (RadioGroup) findViewById(R.id.manchooses);
		hide = (LinearLayout) findViewById(R.id.hide);
		v = findViewById(R.id.v);
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		setClickorCheckedListener();
	}

	private void setClickorCheckedListener() {

		tcode.setOnClickListener(this);
		bregister.setOnClickListener(this);
		back.setOnClickListener(this);
		manchooses.setOnCheckedChangeListener(this);
		mans.setOnCheckedChangeListener(this);
		age_chose.setOnCheckedChangeListener(this);
		changstate.setOnCheckedChangeListener(this);
		// The show-password checkbox starts unclickable because the password field starts empty.
		// The password watcher enables it once text is present.
		changstate.setClickable(false);
		epassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// Keeps the checkbox state tied to whether the password is empty.
		epassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(epassword.getText().toString().trim())) {
					MobclickAgent.onEvent(RegistersActivity.this,
							"Qingchumima_Zhuce");
					changstate.setClickable(false);
					// Unchecking here also fires onCheckedChanged, but that listener skips empty
					// passwords. That is why masking is reapplied directly on the next line.
					changstate.setChecked(false);
					epassword.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					changstate.setClickable(true);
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
		// Watches the root layout's bottom edge to detect the keyboard.
		root_layout
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					// 若键盘弹起,将所要显示的布局设置为可见

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// Zero values mean the layout is not measured yet, so those passes are
						// ignored. Only a shrink larger than keyHeight counts.
						if (oldBottom != 0 && bottom != 0
								&& (oldBottom - bottom > keyHeight)) {
							// This v is the callback parameter, the view whose layout changed
							// (root_layout), and not the field v.
							v.setVisibility(View.VISIBLE);
						}
					}
				});
		ename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RegistersActivity.this,
						"Shurushoujihaoma_Zhuce");
			}
		});
		ename.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Logs an event each time an edit leaves the phone field blank after trimming,
				// including edits that delete the last character.
				if ("".equals(ename.getText().toString().trim())) {
					MobclickAgent.onEvent(RegistersActivity.this,
							"Qingchushoujihaoma_Zhuce");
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
		ecode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RegistersActivity.this,
						"Shuruyanzhengma_Zhuce");
			}
		});
		ecode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(ecode.getText().toString().trim())) {
					MobclickAgent.onEvent(RegistersActivity.this,
							"Qingchuyanzhengma_Zhuce");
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
		epassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RegistersActivity.this, "Shurumima_Zhuce");
			}
		});
	}

	/**
	 * Maps a checked radio button id to the value the server expects: sex as "0" or "1", age range
	 * as "50" to "00". The result goes into the shared checkedValue field. An unknown id,
	 * including -1 for no selection, returns whatever the previous call stored, or null on the
	 * first call. goto_register reads age and then sex through this method, and isNotAllEmpty has
	 * already made sure both are selected.
	 */
	public String getCheckedValue(int checkedId) {
		switch (checkedId) {
		case R.id.man:
			checkedValue = "0";
			break;
		case R.id.woman:
			checkedValue = "1";
			break;
		case R.id.fifty:
			checkedValue = "50";
			break;
		case R.id.sixty:
			checkedValue = "60";
			break;
		case R.id.seventy:
			checkedValue = "70";
			break;
		case R.id.eighty:
			checkedValue = "80";
			break;
		case R.id.ninety:
			checkedValue = "90";
			break;
		case R.id.zero:
			checkedValue = "00";
			break;
		default:
			break;
		}

		return checkedValue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "Fanhui_Zhuce");
			hideSoftKeyBoard();
			finish();
			break;
		case R.id.sendcode:
			// The button text equals "获取验证码" only before the first request or after stopCountdown.
			// Any other enabled state is a repeat request, so it logs a different event.
			if ("获取验证码".equals(tcode.getText())) {
				MobclickAgent.onEvent(this, "Huoquyanzhengma_Zhuce");
			} else {
				MobclickAgent.onEvent(this, "Rehuoquyanzhengma_Zhuce");
			}
			// An empty phone field only shows a toast. A non-empty one starts the checkPhone →
			// sendCode chain.
			boolean isEmpty = TextUtils.isEmpty(ename.getText().toString());
			if (!isEmpty) {
				checkPhone();
			} else {
				showToast("手机号码不能为空");
			}

			break;
		case R.id.goregister:
			hideSoftKeyBoard();// 取消键盘
			
			// Cancels any toast still showing half a second after the tap, the same way showToast
			// does.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mToast!=null) {
						mToast.cancel();
					}
					
				}
			}, 500);
			MobclickAgent.onEvent(this, "Lijizhuce_Zhuce");
			// Sends the register request only when every field check passes. The keyboard is
			// hidden first either way.
			if (isNotAllEmpty()) {   //验证输入有无不正和空值
				goto_register();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard using the window token of the focused view. It does nothing when no
	 * view has focus.
	 */
	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null && getCurrentFocus() != null) {
			IBinder ib = getCurrentFocus().getWindowToken();

			if (ib != null) {
				imm.hideSoftInputFromWindow(ib, 0);
			}
		}
	}

	/**
	 * Asks the server whether the typed phone number may register. Only error "0" continues to
	 * sendValidateCode. Other codes show the server's description, and a reply that is not valid
	 * JSON is ignored with no feedback.
	 */
	private void checkPhone() {
		String url = Constant.ConValue.PATH + "checkPhone";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject mJsonObject = new JSONObject(response);
							String error = mJsonObject.getString("error");
							if ("0".equals(error)) {
								
								sendValidateCode();

							} else {
								showToast(mJsonObject.getString("description"));
							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RegistersActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("phone", ename.getText().toString().trim());
					PackageManager pm = RegistersActivity.this.getPackageManager();
					PackageInfo pi = null;
					pi = pm.getPackageInfo(
							RegistersActivity.this.getPackageName(), 0);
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

		postRequest.setTag("checkPhone");
		// Five-second initial timeout with one retry. The same policy is used for every request in
		// this activity.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Queued through the application object and associated with this activity. onStop asks the
		// application to cancel pending requests for this activity.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);

	}

	/**
	 * The countdown and the disabled button start before the server answers. getInvidateCode
	 * undoes both if the server rejects the request or the request fails.
	 */
	protected void sendValidateCode() {
		
		// The first tick is sent with no delay, so the label switches to the countdown at once.
		mHandler.sendEmptyMessage(0);
		tcode.setEnabled(false);
		getInvidateCode();
	
	}

	// 结束倒计时，按钮恢复可点
	private void stopCountdown() {
		// Gives the code button back after a failed or rejected sendCode. Clearing the handler
		// also drops any pending toast-cancel runnable.
		tcode.setEnabled(true);
		time = 120;
		tcode.setText("获取验证码");
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Requests a verification code for the typed phone number with flag "1". A reply whose error
	 * is "0" changes nothing, and the countdown keeps running. An error code, unparsable JSON or a
	 * network failure stops the countdown so the user can retry.
	 */
	private void getInvidateCode() {
		String url = Constant.ConValue.PATH + "sendCode";

		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject mObject = new JSONObject(response);
							String error = mObject.getString("error");
							if (!"0".equals(error)) {

								Toast.makeText(RegistersActivity.this,
										mObject.getString("description"),
										Toast.LENGTH_SHORT).show();
								stopCountdown();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							// 返回数据有误时结束倒计时
							stopCountdown();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegistersActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
						// 请求失败时结束倒计时
						stopCountdown();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String phonenumber = ename.getText().toString().trim();
				// A blank phone number leaves the JSON object empty, so the body is just "{}".
				if (phonenumber != null && !"".equals(phonenumber)) {
					try {
						jsondata.put("phone", phonenumber);
						jsondata.put("flag", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("sendCode");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * Submits the registration. On error "0" it shows the server's message, adds this activity to
	 * the screen manager, and logs in with the same phone number and password through goLogin. Any
	 * other code shows the description, and unparsable replies are ignored.
	 */
	private void goto_register() {
		String url = Constant.ConValue.PATH + "register";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							if (json.getString("error").equals("0")) {
								showToast(json.getString("description"));
								// Registers this activity with the screen manager, whose exit() is
								// called in processLoginData after a successful login.
								ScreenManagers.getScreenManager()
										.addActivity(RegistersActivity.this);
								goLogin();
							} else {
								showToast(json.getString("description"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(RegistersActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("phone", ename.getText().toString().trim());
					jsondata.put("password", epassword.getText().toString()
							.trim());
					jsondata.put("code", ecode.getText().toString().trim());
					String serialno = Constant
							.getLocaldeviceId(RegistersActivity.this);
					jsondata.put("serialno", serialno);
					// Age is resolved before sex. Both calls overwrite checkedValue, so each value
					// is taken right after its own call.
					String age_range = getCheckedValue(age_chose
							.getCheckedRadioButtonId());
					jsondata.put("age_range", age_range);
					String sex = getCheckedValue(mans
							.getCheckedRadioButtonId());
					jsondata.put("sex", sex);
					String cityId = SharedPreferencesUtils
							.getStringValue(RegistersActivity.this, "cityId");
					// A missing or empty stored cityId is sent as an empty string, so the city key
					// is always present.
					if (cityId == null || cityId.equals("")) {
						jsondata.put("city", "");
					} else {

						jsondata.put("city", cityId);
					};
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("register");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);

	}

	/**
	 * Logs in with the phone number and password just registered, plus the device serial, city,
	 * platform and app version. The reply goes to processLoginData.
	 */
	protected void goLogin() {
		String url = Constant.ConValue.PATH + "login";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processLoginData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegistersActivity.this, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(RegistersActivity.this);
				try {
					jsondata.put("password",
							epassword.getText().toString().trim());

					jsondata.put("serialno", uuid);
					String city = SharedPreferencesUtils.getStringValue(
							RegistersActivity.this, "cityId");
					if (city == null || city.equals("")) {
						jsondata.put("city", "");
					} else {

						jsondata.put("city", city);
					};
					PackageManager pm = RegistersActivity.this
							.getPackageManager();
					PackageInfo pi = null;
					pi = pm.getPackageInfo(
							RegistersActivity.this.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					jsondata.put("phone", ename.getText().toString().trim());
					// Put inside the try block, so an exception from any step above returns an
					// empty parameter map with no json field at all.
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setTag("login");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * Handles the login reply. An empty response, a non-"0" error or malformed JSON does nothing
	 * visible. On success it sets the loginsucess flag, stores the nine member fields, starts
	 * MainActivity and then calls the screen manager's exit().
	 */
	protected void processLoginData(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject mJsonObject = new JSONObject(response);
				String error = mJsonObject.getString("error");     //错误码。0：成功
				if ("0".equals(error)) {
					// The flag is written before the member object is read. If reading memberlist
					// throws, the flag stays true even though no profile was saved.
					SharedPreferencesUtils.putBoolean(this, "loginsucess", true);

					JSONObject id_member_infos = mJsonObject //JSON对象
							.getJSONObject("memberlist");
					saveInfo(id_member_infos.getString("id_member"),     //用户id
							id_member_infos.getString("sex"),     //性别.1：女。0：男
							id_member_infos.getString("name"),      //用户昵称
							id_member_infos.getString("phone"),      //手机号码
							id_member_infos.getString("age"),      //年龄
							id_member_infos.getString("address"),      //地址
							id_member_infos.getString("bind_status"),
							id_member_infos.getString("head"),     //头像
							id_member_infos.getString("birthday"));     //生日
					Intent in = new Intent(this, MainActivity.class);
					startActivity(in);
					ScreenManagers.getScreenManager().exit();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each login member field to shared preferences under a key of the same name. The
	 * argument order must match the call in processLoginData, because all nine parameters are
	 * plain strings.
	 */
	private void saveInfo(String id_member, String sex, String name,
			String phone, String age, String address, String bind_status,
			String head, String birthday) {

		SharedPreferencesUtils.putString(this, "sex", sex);
		SharedPreferencesUtils.putString(this, "name", name);
		SharedPreferencesUtils.putString(this, "phone", phone);
		SharedPreferencesUtils.putString(this, "age", age);
		SharedPreferencesUtils.putString(this, "address", address);
		SharedPreferencesUtils.putString(this, "head", head);
		SharedPreferencesUtils.putString(this, "id_member", id_member);
		SharedPreferencesUtils.putString(this, "bind_status", bind_status);
		SharedPreferencesUtils.putString(this, "birthday", birthday);

	}

	/**
	 * Fetches the agreement page address with param "2". On error "0" it opens
	 * CollectCouponWebActivity with that address in the "url" extra. Its View parameter fits a
	 * layout onClick handler, and nothing in this class calls it.
	 */
	public void seeAgreement(View view) {
		MobclickAgent.onEvent(this, "Zhucexieyi_Zhuce");
		String url = Constant.ConValue.PATH + "getRebateExplain";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							if (json.getString("error").equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("url", json.getString("url"));
								intent.setClass(RegistersActivity.this,
										CollectCouponWebActivity.class);
								startActivity(intent);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(RegistersActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("param", "2");
					jsondata.put("platform", "android");
				} catch (Exception e) {
					e.printStackTrace();
				}

				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getRebateExplain");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);

	}

	/**
	 * Validates the form in a fixed order: sex, then age range, then phone, code and password,
	 * then password length. Only the first failing check shows a toast. The radio checks return
	 * early, and the text checks share one if/else chain. It returns true only when every check
	 * passes.
	 */
	private boolean isNotAllEmpty() {
		boolean isNotEmpty = false;
		// 手机号是否是空值
		boolean isEnameEmpty = TextUtils.isEmpty(ename.getText().toString()
				.trim());
		// 验证码是否是空值
		boolean isEcodeEmpty = TextUtils.isEmpty(ecode.getText().toString()
				.trim());
		// 密码是否是空值
		boolean isEpasswordEmpty = TextUtils.isEmpty(epassword.getText()
				.toString().trim());

		int manchoose = mans.getCheckedRadioButtonId();
		int age = age_chose.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when no button in the group is checked.
		if (manchoose == -1) {
			showToast("请选择性别");
			return isNotEmpty;
		} else if (age == -1) {
			showToast("请选择年龄");
			return isNotEmpty;
		}
		if (isEnameEmpty) {
			showToast("手机号码不能为空");
		} else if (isEcodeEmpty) {
			showToast("验证码不能为空");
		}else if (isEpasswordEmpty) {
			showToast("密码不能为空");
		}else if(epassword.getText().toString().length()<6) {
			showToast("密码不能小于6位");
		}
		else {
			isNotEmpty = true;
		}
		
		return isNotEmpty;

	}

	/**
	 * Reuses a single Toast so a new message replaces the one showing instead of queueing behind
	 * it. The toast is centered and cancelled 500 ms later.
	 */
	public void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(message);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		// Each call posts its own cancel runnable, so a message shown shortly after another can be
		// cut off by the earlier cancel.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}

			}
		}, 500);

	}

	/**
	 * Fires only for the show-password checkbox. Checked shows the password as plain text;
	 * unchecked masks it again. Nothing happens while the password is empty, because the text
	 * watcher handles that case.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean isEpasswordEmpty = TextUtils.isEmpty(epassword.getText()
				.toString().trim());
		if (!isEpasswordEmpty) {
			if (isChecked == true) {
				MobclickAgent.onEvent(this, "Yincangmima_Zhuce");
				epassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// Puts the cursor back at the end of the text after the transformation changes.
				epassword.setSelection(epassword.getText().toString().length());
			} else {
				MobclickAgent.onEvent(this, "Xianshimima_Zhuce");
				epassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				epassword.setSelection(epassword.getText().toString().length());
			}
		}

	}

	/**
	 * Keeps the two sex groups in step and logs age-range choices. Checking man or woman in mans
	 * checks manchoose or womanchoose in manchooses, and the reverse. The "already checked" guards
	 * end the chain. For example, tapping man checks manchoose, which re-enters with manchoose,
	 * finds man already checked and stops.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.man:

			MobclickAgent.onEvent(this, "Nanxingtouxiang_Zhuce");
			if (manchooses.getCheckedRadioButtonId() != R.id.manchoose) {
				manchoose.setChecked(true);
			}
			break;
		case R.id.woman:
			MobclickAgent.onEvent(this, "Nvxingtouxiang_Zhuce");

			if (manchooses.getCheckedRadioButtonId() != R.id.womanchoose) {
				womanchoose.setChecked(true);
			}

			break;
		case R.id.manchoose:

			MobclickAgent.onEvent(this, "Nanxingtouxiang_Zhuce");
			if (mans.getCheckedRadioButtonId() != R.id.man) {
				man.setChecked(true);
			}

			break;
		case R.id.womanchoose:

			MobclickAgent.onEvent(this, "Nvxingtouxiang_Zhuce");
			if (mans.getCheckedRadioButtonId() != R.id.woman) {
				woman.setChecked(true);
			}
			break;
		case R.id.fifty:
			MobclickAgent.onEvent(this, "Nianlingduan50_Zhuce");
			break;
		case R.id.sixty:
			MobclickAgent.onEvent(this, "Nianlingduan60_Zhuce");
			break;
		case R.id.seventy:
			MobclickAgent.onEvent(this, "Nianlingduan70_Zhuce");
			break;
		case R.id.eighty:
			MobclickAgent.onEvent(this, "Nianlingduan80_Zhuce");
			break;
		case R.id.ninety:
			MobclickAgent.onEvent(this, "Nianlingduan90_Zhuce");
			break;
		case R.id.zero:
			MobclickAgent.onEvent(this, "Nianlingduan00_Zhuce");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancels in-flight requests when the screen stops, so their listeners do not show toasts
		// or start activities after it is gone.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

}
