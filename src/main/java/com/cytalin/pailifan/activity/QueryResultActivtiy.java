/*
 * Shows the result of a query whose JSON text arrives in the "data" intent extra. parseData
 * switches between the has-product and no-product layouts based on "product_name", builds one
 * QueryResultBean for each element of "list", and attaches a QueryResultAdapter. Tapping a row
 * logs an analytics event and opens CollectCouponWebActivity with that row's detail URL and
 * activity id. If parsing throws a JSONException, the stack trace is printed and no adapter or
 * listener is set, so the list stays empty while any visibility changes already made remain.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.QueryResultAdapter;
import com.cytalin.pailifan.bean.QueryResultBean;
import com.cytalin.pailifan.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultActivtiy extends Activity implements AdapterView.OnItemClickListener {

	private ListView lv_activity;
	private List<QueryResultBean> mContextDataBeans;
	private LinearLayout hasproduct;
	private RelativeLayout noproduct;
	private CustomTextView productname;
	private CustomTextView name;
	private CustomTextView noname;
	private Activity mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queryresult);
		mContext = this;
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		
		hasproduct = (LinearLayout) findViewById(R.id.hasproduct);
		noproduct = (RelativeLayout) findViewById(R.id.noproduct);
		productname = (CustomTextView) findViewById(R.id.product_name);
		name = (CustomTextView) findViewById(R.id.name);
		noname = (CustomTextView) findViewById(R.id.noname);
		
		String data = getIntent().getStringExtra("data");
		parseData(data);
	}
	
	// 解析数据
	private void parseData(String data) {
		try {
			JSONObject mJson = new JSONObject(data);
			mContextDataBeans = new ArrayList<QueryResultBean>();
			// getString throws when "product_name" is absent, which skips the whole list as well,
			// not only the header.
			String product_name = mJson.getString("product_name");
			if(product_name !=null && !"".equals(product_name)){
				name.setVisibility(View.VISIBLE);
				noname.setVisibility(View.GONE);
				
				
				productname.setText(product_name);
				hasproduct.setVisibility(View.VISIBLE);
				noproduct.setVisibility(View.GONE);
			}else{
				name.setVisibility(View.GONE);
				noname.setVisibility(View.VISIBLE);
				hasproduct.setVisibility(View.GONE);
				noproduct.setVisibility(View.VISIBLE);
			}
			// A missing or non-array "list" also throws here, before any adapter is set.
			JSONArray jsonArray = mJson.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				QueryResultBean mContextDataBean = new QueryResultBean();
				// Each element is expected to be a JSON object for this cast.
				JSONObject mJsonObject = (JSONObject) jsonArray.get(i);
				// Keys are read only when present; a missing key leaves that bean field unset
				// instead of aborting the row.
				if(mJsonObject.has("name")){
					mContextDataBean.name = mJsonObject.getString("name");
				}
				if(mJsonObject.has("new_logo")){
					mContextDataBean.new_logo = mJsonObject.getString("new_logo");
				}
				if(mJsonObject.has("rebate_amount")){
					mContextDataBean.rebate_amount = mJsonObject.getString("rebate_amount");
				}
				if(mJsonObject.has("active_detail_url")){
					mContextDataBean.active_detail_url = mJsonObject.getString("active_detail_url");
				}
				if(mJsonObject.has("id_active")){
					mContextDataBean.id_active = mJsonObject.getString("id_active");
				}
				mContextDataBeans.add(mContextDataBean);
			}
			
			QueryResultAdapter mAdapter =new QueryResultAdapter(this, mContextDataBeans);
			lv_activity.setAdapter(mAdapter);
			// The click listener is attached only after the adapter is filled, so onItemClick
			// never indexes into a list that failed to parse.
			lv_activity.setOnItemClickListener(this);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(this, "Huodongtiaomu_Saomajieguo");
		Intent intent = new Intent(mContext, CollectCouponWebActivity.class);
		// The position maps onto mContextDataBeans, the same list given to the adapter; the URL is
		// unset if that entry had no "active_detail_url".
		intent.putExtra("url", mContextDataBeans.get(position).active_detail_url);
		intent.putExtra("id_active", mContextDataBeans.get(position).id_active);
		intent.putExtra("name", "活动详情");
		intent.putExtra("flag", "1");
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
