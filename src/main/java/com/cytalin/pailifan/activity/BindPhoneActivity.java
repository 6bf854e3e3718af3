/*
 * Lets a signed-in member bind a phone number: the user types a phone number, verification code
 * and password, asks for a code through sendCode, then submits through bindPhone. Each Volley
 * request reads the edit texts inside getParams and packs them into one JSON string under the
 * "json" form key, with the stored id_member passed through Des.encryptDES. The bind reply either
 * ends in a message dialog or, when confirm is "1", offers an account merge that posts mergeMember
 * and rewrites the stored profile. A Handler countdown over the shared field time throttles code
 * requests, and onStop asks the application to cancel requests queued with this activity.
 */
package com.cytalin.pailifan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields marked with ViewInject are filled by the FinalActivity base from the layout ids, so they
 * are usable only after setContentView in onCreate.
 */
public class BindPhoneActivity extends FinalActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	@ViewInject(id = R.id.phone)
	ClearEditText c_phone;
	@ViewInject(id = R.id.password)
	ClearEditText c_password;
	@ViewInject(id = R.id.invidatecode)
	ClearEditText c_invidatecode;
	@ViewInject(id = R.id.bind)
	Button bind;
	@ViewInject(id = R.id.changstate)
	CheckBox c_changstate;
	@ViewInject(id = R.id.send)
	CustomButtonTextView c_send;
	/**
	 * Seconds left in the resend countdown; both the Handler and the failed sendCode reply reset
	 * it to 120.
	 */
	int time = 120;
	@ViewInject(id = R.id.notbind)
	Button notbind;
	@ViewInject(id = R.id.retbtn)
	CustomTextView retbtn;
	/**
	 * Intent extra; null when absent, which the "1".equals checks treat as not "1".
	 */
	private String isshow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		isshow = getIntent().getStringExtra("isshow");
		bind.setOnClickListener(this);
		// Must come after setOnClickListener, which makes a view clickable again; the phone
		// watcher below re-enables it once the phone field has non-blank text.
		bind.setClickable(false);
		c_changstate.setOnCheckedChangeListener(this);
		// The show-password toggle stays locked until the password field has text.
		c_changstate.setClickable(false);
		c_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				MobclickAgent
						.onEvent(BindPhoneActivity.this,
								"Shurushoujihaoma_Bangding");
				// Only the phone field gates the bind button; code and password are checked on
				// click by isNotAllEmpty. Because of trim, a phone of only spaces still counts as
				// empty.
				if (TextUtils.isEmpty(c_phone.getText().toString().trim())) {
					bind.setClickable(false);
					bind.setBackgroundResource(R.drawable.button_corn_wqh);
				} else {
					bind.setClickable(true);
					bind.setBackgroundResource(R.drawable.button_corn_qh);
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

		c_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isEmpty = TextUtils.isEmpty(c_phone.getText()
						.toString().trim());

				// A blank phone shows a toast and starts nothing; otherwise the countdown and the
				// code request both begin.
				if (!isEmpty) {
					MobclickAgent.onEvent(BindPhoneActivity.this,
							"Huoquyanzhengma_Bangding,");
					sendValidateCode();
				} else {
					showToast("手机号码不能为空");
				}
			}

		});

		notbind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BindPhoneActivity.this,
						"Zanbubangding_Bangding");
				// Both leave paths behave the same: show the toast only when the caller passed
				// "1", then finish.
				if ("1".equals(isshow)) {
					showToast("登陆成功");
				}
				finish();
			}
		});

		retbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BindPhoneActivity.this,
						"Fanhui_Bangding");
				if ("1".equals(isshow)) {
					showToast("登陆成功");
				}
				finish();
			}
		});

		c_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				MobclickAgent.onEvent(BindPhoneActivity.this,
						"Shurumima_Bangding");
				// Clearing the password unchecks and locks the toggle and forces masking, so the
				// next password starts hidden. The setChecked(false) call reaches
				// onCheckedChanged, which does nothing while the password is blank.
				if (TextUtils.isEmpty(c_password.getText().toString().trim())) {
					c_changstate.setClickable(false);
					c_changstate.setChecked(false);
					// 设置为隐藏密码
					c_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {
					c_changstate.setClickable(true);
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
		c_invidatecode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				MobclickAgent
						.onEvent(BindPhoneActivity.this,
								"Shuruyanzhengma_Bangding");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Posts the bind form; a reply body goes to processBindData, while a network error only shows
	 * a toast and leaves the screen open.
	 */
	private void bingphonecode() {
		String url = Constant.ConValue.PATH + "bindPhone";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processBindData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(BindPhoneActivity.this, "网络出现异常",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				// Any failure here, including in encryption, is printed and the partly filled
				// object is still sent.
				try {
					jsondata.put("phone", c_phone.getText().toString().trim());

					jsondata.put("password", c_password.getText().toString()
							.trim());

					jsondata.put("code", c_invidatecode.getText().toString()
							.trim());

					jsondata.put(
							"id_member",
							Des.encryptDES(SharedPreferencesUtils
									.getStringValue(BindPhoneActivity.this,
											"id_member")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("bindPhone");
		// Timeout 5000 ms with one retry; with multiplier 1.0 the retry waits 5000 + 5000 × 1.0 =
		// 10000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				BindPhoneActivity.this);
	}

	/**
	 * An empty reply is ignored. error "1" shows the description and finishes on dismiss;
	 * otherwise confirm "1" offers a merge, and any other confirm stores phone and bind_status
	 * from member_info before the same dialog. A missing key throws JSONException, which is
	 * printed, so no dialog appears.
	 */
	protected void processBindData(String respone) {
		if (!TextUtils.isEmpty(respone)) {
			try {
				JSONObject mJsonObject = new JSONObject(respone);
				String error = mJsonObject.getString("error");
				String description = mJsonObject.getString("description");
				if ("1".equals(error)) {

					showDialogInfo(description);

				} else {
					String confirm = mJsonObject.getString("confirm");
					// Written before the confirm branch, so it is set both for a direct bind and
					// for a merge prompt.
					SharedPreferencesUtils.putString(this, "isupdate", "1");

					if ("1".equals(confirm)) {

						show2DialogInfo(description);

					} else {

						// On the merge path this is skipped, so bind_status in preferences keeps
						// its earlier value, which combineAcount then sends.
						JSONObject mJsonObject2 = mJsonObject
								.getJSONObject("member_info");
						SharedPreferencesUtils.putString(
								getApplicationContext(), "phone",
								mJsonObject2.getString("phone"));
						SharedPreferencesUtils.putString(
								getApplicationContext(), "bind_status",
								mJsonObject2.getString("bind_status"));
						showDialogInfo(description);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The positive button finishes without merging; the negative one dismisses and starts
	 * combineAcount.
	 */
	private void show2DialogInfo(String description) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(description);
		builder.setPositiveButton("暂不合并",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("立即合并",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						combineAcount();
					}

				});
		builder.create().show();
	}

	/**
	 * Created once on first use and reused for every merge.
	 */
	private ProgressWheelDialog mDialog;

	public void showDialog() {
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
		}
		mDialog.setPrompt("正在合并...");
		mDialog.show();
	}

	/**
	 * Sends the same phone and password plus the stored bind_status and encrypted id_member. Both
	 * listeners dismiss the progress dialog first, so it closes even when parsing fails. error "0"
	 * saves the returned profile and finishes; any other value shows the description and stays.
	 */
	protected void combineAcount() {
		showDialog();
		String url = Constant.ConValue.PATH + "mergeMember";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respone) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						try {
							JSONObject mJsonObject = new JSONObject(respone);
							String error = mJsonObject.getString("error");
							String description = mJsonObject
									.getString("description");

							if ("0".equals(error)) {
								Toast.makeText(getApplicationContext(),
										description, Toast.LENGTH_SHORT).show();
								JSONObject id_member_infos = mJsonObject
										.getJSONObject("member_info");

								// If any of the ten keys is missing, getString throws before
								// saveInfo runs, so no field is written and the activity stays
								// open.
								saveInfo(id_member_infos
										.getString("id_member"),
										id_member_infos
												.getString("id_member_info"),
										id_member_infos.getString("sex"),
										id_member_infos.getString("name"),
										id_member_infos.getString("phone"),
										id_member_infos.getString("age"),
										id_member_infos.getString("address"),
										id_member_infos
												.getString("bind_status"),
										id_member_infos.getString("head"),
										id_member_infos.getString("birthday"));

								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										description, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(BindPhoneActivity.this, "网络出现异常",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("phone", c_phone.getText().toString().trim());

					jsondata.put("password", c_password.getText().toString()
							.trim());
					String bind_status = SharedPreferencesUtils.getStringValue(
							BindPhoneActivity.this, "bind_status");
					jsondata.put("bind_status", bind_status);
					jsondata.put(
							"id_member",
							Des.encryptDES(SharedPreferencesUtils
									.getStringValue(BindPhoneActivity.this,
											"id_member")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("register");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				BindPhoneActivity.this);
	}

	/**
	 * Each value is stored under the key of the same name; overwriting id_member means later
	 * requests encrypt the merged member's id.
	 */
	private void saveInfo(String id_member, String id_member_info, String sex,
			String name, String phone, String age, String address,
			String bind_status, String head, String birthday) {
		SharedPreferencesUtils.putString(this, "sex", sex);
		SharedPreferencesUtils.putString(this, "name", name);
		SharedPreferencesUtils.putString(this, "phone", phone);
		SharedPreferencesUtils.putString(this, "age", age);
		SharedPreferencesUtils.putString(this, "address", address);
		SharedPreferencesUtils.putString(this, "head", head);
		SharedPreferencesUtils.putString(this, "id_member", id_member);
		SharedPreferencesUtils.putString(this, "id_member_info", id_member_info);
		SharedPreferencesUtils
				.putString(this, "bind_status", bind_status);
		SharedPreferencesUtils.putString(this, "birthday",
				birthday);

	}

	/**
	 * One button that dismisses and finishes, used both for a bind error and for a successful
	 * bind.
	 */
	private void showDialogInfo(String description) {
		MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(
				this);
		builder.setTitle("提示");
		builder.setMessage(description);
		builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Checks run in order phone, code, password, then trimmed length at least 6, and only the
	 * first failure is shown. Example: phone filled, code empty, password "123" shows only the
	 * code toast and returns false.
	 */
	private boolean isNotAllEmpty() {
		boolean isEnameEmpty = TextUtils.isEmpty(c_phone.getText().toString()
				.trim());
		boolean isEcodeEmpty = TextUtils.isEmpty(c_invidatecode.getText()
				.toString().trim());
		boolean isEpasswordEmpty = TextUtils.isEmpty(c_password.getText()
				.toString().trim());
		boolean flag = false;
		if (isEnameEmpty) {
			showToast("手机号码不能为空");
		} else if (isEcodeEmpty) {
			showToast("验证码不能为空");
		} else if (isEpasswordEmpty) {
			showToast("密码不能为空");
		} else if (c_password.getText().toString().trim().length() < 6) {
			showToast("密码不能小于6位");
		} else {
			flag = true;
		}
		return flag;
	}

	protected void sendValidateCode() {
		// The countdown starts before the request so the button is disabled at once; a non-"0"
		// sendCode reply undoes it.
		mHandler.sendEmptyMessage(0);
		c_send.setEnabled(false);
		getInvidateCode();
	}

	// 每秒刷新一次倒计时，归零后恢复发送按钮
	Handler mHandler = new Handler() {
		// Each message shows time and then decrements it. From 120 the labels run 120 down to 1;
		// the message that shows 1 drops time to 0 and resets, about 119 seconds after the click.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				c_send.setText(time + "s后重新获取验证码");
				time--;
				if (time == 0) {
					c_send.setText("重新获取验证码");
					time = 120;
					// Clears every message and runnable on this handler, including a pending toast
					// cancel posted by showToast.
					mHandler.removeCallbacksAndMessages(null);
					c_send.setEnabled(true);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
	};

	private void getInvidateCode() {
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject mObject = new JSONObject(response);
							String error = mObject.getString("error");

							// Any error other than "0" stops the countdown, resets time and
							// restores the button text. A network error only toasts, so the
							// countdown keeps running.
							if (!"0".equals(error)) {
								Toast.makeText(BindPhoneActivity.this,
										mObject.getString("description"),
										Toast.LENGTH_SHORT).show();
								c_send.setEnabled(true);
								time = 120;
								c_send.setText("获取验证码");
								mHandler.removeCallbacksAndMessages(null);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(BindPhoneActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String phonenumber = c_phone.getText().toString().trim();
				// A blank phone leaves the object empty and sends "{}"; the send click already
				// blocks this case.
				if (phonenumber == null || "".equals(phonenumber)) {

				} else {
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
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				BindPhoneActivity.this);
	}

	/**
	 * One shared toast, so a new message replaces the text of one already on screen.
	 */
	private Toast mToast;

	public void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(message);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		// Cancels the toast after 500 ms, shorter than LENGTH_SHORT. It is posted on mHandler, so
		// the countdown's removeCallbacksAndMessages can drop it and leave the toast for its full
		// duration.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
			}
		}, 500);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean isEpasswordEmpty = TextUtils.isEmpty(c_password.getText()
				.toString().trim());
		if (!isEpasswordEmpty) {
			if (isChecked) {
				MobclickAgent.onEvent(BindPhoneActivity.this,
						"Yincangmima_Bangding");

				// 设置为显示密码
				c_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// 获取editText长度
				c_password
						.setSelection(c_password.getText().toString().length());
			} else {
				MobclickAgent.onEvent(BindPhoneActivity.this,
						"Xianshimima_Bangding,");

				// 设置为隐藏密码
				c_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				// 获取editText长度
				c_password
						.setSelection(c_password.getText().toString().length());
			}
		}
	}

	// 点击绑定的时候，判断下是否都不能为空
	@Override
	public void onClick(View v) {
		// Only the bind button uses this listener, so v is not checked; the request is sent only
		// after every field passes.
		boolean flag = isNotAllEmpty();
		if (flag) {
			MobclickAgent.onEvent(BindPhoneActivity.this,
					"Lijibangding_Bangding");
			bingphonecode();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent times this page between resume and pause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("绑定手机号码");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("绑定手机号码");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Uses the same activity passed to every addToRequestQueue call here, covering bindPhone,
		// mergeMember and sendCode.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}
}
