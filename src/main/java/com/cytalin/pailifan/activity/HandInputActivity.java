/*
 * Lets the user type a barcode by hand and look it up on the server. The screen opens the soft
 * keyboard after a short delay and enables the confirm button only while the field holds non-blank
 * text. On confirm it accepts digits only, then calls processBarcode. processBarcode posts the
 * code with the member and city from preferences, routes to an activity-detail web page or a
 * result screen depending on the reply's type, and then finishes the calling activity. Pending
 * requests are cancelled when the screen stops.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动输入页
 * 
 * @ClassName: HandInputActivity
 */
public class HandInputActivity extends Activity {

	private EditText et_code;
	private Button input_go;
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handinput);
		mContext = this;
		initView();
		showKeyBoard();
	}
	
	// 隐藏键盘
	public void hideSoftKeyBoard() {
		// Each lookup can be null when no view has focus, so every step is guarded before the
		// keyboard is hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (getCurrentFocus() != null) {
				IBinder ib = getCurrentFocus().getWindowToken();
				if (ib != null) {
					imm.hideSoftInputFromWindow(ib, 0);
				}
			}
		}
	}

	// 显示键盘
	private void showKeyBoard() {
		// Fires once, after 998 ms, on the Timer's own thread and asks the input method to show
		// the keyboard for et_code.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_code.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_code, 0);
			}

		}, 998);

	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		input_go = (Button) findViewById(R.id.input_go);
		setOnClickListener();
	}

	/**
	 * 返回
	 */
	public void back(View v) {
		// Logs the back event before hiding the keyboard and closing the screen.
		MobclickAgent.onEvent(this, "Fanhui_Shuru");
		hideSoftKeyBoard();
		finish();
	}

	private void setOnClickListener() {

		input_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HandInputActivity.this, "Queding_Shuru");
				String inputCode = et_code.getText().toString().trim();
				// Java's \d matches only 0 to 9 here, so 0123 passes while 12a or 12 3 are
				// rejected.
				if ("".equals(inputCode) || !inputCode.matches("\\d+")) {
					Toast.makeText(HandInputActivity.this, "输入不能为空,且必须为数字", Toast.LENGTH_SHORT).show();
					return;
				}
				processBarcode(mContext, inputCode);
			}
		});

		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An event is logged on every change; the button becomes unclickable with the
				// button_99 background whenever the trimmed text is empty.
				MobclickAgent.onEvent(HandInputActivity.this, "Shurutiaoma_Shuru");
				if ("".equals(et_code.getText().toString().trim())) {
					input_go.setClickable(false);
					input_go.setBackgroundResource(R.drawable.button_99);
				} else {
					input_go.setClickable(true);
					input_go.setBackgroundResource(R.drawable.button_corn_qh);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 处理输入的条形码
	 * 
	 * @param barcode
	 *            条形码
	 */
	static void processBarcode(final Activity mContext, final String barcode) {
		
		// It depends on no instance state and takes the activity as a parameter; that activity
		// receives the result screens and is the one finished.
		String url = Constant.ConValue.PATH +"barcodeSearch";
		
		StringRequest clickwalletlistRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				// An empty reply is ignored: nothing opens and the screen stays.
				boolean empty = TextUtils.isEmpty(response);
				
				try {
					if (!empty) {
						JSONObject mJsonObject = new JSONObject(response);
						String type = mJsonObject.getString("type");
						
						//type为1时打开活动详情
						if ("1".equals(type)) {
							// id_active comes from the query string of active_detail_url and is
							// null when the URL lacks that parameter.
							Intent intent = new Intent(mContext, CollectCouponWebActivity.class);
							String active_detail_url = mJsonObject.getString("active_detail_url");
							intent.putExtra("url", active_detail_url);
							intent.putExtra("id_active", Uri.parse(active_detail_url).getQueryParameter("id_active"));
							intent.putExtra("name", "活动详情");
							intent.putExtra("flag", "1");
							mContext.startActivity(intent);
						} else {
							// Any type other than "1" passes the whole raw reply on as data.
							Intent mIntent = new Intent(mContext, QueryResultActivtiy.class);
							mIntent.putExtra("data", response);
							mContext.startActivity(mIntent);
						}
						// Reached after either route; a reply without a type key throws before
						// this point, so nothing opens and the screen stays.
						mContext.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					// With no stored member, the raw value is put instead: an empty string is sent
					// as "", while null removes the key from the object.
					String id_member = SharedPreferencesUtils.getStringValue(mContext, "id_member");
					if (id_member!=null && !"".equals(id_member)) {
						jsondata.put("id_member", Des.encryptDES(id_member));
					} else {
						jsondata.put("id_member",id_member);
					}
					
					String cityId = SharedPreferencesUtils.getStringValue(mContext, "cityId");
					if (cityId!=null && !"".equals(cityId)) {
						jsondata.put("city",cityId);
					}
					
					jsondata.put("barcode", barcode);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Added after the try, so the json field is always sent, even if building the
				// object stopped partway.
				params.put("json", jsondata.toString());

				return params;
			}
		};
		SuperMarketApplication.getInstance().addToRequestQueue(clickwalletlistRequest, mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("手动输入");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("手动输入");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Asks the application to cancel pending requests queued under this activity; here that
		// happens on stop rather than on destroy.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}
}
