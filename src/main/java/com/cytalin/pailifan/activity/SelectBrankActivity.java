/*
 * Shows the bank list fetched from the server and returns the tapped bank to the activity that
 * launched this screen. onCreate reads the preselected "id_bank" extra, shows a progress dialog
 * and queues a Volley POST. The response listener hands the body to myHandler, which parses it
 * into SelectBrankVO items, fills or refreshes the adapter and dismisses the dialog. A row tap
 * writes "bank_name" and "id_bank" into the launching intent, sets result code 0 and finishes.
 * Requests tagged with this activity are cancelled in onDestroy.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.SelectBrankAdapter;
import com.cytalin.pailifan.bean.SelectBrankVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBrankActivity extends Activity implements View.OnClickListener {
	private CustomTextView back;
	private ListView select_bank;
	List<SelectBrankVO> list;
	SelectBrankAdapter adapter;
	Context context;
	private ProgressWheelDialog mDialog;
	String id;
	String id_bank;
	SpUtil sp;
	int RESULT_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_brank);
		back = (CustomTextView) findViewById(R.id.retbtn);
		sp = new SpUtil(context);
		select_bank = (ListView) findViewById(R.id.brank_gird);
		select_bank.setOnItemClickListener(taskItem);
		back.setOnClickListener(this);
		id_bank = getIntent().getStringExtra("id_bank");
		// A missing or empty extra becomes "0", and this id is handed to the adapter at creation
		// as the currently selected bank.
		if (id_bank == null || id_bank.equals("")) {
			id = "0";
		} else {
			id = id_bank;
		}

		goThread();

	}

	/**
	 * Reuses one dialog across calls and only queues the request; the Volley queue does the
	 * network work, so no thread is started here.
	 */
	private void goThread() {
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
		}
		mDialog.setPrompt("正在加载...");
		mDialog.show();
		requestBankList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only what == 1 carries a response body; any other message, including one left at the default
	 * 0, is ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				System.out.println(response_str);
				// The adapter only gets the new list once the loop has finished. An empty body or
				// a JSONException therefore leaves the previously shown rows unchanged, and the
				// dialog is still dismissed below.
				list = new ArrayList<SelectBrankVO>();
				if (!TextUtils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							SelectBrankVO select = new SelectBrankVO();
							// getString throws when a key is missing, so one incomplete entry
							// aborts the whole parse.
							select.setId_bank(obj.getString("id_bank"));
							select.setBank_name(obj.getString("bank_name"));
							select.setLogo(obj.getString("logo"));
							list.add(select);
						}
						// The first response builds the adapter with the selected id; later ones
						// swap the adapter's list field and notify.
						if (adapter == null) {
							adapter = new SelectBrankAdapter(context, list, id);
							select_bank.setAdapter(adapter);
						} else {
							adapter.list = list;
							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener taskItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against taps before any data has arrived.
			if (adapter.list == null || adapter.list.size() <= 0) {
				return;
			}
			SelectBrankVO vo = adapter.list.get(position);
			// Reusing the launching intent means the result keeps the caller's original extras,
			// with "id_bank" overwritten by the chosen bank.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("bank_name", vo.getBank_name());
			bundle.putString("id_bank", vo.getId_bank());
			intent.putExtras(bundle);
			setResult(0, intent);
			adapter.id_bank = vo.getId_bank();
			adapter.notifyDataSetChanged();
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// 页面销毁时才取消请求，离开再回来时列表照常加载
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
		super.onDestroy();
	}

	public void requestBankList() {
		final String url = Constant.ConValue.PATH+"getBankList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If the response is null, what keeps its default 0 and the handler skips
						// it.
						Message msg = myHandler.obtainMessage();
						try {
							if (response != null) {
								msg.what = 1;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (Exception e) {
							return;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error path never reaches myHandler, so the dialog is dismissed here
						// directly.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// The server receives a form field "json" holding an empty object, "{}".
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// 设置Tag标签
		postRequest.setTag("getBankList");
		// 设置超时属性
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// 将请求添加到队列中
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);

	}

}
