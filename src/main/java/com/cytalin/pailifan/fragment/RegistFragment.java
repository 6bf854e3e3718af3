/*
 * Runs the phone-registration screen. Tapping send-code checks the phone field, shows a progress
 * dialog and starts a worker thread that posts a checkPhone request through the shared MyVolley
 * queue. Its response reaches myHandler. When the error value is "0", myHandler starts the
 * 120-second Times countdown, which handler draws, and sends the sendCode request. Tapping next
 * saves the phone and code through SharedPreferencesUtils and hands control to
 * LoginActivity.gonext. phoneNull must run before getRString, because the request body reads the
 * shared phoneString field.
 */
package com.cytalin.pailifan.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.LoginActivity;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ShowInformationDialog;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be LoginActivity, because onClick casts getActivity() to it for back and next
 * navigation.
 */
public class RegistFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Marker carried in Message.arg2 for a countdown tick; handler draws nothing for any other
	 * arg2 value.
	 */
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;

	// 注册返回结果
	private String result;
	// 布局控件
	private ImageView iv_show;
	private CustomTextView back;
	private CustomTextView textView1;
	private CustomEiteTextView phone;
	private ClearEditText userName;
	private CustomButtonTextView regist;
	private CustomEiteTextView usercode;
	private CustomButtonTextView sendCode;

	// 获取到的手机用户输入的手机号,验证码
	private String phoneString;
	private String usercodenumber;
	// 请求队列
	RequestQueue requestQueue;
	// cookie存储
	private SpUtil cookie;
	// 进度条
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_regist, null);
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		// 初始化存贮kv
		cookie = new SpUtil(getActivity());

		back = (CustomTextView) view.findViewById(R.id.retbtn);
		back.setOnClickListener(this);

		textView1 = (CustomTextView) view.findViewById(R.id.textView1);
		textView1.setText("注册");

		// 友盟统计应用启动数据
		PushAgent.getInstance(getActivity()).onAppStart();
		AppTools.getclick("4", getActivity());

		phone = (CustomEiteTextView) view.findViewById(R.id.cetvs_reg);
		regist = (CustomButtonTextView) view.findViewById(R.id.gonext);
		// Starts disabled; the TextWatcher below enables it once the phone field holds non-blank
		// text.
		regist.setEnabled(false);
		phone.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Reads the field and trims it rather than using s, so a phone made only of spaces
				// keeps the button disabled and greyed.
				if (phone.getText().toString().trim().equals(""))
				{
					regist.setBackgroundResource(R.drawable.button_corn_d);
					regist.setEnabled(false);
				} else
				{
					regist.setBackgroundResource(R.drawable.bt_select);
					regist.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		regist.setOnClickListener(this);

		sendCode = (CustomButtonTextView) view.findViewById(R.id.button1);
		sendCode.setOnClickListener(this);

		usercode = (CustomEiteTextView) view.findViewById(R.id.cetv_reg);
		// Text size is picked by screen height: above 1800 it is 15, otherwise 16, so a height of
		// 1920 gives 15 and 1280 gives 16.
		if (Constant.ConValue.screenHeight > 1800)
		{
			sendCode.setTextSize(15);
		} else
		{
			sendCode.setTextSize(16);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.retbtn:
			// A host other than LoginActivity would throw ClassCastException here.
			LoginActivity mActivity = (LoginActivity) getActivity();
			mActivity.hideSoftKeyBoard();
			mActivity.goback();
			break;
		case R.id.button1:
			// phoneNull also stores the trimmed number in phoneString and in SpUtil, and
			// getRString sends that stored value rather than rereading the field.
			if (phoneNull())
				goThread();
			break;
		case R.id.gonext:
			// Returns true only when both phone and code are non-blank; otherwise a dialog names
			// the first empty field.
			if (allNull())
			{
				LoginActivity nActivity = (LoginActivity) getActivity();
				SharedPreferencesUtils.putString(nActivity, "rusercodenumber",
						usercode.getText().toString().trim());
				SharedPreferencesUtils.putString(nActivity, "rphone", phone
						.getText().toString().trim());
				SharedPreferencesUtils.putString(nActivity, "rguid", "guid");
				nActivity.gonext();
			}
			break;
		}
	}

	private void goThread()
	{
		// The dialog stays up until myHandler or the checkPhone error listener calls
		// CustomProgressDialog.promiss().
		CustomProgressDialog.show(getActivity(), Constant.ConValue.LONDING,
				true, null);

		// getRString only builds and enqueues a Volley request, so this thread ends quickly and
		// the network work runs on Volley's own threads.
		new Thread(registThread).start();

	}

	/**
	 * On a blank field it shows a dialog and returns false; otherwise it caches the trimmed number
	 * in phoneString and commits it under "userPhone" before returning true.
	 */
	private boolean phoneNull()
	{
		if (phone.getText().toString().trim().equals(""))
		{
			new ShowInformationDialog().showInformation(getActivity(), "手机号码不能为空");
			return false;
		} else
		{
			phoneString = phone.getText().toString().trim();
			cookie.putVal("userPhone", phoneString);
			cookie.commit();
			return true;
		}

	}

	private boolean allNull()
	{
		// The code is stored untrimmed in usercodenumber; only the emptiness test trims it.
		usercodenumber = usercode.getText().toString();
		if (phone.getText().toString().trim().equals(""))
		{
			new ShowInformationDialog().showInformation(getActivity(), "手机号码不能为空");
			return false;
		} else if (usercodenumber.trim().equals(""))
		{
			new ShowInformationDialog().showInformation(getActivity(), "验证码不能为空");
		} else
			return true;
		return false;
	}

	// 处理验证码倒计时
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only messages with arg2 equal to SUCESS change the button; the message from
			// getCode's listener keeps arg2 at 0 and falls to default.
			switch (msg.arg2)
			{
			case SUCESS:
				sendCode.setEnabled(false);
				// Each tick shows the seconds left; on the tick with arg1 equal to 1 the button is
				// enabled again with a resend label, so the label counts from 120 down to 1.
				sendCode.setText(msg.arg1 + "s后重新发送");
				if (msg.arg1 == 1)
				{
					sendCode.setEnabled(true);
					sendCode.setText("重新发送");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 用Thread 传递参数到handler

	class Times implements Runnable
	{

		public void run()
		{
			// Sleeps before each send, so "120s" appears one second after start and the final tick
			// arrives after 120 seconds.
			for (int i = 120; i > 0; i--)
			{
				try
				{
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = SUCESS;
					message.arg1 = i;
					// handler is bound to the looper of the thread that built the fragment, so the
					// button updates run there and not on this worker thread.
					handler.sendMessage(message);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					// 被打断时重试同一秒
					i++;
				}

			}
		}
	}

	Runnable registThread = new Runnable()
	{
		@Override
		public void run()
		{
			getRString();
		}
	};

	/**
	 * 验证手机号是否在系统注册过
	 */
	public void getRString()
	{

		// Posts a form field "json" holding phone, platform and the app versionName; the raw
		// response string is passed unparsed to myHandler.
		String url = Constant.ConValue.PATH + "checkPhone";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						// After a success, any other pending requests tagged "regist" are dropped.
						MyVolley.getRequestQueue().cancelAll("regist");
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On a network failure the dialog is closed here and no countdown starts,
						// so the user can tap send-code again.
						CustomProgressDialog.promiss();
						if (getActivity() != null)
							Toast.makeText(getActivity(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}

				})
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(getActivity());
				// A failed package lookup is only logged; jsondata then holds phone but lacks
				// platform and version.
				try
				{
					jsondata.put("phone", phoneString);
					PackageManager pm = getActivity().getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getActivity()
							.getPackageName(), 0);

					String ver = pi.versionName;

					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				map.put("json", jsondata.toString());
				return map;
			}
		};
		postRequest.setTag("regist");
		// Timeout and retry settings come from Constant.ConValue, the same values getCode uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	// 获取手机验证码异步请求数据
	public void getCode()
	{
		// 使用共用的请求队列
		requestQueue = MyVolley.getRequestQueue();
		// Asks the server to send the code; the phone is read fresh from the field and sent
		// together with flag "1".
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						requestQueue.cancelAll("forget");
						Message msg = handler.obtainMessage();
						msg.obj = response;
						// This goes to the countdown handler with arg2 left at 0, so the button
						// label is unchanged.
						msg.what = 0;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
							Toast.makeText(getActivity(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}

				})
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String phonenumber = phone.getText().toString().trim();
				if (phonenumber != null)
				{
					try
					{
						jsondata.put("phone", phonenumber);
						jsondata.put("flag", "1");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				map.put("json", jsondata.toString());
				return map;
			}
		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);

	}

	// 用Thread 传递Message到 handler
	Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Receives the checkPhone response string that getRString's listener placed in
			// msg.obj.
			String response_str = (String) msg.obj;
			// 页面已离开
			if (getActivity() == null)
			{
				CustomProgressDialog.promiss();
				return;
			}
			if (!Utils.isEmpty(response_str))
			{
				try
				{
					JSONObject response = new JSONObject(response_str);
					// The countdown and code request start only when "error" equals the string
					// "0"; in any other case the server's description is shown in a toast.
					if (response.get("error").equals("0"))
					{
						// The countdown starts at once, whether or not the sendCode request later
						// succeeds.
						new Thread(new Times()).start();
						getCode();
					} else
						Toast.makeText(getActivity(),
								response.getString("description"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The progress dialog is dismissed here for a non-empty response (and in the error
				// listener on a network error); an empty body leaves it showing.
				CustomProgressDialog.promiss();
			}
		}

	};

}
