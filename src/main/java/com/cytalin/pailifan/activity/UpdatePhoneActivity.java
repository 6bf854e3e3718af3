/*
 * Changes the member's bound phone number in two server steps. The send button reads a number from
 * userloginName, shows a loading dialog and posts checkPhone; on error "0" myHandler starts the
 * 120-second Times countdown and posts sendCode. The submit button reads the code from codeInput
 * and posts validatePhone; on error "0" handlers saves the phone and finishes. emailString is
 * shared: it holds the typed number after judgeNull and the code after Judgenull, so each request
 * sends whatever the last check stored.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.ShowInformationDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号
 * 
 */
public class UpdatePhoneActivity extends Activity implements View.OnClickListener {
	ImageButton back;/**后退键**/
	/**
	 * Static reference set to this at the end of onCreate; handlers finishes through it on
	 * success.
	 */
	public static UpdatePhoneActivity instance = null;
	private Context context;
	private CustomButtonTextView regist;
	private CustomButtonTextView button;
	private CustomButtonTextView forgetpass;
	private ProgressDialog progressDialog;
	private EditText codeInput;
	private ClearEditText userloginName;
	private SpUtil cookie;
	String emailString;
	/**
	 * Holds the shared MyVolley queue once getVString or getForget has run; their success
	 * callbacks cancel by tag through it.
	 */
	RequestQueue requestQueue;
	SpUtil sp;/**缓存用户数据**/
	/**
	 * Number from the Intent extra "phone"; sendCode and validatePhone send it and it is what gets
	 * saved on success, while checkPhone sends the typed number instead.
	 */
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myactivity_regist);
		context = this;
		sp = new SpUtil(context);
		phone=getIntent().getStringExtra("phone");
		init();
		// The submit button starts disabled and is enabled by the watcher below once userloginName
		// has text.
		regist.setClickable(false);
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		userloginName = (ClearEditText) findViewById(R.id.login_name);
		userloginName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both branches set clickability and background together, so the button's look
				// matches whether it accepts taps.
				if (TextUtils.isEmpty(userloginName.getText().toString())) {
					regist.setClickable(false);
					regist.setBackgroundResource(R.drawable.button_corn);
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
		instance = this;
	}

	private void init() {
		button = (CustomButtonTextView) findViewById(R.id.button1);
		regist = (CustomButtonTextView) findViewById(R.id.goregist);
		regist.setOnClickListener(this);
		// 用来保存cookie的xml文件
		cookie = new SpUtil(context);
		// 验证码输入框
		codeInput = (EditText) findViewById(R.id.regist_phone);
		// 发送验证码按钮
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:/**后退**/
			finish();
			break;
		case R.id.button1:
			// judgeNull must pass first because it copies the trimmed number into emailString,
			// which getRString sends.
			if (judgeNull()) {
				// 提示滚轮
				goThread();
			}
			break;
		// 提交验证码
		case R.id.goregist:
			// Judgenull overwrites emailString with the trimmed code before getVString sends it as
			// "code".
			if (Judgenull()) {
				getVString();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * 进行手机验证码验证
	 * */
	public void getVString() {
		// 使用共用的请求队列
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.PATH + "validatePhone";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestQueue.cancelAll("regist");
				Message msg = handlers.obtainMessage();
				msg.obj = response;
				msg.sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					// The member id is DES-encrypted through Des; the phone comes from the Intent,
					// not from the input box.
					jsondata.put("id_member", Des.encryptDES(cookie
							.getString("id_member")));
					jsondata.put("code", emailString);
					jsondata.put("phone", phone);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// Tag used by the success callback's cancelAll to drop other pending validations.
		postRequest.setTag("regist");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}

	/**
	 * 发送验证码的网络请求
	 * */
	public void getForget() {
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestQueue.cancelAll("forget");
				Message msg = handler.obtainMessage();
				msg.obj = response;
				// arg2 = 2 routes this to the countdown handler's default branch, so the sendCode
				// reply is not processed further.
				msg.arg2 = 2;
				msg.sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// With no phone extra the body is an empty JSON object, sent as json={}.
				if (phone!=null) {
					try {
						jsondata.put("phone", phone);
						jsondata.put("flag", "4");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}

	// 显示加载框并校验手机号
	private void goThread() {
		// The dialog opens before the request is queued so it covers the whole check.
		CustomProgressDialog.show(context, Constant.ConValue.LONDING,
				true, null);
		getRString();
	}

	// 判断输入框是否为空
	private boolean judgeNull() {
		boolean judge = true;
		// Only a blank value after trimming is rejected; no format or length check is made on the
		// number.
		if (userloginName.getText().toString().trim().equals("")) {
			ShowInformationDialog dailog = new ShowInformationDialog();
			dailog.showInformation(context, "手机号码不能为空");
			judge = false;
		} else {
			emailString = userloginName.getText().toString().trim();
		}
		return judge;
	}

	/**
	 * 判断 验证码是否为空
	 * 
	 * */

	private boolean Judgenull() {
		boolean judge = true;
		if (codeInput.getText().toString().trim().equals("")) {
			ShowInformationDialog dailog = new ShowInformationDialog();
			dailog.showInformation(context, "验证码不能为空");
			judge = false;
		} else {
			emailString = codeInput.getText().toString().trim();
		}
		return judge;
	}

	// 处理验证码验证结果
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null or empty body is ignored without any message.
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response;
				try {
					response = new JSONObject(response_str);
					// error is compared with the string "0"; a numeric 0 in the JSON would not
					// equal it and would fall into the else branch showing description.
					if (response.get("error").equals("0")) {
						// commit writes the new number to the stored preferences before the screen
						// closes.
						cookie.putVal("phone", phone);
						cookie.commit();
						if (instance!=null) {
							instance.finish();
						}
						finish();
						
					} else {
						Toast.makeText(UpdatePhoneActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressDialog != null)
					progressDialog.dismiss();
			}
			;
		};
	};
	
	public void getRString() {
		String url = Constant.ConValue.PATH + "checkPhone";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Cancelling the checkc tag drops other queued phone checks.
				MyVolley.getRequestQueue().cancelAll("checkc");
				Message msg = myHandler.obtainMessage();
				msg.obj = response;
				msg.sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CustomProgressDialog.promiss();
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(context);
				try {
					// emailString here is the number copied by judgeNull just before.
					jsondata.put("phone", emailString);
					// The version is looked up per request; a lookup failure is caught and leaves
					// "version" absent while "phone" is already set.
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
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
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response;
				try {
					response = new JSONObject(response_str);
					// Only a successful check starts the countdown and sends the code, so a
					// rejected number leaves button1 usable.
					if (response.get("error").equals("0")) {
						new Thread(new Times()).start();
						getForget();
					} else {
						Toast.makeText(UpdatePhoneActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading dialog is dismissed here when some response text arrived, and in the
				// error listener on a network error.
				CustomProgressDialog.promiss();
			}
		};
	};

	// 倒计时刷新发送按钮
	private Handler handler = new Handler() {

		// Only arg2 == 0 messages from Times are acted on; other values, such as the 2 from
		// getForget, fall to default.
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg2) {
			case 0:
				button.setEnabled(false);
				button.setText(String.valueOf(msg.arg1) + "s后重新发送");
				// On the last tick (arg1 == 1) the button is re-enabled and relabelled, so each
				// countdown ends with it usable again.
				if (msg.arg1 == 1) {
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;
			default:
			}
		}
	};

	/**
	 * Runs off the main thread and only posts messages; all view changes happen in handler.
	 */
	class Times implements Runnable {
		@Override
		public void run() {
			// 120 ticks, one per second, so the button
			// stays locked for about two minutes.
			int secondsLeft = 120;
			// Trace: after 1 s it posts 120, after 2 s 119, and after 120 s it posts 1 and
			// returns, for 120 messages in total.
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = 0;
					message.arg1 = secondsLeft;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted sleep skips both the post and the decrement, so the same
					// value is retried on the next pass.
					continue;
				}
				if (secondsLeft == 1) {
					return;
				}
				secondsLeft--;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the activity is destroyed while a check is still pending.
		CustomProgressDialog.promiss();
	}
}
