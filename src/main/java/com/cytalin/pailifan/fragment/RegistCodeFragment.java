/*
 * Password step of registration: the register button stays grey and disabled while the password
 * field is empty, and a click checks that the trimmed password has at least 6 characters. It then
 * reads the code, guid and phone from the preference keys rusercodenumber, rguid and rphone, shows
 * a progress dialog and enqueues a Volley POST to the register endpoint from a background thread.
 * myHandler parses the reply; on success it stores cphone, cguid and cpassword and calls
 * LoginActivity.gonext, otherwise it toasts the server's description.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.LoginActivity;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ShowInformationDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册验证
 * 
 */
public class RegistCodeFragment extends Fragment implements View.OnClickListener {

	private static final int SUCESS = 1;

	private static final int FALIURE = 2;

	private CustomTextView back;

  
	private CustomEiteTextView password;

	private CustomButtonTextView regist;

	// 手机号
	String phone;

	// 验证码
	String usercodenumber;

	String guid;

	private String result;
	
	private TextView tv;

	private ProgressDialog progressDialog;

	private String id_member_infos;

	/**
	 * pswString holds the trimmed password from judgeNull and is sent in the request body.
	 */
	private String code, pswString;

	private SpUtil cookie;

	SuperMarketApplication application;

	// 计时器
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_regist_set, null);
		initView(view);
		return view;
	}

	private void initView(View view) {

		// getParams reads cityId through this SpUtil, so it must exist before any request is
		// built.
		cookie = new SpUtil(getActivity());

		back = (CustomTextView) view.findViewById(R.id.retbtn);
		back.setOnClickListener(this);

		password = (CustomEiteTextView) view.findViewById(R.id.regist_password);
		regist = (CustomButtonTextView) view.findViewById(R.id.goregist);
		// 未输入密码时按钮为灰色且不可用。输入密码时变成可用。
		regist.setEnabled(false);
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the untrimmed text, so spaces alone enable the button; judgeNull then
				// rejects them as empty.
				if (password.getText().toString().equals("")) {
					// 未输入密码时按钮为灰色且不可用。
					regist.setBackgroundResource(R.drawable.button_corn_d);
					regist.setEnabled(false);
				} else {
					// 输入密码时变成可用。
					regist.setBackgroundResource(R.drawable.bt_select);
					regist.setEnabled(true);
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
		regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			LoginActivity mActivity = (LoginActivity) getActivity();
			mActivity.hideSoftKeyBoard();
			mActivity.goback();
			break;

		case R.id.goregist:
			if (judgeNull()) {
				// Read at click time just before goThread, so getParams sends whatever the
				// preferences hold at that moment.
				usercodenumber = SharedPreferencesUtils.getStringValue(
						getActivity(), "rusercodenumber");
				guid = SharedPreferencesUtils.getStringValue(getActivity(),
						"rguid");
				phone = SharedPreferencesUtils.getStringValue(getActivity(),
						"rphone");
				goThread();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 开启线程
	 */
	private void goThread() {
		// The dialog stays up until myHandler gets a non-empty body or the error listener calls
		// promiss.
		CustomProgressDialog.show(getActivity(), Constant.ConValue.LONDING, true, null);
		new Thread(registThread).start();
	}

	/**
	 * Unlike login, there is no connectivity check; the thread only builds and enqueues the
	 * request.
	 */
	Runnable registThread = new Runnable() {
		@Override
		public void run() {
			getRString();
		}
	};

	/**
	 * Every message is handled the same way, with msg.what ignored and msg.obj read as the
	 * response body.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj; 
			// 页面已离开
			if (getActivity() == null) {
				CustomProgressDialog.promiss();
				return;
			}
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// Success requires error to be the JSON string "0".
					if (response.get("error").equals("0")) {// 请求成功
						Toast.makeText(getActivity(),response.getString("description"), Toast.LENGTH_SHORT).show(); 
						 
						SharedPreferencesUtils.putString(getActivity(), "cphone", phone);
						SharedPreferencesUtils.putString(getActivity(), "cguid", guid);
						// The password is read again from the field at reply time, trimmed, rather
						// than taken from pswString.
						SharedPreferencesUtils.putString(getActivity(), "cpassword", password.getText().toString().trim());
						 
						LoginActivity mLoginAndRegistActivity = (LoginActivity) getActivity(); 
						mLoginAndRegistActivity.gonext(); 
					} else {// 请求失败
						Toast.makeText(getActivity(),
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try, so it runs after a parsed reply and after a JSONException
				// alike.
				CustomProgressDialog.promiss();
			}

		};
	};


	/**
	 * Trace: "12345" trims to length 5 and is rejected; " 123456 " trims to 6 and is accepted and
	 * stored in pswString.
	 */
	private boolean judgeNull() {
		if (password.getText().toString().trim().equals("")) {
			ShowInformationDialog.showInformation(getActivity(), "密码不能为空");
			return false;
		} else if (password.getText().toString().trim().length() < 6) {
			ShowInformationDialog.showInformation(getActivity(), "密码不能为小于6位");
			return false;
		} else {
			pswString = password.getText().toString().trim();
			return true;
		}

	}
	/**
	 * 注册
	 */
	public void getRString() {
		String url = Constant.ConValue.PATH + "register";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels other requests tagged "registcode" once the first reply arrives.
						MyVolley.getRequestQueue().cancelAll("registcode");
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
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

				// Builds one form field "json"; the put comes after the try, so if the package
				// lookup fails, the values put before it are still sent.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(getActivity());
				try {
					jsondata.put("code", usercodenumber);
					jsondata.put("phone", phone);
					jsondata.put("password", pswString);
					jsondata.put("serialno", uuid);
					// A null or empty cityId is sent as an empty city.
					if (cookie.getString("cityId") == null
							|| cookie.getString("cityId").equals("")) {
						jsondata.put("city", "");
					} else {
						jsondata.put("city", cookie.getString("cityId"));
					}
					PackageManager pm = getActivity().getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getActivity()
							.getPackageName(), 0);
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

		postRequest.setTag("registcode");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
