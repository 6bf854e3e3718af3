/*
 * Runs a password-reset screen: the user asks for a verification code for the stored phone number,
 * then submits that code with a new password. The resend button starts a 120-second countdown on a
 * worker thread, which posts ticks to handler to relabel the button, and it also queues a
 * "sendCode" POST. The submit button first runs judgeNull, which checks the fields and copies them
 * into phone, codeString and pswString. Only then does it queue the "setPassword" POST, whose
 * getParams reads those fields. The reply goes to myHandler on the main thread, which shows the
 * server's description and opens the login screen on success.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.constant.Constant.ConValue;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ShowInformationDialog;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AmentCodeActivity extends Activity implements View.OnClickListener {
	public static AmentCodeActivity instance = null;
	private CustomTextView back;// 返回键
	private CustomButtonTextView button;// 重新发送验证码
	private CustomEiteTextView codeInput;// 验证码
	private CustomEiteTextView password;// 密码
	private CustomButtonTextView regist;// 提交按钮
	private String pswString;// 密码
	private String codeString;// 验证码
	private String code;
	private CustomEiteTextView code_phone;
	private Context mContext;
	String codes;
	SpUtil sp;
	private String id_member_infos;

	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private Timer timer;
	private String result;
	private TextView tv;

	private CustomTextView textView1;
	private ProgressDialog progressDialog;

	private SpUtil cookie;
	String phone;
	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_amend);

		mContext = this;
		cookie = new SpUtil(mContext);
		PushAgent.getInstance(mContext).onAppStart();
		init();
		ScreenManagers.getScreenManager().addActivity(this);
		// sp must exist before onResume reads the stored phone from it; onCreate always completes
		// before onResume runs.
		sp = new SpUtil(mContext);

	}

	public void init() {
		back = (CustomTextView) this.findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button = (CustomButtonTextView) this.findViewById(R.id.button1);
		button.setOnClickListener(this);
		codeInput = (CustomEiteTextView) this.findViewById(R.id.regist_phone);
		tv = (TextView) findViewById(R.id.showtext);
		textView1 = (CustomTextView) findViewById(R.id.textView1);
		password = (CustomEiteTextView) this
				.findViewById(R.id.regist_password);

		regist = (CustomButtonTextView) this.findViewById(R.id.goregist);
		textView1.setText("修改密码");
		regist.setOnClickListener(this);
		code_phone = (CustomEiteTextView) this.findViewById(R.id.code_phone);
		// The phone field takes no focus, so the number comes only from the value stored under
		// "phone" and loaded in onResume.
		code_phone.setFocusable(false);
		// Submit starts unclickable; the watcher below enables it and swaps its background only
		// while the code field is non-empty, so typing one digit enables it and deleting it
		// disables it again.
		regist.setClickable(false);
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (AmentCodeActivity.this.codeInput.getText().toString()
						.equals("")) {
					regist.setClickable(false);
					regist.setBackgroundResource(R.drawable.button_corn_d);
				} else {
					regist.setClickable(true);
					regist.setBackgroundResource(R.drawable.bt_select);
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
		// Screens taller than 1800 get the smaller text size of 15 for the resend button.
		if (ConValue.screenHeight > 1800) {
			button.setTextSize(15);
		} else {
			button.setTextSize(16);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume, so the field shows the number stored under "phone" each time
		// the screen returns to the front.
		code_phone.setText(sp.getString("phone"));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retbtn:
			this.finish();
			break;
		case R.id.button1:
			// The countdown and the code request start together; the button is disabled only from
			// the first tick, about one second later.
			new Thread(new Times()).start();

			getForget();
			break;
		case R.id.goregist:
			if (judgeNull()) {
				// The stored member id is cleared only after validation passes, just before the
				// submit request is queued.
				sp.putVal("id_member", "");
				sp.commit();
				goThread();

			}
			break;
		default:
			break;

		}

	}

	private void goThread() {

		// This dialog is closed by CustomProgressDialog.promiss(), either in the request's error
		// listener or in myHandler.
		CustomProgressDialog.show(mContext, "正在加载", true, null);
		new Thread(registThread).start();

	}

	/**
	 * Checks the fields in order and reports only the first problem. It returns true only after
	 * copying the values that getParams later reads. The password is trimmed before the length
	 * check, so " abc12 " counts as 5 characters and is rejected. The phone number is copied
	 * untrimmed.
	 */
	private boolean judgeNull() {

		boolean b = false;

		if (code_phone.getText().toString().trim().equals("")) {
			ShowInformationDialog.showInformation(mContext, "手机号码不能为空");
		} else if (codeInput.getText().toString().trim().equals("")) {
			ShowInformationDialog.showInformation(mContext, "验证码不能为空");
		} else if (password.getText().toString().trim().equals("")) {
			ShowInformationDialog.showInformation(mContext, "密码不能为空");
		} else if (password.getText().toString().trim().length() < 6) {
			ShowInformationDialog.showInformation(mContext, "密码不能为小于6位");
		} else {
			phone = code_phone.getText().toString();
			codeString = codeInput.getText().toString().trim();
			pswString = password.getText().toString().trim();
			b = true;
		}

		return b;
	}

	/**
	 * Acts only on messages whose arg2 is SUCESS, as sent by Times, with arg1 holding the seconds
	 * left. Each tick disables the button and shows the count. The tick with arg1 == 1 re-enables
	 * the button and restores the resend label at once.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.arg2) {
			case SUCESS:
				button.setEnabled(false);
				button.setText(msg.arg1 + "s后重新发送");
				if (msg.arg1 == 1) {
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Only queues the request; Volley performs the network call on its own threads and delivers
	 * the listener callbacks.
	 */
	Runnable registThread = new Runnable() {
		@Override
		public void run() {
			getRString();
		}
	};

	public void getRString() {

		String url = ConValue.PATH + "setPassword";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other pending requests tagged "checkCode", such as one left
						// by a repeated submit.
						MyVolley.getRequestQueue().cancelAll("checkCode");
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.promiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();

				Constant.getLocaldeviceId(mContext);

				try {
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
					PackageManager pm = AmentCodeActivity.this
							.getPackageManager();
					jsondata.put("password", pswString);
					// If getPackageInfo throws, the catch skips the platform and version keys.
					// Code, phone and password are already set, and the request is still sent.
					PackageInfo pi = pm.getPackageInfo(
							AmentCodeActivity.this.getPackageName(), 0);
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

		postRequest.setTag("checkCode");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread; an empty reply is ignored here.
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// get returns the raw value, so only the string "0" counts as success; a
					// numeric 0 would compare unequal and take the else branch. On success the
					// login screen opens with the phone as an extra, and this screen stays in the
					// back stack.
					if (response.get("error").equals("0")) {
						Toast.makeText(AmentCodeActivity.this,
								response.getString("description"), Toast.LENGTH_SHORT).show();
						Intent i = new Intent(AmentCodeActivity.this,
								LoginActivity.class);
						i.putExtra("phone",phone);
						startActivity(i);
					} else {
						Toast.makeText(AmentCodeActivity.this,
								response.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The loading dialog is dismissed here for a non-empty response, and in the error
				// listener on a network error.
				CustomProgressDialog.promiss();
			}
		};
	};

	Runnable forgetThread = new Runnable() {
		@Override
		public void run() {
			getForget();

		}
	};

	public void onDestroy() {
		super.onDestroy();

	}

	// 发送验证码
	public void getForget() {
		// Sends the phone field's text as entered, with flag "5"; the error listener only shows a
		// toast because no dialog is open for this request.
		String url = ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Once a reply arrives, other pending requests tagged "forget" are
						// dropped.
						MyVolley.getRequestQueue().cancelAll("forget");

						Message msg = handler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();

				try {
					jsondata.put("phone", code_phone.getText().toString());
					jsondata.put("flag", "5");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}

		};

		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	// 定时器
	class Times implements Runnable {
		@Override
		public void run() {
			// Sends 120 ticks one second apart, with arg1 = 120, 119, … 1. The loop breaks after
			// sending 1 instead of counting down to 0, so the button comes back about 120 seconds
			// after the click. An interrupted sleep is logged and the same value is retried.
			int i = 120;
			while (i > 0) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = SUCESS;
					message.arg1 = i;
					handler.sendMessage(message);
					if (i == 1) {
						break;
					} else {
						i--;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();

				}
			}
		}
	}

}
