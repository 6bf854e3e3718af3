/*
 * Shows the member's payment detail records in a pull-to-refresh list. onCreate wires the
 * XListView, reads the app version into ver and fires requestPaymentDetails. The Volley success
 * callback hands the raw response to myHandler, which parses the "list" array into TakeBrankVO
 * rows, creates or refreshes the adapter, and toggles title_text as the empty-state notice. A
 * pull-down calls onRefresh, which repeats the same request, and onLoad resets the list's refresh
 * indicators after each round. ver is read before the first request is queued, so getParams can
 * include it.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.TakeBrankAdapter;
import com.cytalin.pailifan.bean.TakeBrankVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现的具体银行详情
 *
 */
public class TakeBrankActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private CustomTextView back;/**返回**/
	Context context;
	private XListView select_bank;
	SpUtil sp;
	TakeBrankAdapter adapter;
	private CustomTextView title_text;
	/**
	 * App versionName read in onCreate and sent as "version" in every request; it stays null if
	 * the package lookup fails.
	 */
	String ver;
	/**
	 * Rows of the latest parse; each response builds a new list instead of appending to the old
	 * one.
	 */
	List<TakeBrankVO> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_takebrank);
		back=(CustomTextView) findViewById(R.id.retbtn);
		sp=new SpUtil(context);
		title_text=(CustomTextView) findViewById(R.id.title_text);
		select_bank=(XListView) findViewById(R.id.take_branktlist);
		select_bank.setXListViewListener(this);
		// Paging is switched off and onLoadMore is empty, so each refresh reloads the whole list.
		select_bank.setPullLoadEnable(false);
		back.setOnClickListener(this);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		requestPaymentDetails();
		// Called right after the request is queued, so the refresh header is reset before the
		// response arrives; myHandler calls it again when data lands.
		onLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:/**返回**/
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread, so the adapter and views can be touched here; only what == 1 is
	 * handled.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onLoad();
				String response_str=(String) msg.obj;
				System.out.println(response_str);
				list=new ArrayList<TakeBrankVO>();
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject responseObj=new JSONObject(response_str);
						// Each entry must carry the keys amount, create_time, name and type; a
						// missing key throws JSONException, which stops the parse and skips the
						// adapter update below.
						JSONArray array=responseObj.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob=array.getJSONObject(i);
							TakeBrankVO take=new TakeBrankVO();
							take.setAmount(ob.getString("amount"));
							take.setCreate_time(ob.getString("create_time"));
							take.setName(ob.getString("name"));
							take.setType(ob.getString("type"));
							list.add(take);
						}
						// The adapter is created on the first successful parse and afterwards only
						// has its list swapped, so the XListView keeps a single adapter.
						if (adapter==null) {
							adapter=new TakeBrankAdapter(context, list);
							select_bank.setAdapter(adapter);
						}else {
							adapter.list=list;
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				// title_text is shown whenever no rows were parsed, which includes an empty
				// response.
				if (list.size()>0) {
					title_text.setVisibility(View.GONE);
					}else {
						title_text.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("mingxiScreen"); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("mingxiScreen");
		MobclickAgent.onResume(this);
		
	}
	
	/**
	 * 网络请求方法
	 * */
	public void requestPaymentDetails(){
		String url = Constant.ConValue.PATH+"paymentDetails";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//当取消TAG的时候就不会执行这个回调了 要记得清空队列
				MyVolley.getRequestQueue().cancelAll("paymentDetails");
				Message msg = myHandler.obtainMessage();
				try {
					// If response is null, what stays 0 and myHandler drops the message.
					if (response != null) {
						msg.what = 1;
						msg.obj = response;
					}
					msg.sendToTarget();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error myHandler never runs, so the indicators are reset here
				// instead.
				onLoad();
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata=new JSONObject();
				try {
					// id_member is sent only when stored and non-empty, DES-encrypted through Des;
					// without it the request still goes out with platform and version. All values
					// travel as one JSON string in the form field "json".
					if (sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")) {
						jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("platform","android");
					jsondata.put("version",ver);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// The tag lets the success callback cancel any other pending paymentDetails requests.
		postRequest.setTag("paymentDetails");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	private void onLoad() {
		select_bank.stopRefresh();
		select_bank.stopLoadMore();
		// Stamps the header with the current local time as text.
		select_bank.setRefreshTime(new Date().toLocaleString());
	}
	@Override
	public void onRefresh() {
		// A pull-down sends the same request again; its result replaces the list in myHandler.
		requestPaymentDetails();
	}
	@Override
	public void onLoadMore() {
		
	}
}
