/*
 * Runs the screen for resetting or changing a password with an SMS verification code, titled by
 * the "code" intent extra. The send-code button checks the phone field, then starts a 120-second
 * countdown thread and a thread that queues a Volley POST to sendCode; the reply goes to handler
 * and is shown as a toast. The submit button runs judgeNull, which fills phone, codeString and
 * pswString. It then shows a progress dialog and queues a forgetPassword POST whose body reads
 * those fields. myHandler parses that reply and, on success, opens LoginActivity with the phone
 * and finishes this screen.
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
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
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

public class ForgetCodeActivity extends Activity implements View.OnClickListener {

	private CustomButtonTextView regist;
	private Context mContext;

	private Timer timer;
	private CustomTextView back;
	private CustomButtonTextView button;
	private CustomEiteTextView codeInput;
	private CustomEiteTextView password;
	/**
	 * Set only by judgeNull once every check passes, and read by getRString's getParams when the
	 * request body is built, so validation must run before the request.
	 */
	private String codeString, pswString;
	private String id_member_infos;
	private SpUtil cookie;
	/**
	 * Points at the most recently created instance; assigned at the end of onCreate.
	 */
	public static ForgetCodeActivity instance = null;
	private CustomTextView textView1;
	private CustomEiteTextView code_phone;
	RequestQueue requestQueue;
	private String code;
	private ProgressDialog progressDialog;

	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	String phone;
	/**
	 * The "code" intent extra; the value "forget" selects the find-password title, and any other
	 * value selects the change-password title.
	 */
	String codes;
	ScreenManagers sc;
	/**
	 * Created with no Looper argument during field initialization, so it handles messages on the
	 * thread that builds the activity, the main thread, and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches on arg2, not what. The countdown sets arg2 to 1; the sendCode response
			// posted here leaves arg2 at 0, and its description is shown.
			switch (msg.arg2) {
			// 验证码请求的返回结果
			case 0:
				try {
					Toast.makeText(mContext, new JSONObject((String) msg.obj).getString("description"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case SUCESS:
				/**
				 * 重新发送按钮的倒计时显示
				 */
				button.setEnabled(false);
				// Example: Times sends 120 on its first tick, giving "120s后重新发送"; the tick
				// carrying 1 is overwritten at once by the 重新发送 label and the button is enabled
				// again.
				button.setText(msg.arg1 + "s后重新发送");
				if (msg.arg1 == 1) {
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_amend);
		mContext = this;
		cookie = new SpUtil(mContext);
		PushAgent.getInstance(mContext).onAppStart();

		init();
		ScreenManagers.getScreenManager().addActivity(this);
		instance = this;

	}

	public void init() {

		back = (CustomTextView) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button = (CustomButtonTextView) findViewById(R.id.button1);
		codeInput = (CustomEiteTextView) findViewById(R.id.regist_phone);
		code_phone = (CustomEiteTextView) findViewById(R.id.code_phone);
		textView1 = (CustomTextView) findViewById(R.id.textView1);
	    tv = (TextView) findViewById(R.id.showtext);
		regist = (CustomButtonTextView) findViewById(R.id.goregist);
		// Stays disabled until the phone field has text; the watcher below toggles both its state
		// and its background.
		regist.setEnabled(false);
		code_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Tests the raw text, so a phone field holding only spaces enables the button;
				// judgeNull later trims and rejects it.
				if (code_phone.getText().toString().equals("")) {
					regist.setBackgroundResource(R.drawable.button_corn_d);
					regist.setEnabled(false);

				} else {
					regist.setBackgroundResource(R.drawable.bt_select);
					regist.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		password = (CustomEiteTextView) findViewById(R.id.regist_password);
		button.setOnClickListener(this);
		regist.setOnClickListener(this);

		codes = getIntent().getStringExtra("code");
		if (codes.equals("forget")) {
			textView1.setText("找回密码");
		} else {
			textView1.setText("修改密码");

		}
		// Screens taller than 1800 get the smaller text size, 15 instead of 16.
		if (Constant.ConValue.screenHeight > 1800) {
			button.setTextSize(15);
		} else {
			button.setTextSize(16);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.button1:
			// The countdown and the send-code request start together, and the countdown runs its
			// full length whatever the server replies.
			if (phoneNull()) {
				new Thread(new Times()).start();
				gosendCode();
			}
			break;
		case R.id.goregist:
			if (judgeNull()) {
				goThread();
			}
			break;
		}

	}

	private void goThread() {
		// Paired with the promiss calls in getRString's error listener and in myHandler after a
		// non-empty reply.
		CustomProgressDialog.show(mContext, "正在加载", true, null);

		// The thread only queues the request; Volley does the network work on its own threads and
		// delivers the listener callbacks on the main thread.
		new Thread(registThread).start();
	}

	/**
	 * Despite their ids, code_phone holds the phone number and codeInput holds the verification
	 * code, as the messages show. Checks run in order and only the first failure is shown. Fields
	 * used by the request are filled only when every check passes.
	 */
	private boolean judgeNull() {
		boolean valid = false;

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

			valid = true;
		}

		return valid;
	}

	/**
	 * Unlike judgeNull, checks only the phone field, and only its trimmed text.
	 */
	private boolean phoneNull() {
		boolean valid = true;

		if (code_phone.getText().toString().trim().equals("")) {

			ShowInformationDialog.showInformation(mContext, "手机号码不能为空");
			valid = false;

		}

		return valid;
	}

	Runnable registThread = new Runnable() {

		@Override
		public void run() {
			getRString();
		}
	};

	public void getRString() {

		String url = Constant.ConValue.PATH + "forgetPassword";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops any other queued or running requests that carry the same "checkc"
						// tag, so a second submit does not deliver a second reply.
						MyVolley.getRequestQueue().cancelAll("checkc");
						// Hands the raw body to myHandler, which parses it and closes the dialog.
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
				// The server receives one form field, "json", holding a JSON object with code,
				// phone, password, platform and version.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				try {
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
					PackageManager pm = mContext.getPackageManager();

					jsondata.put("password", pswString);

					// If this lookup throws, the catch skips the remaining puts, so the JSON
					// carries only code, phone and password.
					PackageInfo pi = pm.getPackageInfo(
							mContext.getPackageName(), 0);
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
		// Timeout, retry count and backoff multiplier all come from Constant.ConValue; the same
		// policy is used for sendCode.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			// Only a non-empty reply is parsed, and promiss runs after parsing even when the JSON
			// is malformed.
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);

					// get returns the raw value, so this matches only when "error" is the string
					// "0"; a numeric 0 is an Integer and takes the else branch. A missing key
					// throws JSONException, which is caught below.
					if (response.get("error").equals("0")) {
						Toast.makeText(ForgetCodeActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
						Intent i = new Intent(ForgetCodeActivity.this, LoginActivity.class);
						// Passes on the phone saved by judgeNull; the "guid" extra is always the
						// literal "guid".
						i.putExtra("phone", phone);
						i.putExtra("guid", "guid");
						startActivity(i);
						finish();
					} else {
						Toast.makeText(ForgetCodeActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				CustomProgressDialog.promiss();
			}
		}
	};
	private String result;
	private TextView tv;
	int jishi;

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void gosendCode() {
		new Thread(forgetThread).start();
	}

	Runnable forgetThread = new Runnable() {

		@Override
		public void run() {
			getForget();
		}
	};

	public void getForget() {

		// 使用共用的请求队列
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.cancelAll("forget");

						Message msg = handler.obtainMessage();
						msg.obj = response;
						msg.what = 0;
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
					// Reads the phone field directly and untrimmed when the body is built, not the
					// phone field that judgeNull fills.
					jsondata.put("phone", code_phone.getText().toString());
					jsondata.put("flag", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(jsondata.toString());
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("forget");

		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}

	/**
	 * 每秒发送一次剩余秒数，从120倒数到1
	 */
	class Times implements Runnable {
		@Override
		public void run() {
			// Sleeps before each send, so the first message, carrying 120, arrives after one
			// second and the last, carrying 1, after about 120 seconds.
			int i = 120;
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = SUCESS;
					message.arg1 = i;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted sleep sends nothing and skips the decrement, so the same
					// count is retried on the next pass.
					continue;
				}
				if (i == 1) {
					break;
				}
				i--;
			}

		}

	}

}
