/*
 * Shows the signed-in member's favorited activities in a list with a running rebate total, and
 * lets the user remove one entry or all of them. onCreate binds the views and posts to
 * getActiveFavoriteList. The response goes to processCollectList, which fills collectListBeans and
 * binds a CollectListDataAdapter; that adapter calls processOneCollectData back when a single
 * entry is removed. The clear button calls clearAllCollectList instead. Both removal paths post to
 * favoriteActive with type 2 and then edit collectListBeans, the adapter and the rebate text in
 * place. Any removal attempt sets isdel to "1", which is written to shared preferences when the
 * user leaves through back or the return button.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.CollectListDataAdapter;
import com.cytalin.pailifan.bean.CollectListBean;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.ToastUtil;
import com.cytalin.pailifan.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:收藏活动
 */
public class FavorActivity extends Activity implements CollectListDataAdapter.CollectListListener {
	/**
	 * FinalActivity.initInjectedView in onCreate binds these fields by id; fields whose annotation
	 * names click "onClick" send their taps to the onClick method below.
	 */
	@ViewInject(id = R.id.takephoto_listview)
	ListView listview;
	@ViewInject(id = R.id.re_bate)
	CustomTextView rebate;
	@ViewInject(id = R.id.shows)
	CustomTextView shows;
	@ViewInject(click = "onClick", id = R.id.retbtn)
	CustomTextView back;
	@ViewInject(id = R.id.favor_tip)
	LinearLayout fav_tip;
	@ViewInject(click = "onClick", id = R.id.clear)
	Button clear;
	Context mContext;
	// 侧边按钮
	@ViewInject(click = "onClick", id = R.id.take_ticket)
	ImageButton take_tickets;
	private TextView tv_money;
	/**
	 * Null until the first successful list response, then rebuilt on each load. Both delete paths
	 * edit this same list in place, so the adapter built over it sees the changes.
	 */
	private List<CollectListBean> collectListBeans;
	/**
	 * Only created when the loaded list has at least one entry.
	 */
	private CollectListDataAdapter mCollectListDataAdapter;
	SpUtil sp;

	boolean flag = true;
	/**
	 * Becomes "1" after any delete attempt, single or clear-all, and is never reset in this class;
	 * it is persisted under the key isdel on exit.
	 */
	String isdel = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_prod);
		mContext = this;
		// Must run after setContentView so the annotated ids can be found in the inflated layout.
		FinalActivity.initInjectedView(this);
		sp = new SpUtil(mContext);
		sp.putVal("loginsucess", true);
		// tv_money has no annotation, so it is looked up by hand here.
		tv_money = (TextView) findViewById(R.id.tv_money);
		// 获取收藏列表
		getCollectList();
	}

	/**
	 * Images are cached in memory and on disk, and EXIF orientation is taken into account.
	 */
	private DisplayImageOptions getOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		return options;
	}

	/**
	 * 获取收藏列表
	 */
	private void getCollectList() {
		final String url = Constant.ConValue.PATH + "getActiveFavoriteList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Any error value other than "0" shows the server's description. A
							// body missing the error or description key throws JSONException,
							// which is only logged.
							String error = jsonObject.getString("error");
							if ("0".equals(error)) {
								// The raw string is passed on and parsed a second time there.
								processCollectList(response);
							} else {
								// 异常
								String description = jsonObject
										.getString("description");
								Toast.makeText(mContext, description,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					String id_member = SharedPreferencesUtils.getStringValue(mContext, "id_member");
					// With no stored member id the payload sent is just {}.
					if (id_member != null && !"".equals(id_member)) {
						jsondata.put("id_member",
								Des.encryptDES(id_member));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("favor");
		// Initial timeout is 5000 ms with one retry. Volley grows the timeout by timeout times the
		// multiplier, so with 1.0 the retry waits 10000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		// onStop passes this same activity to cancelPendingRequests.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	protected void processCollectList(String response) {
		// A null or empty response leaves the screen untouched.
		if (!TextUtils.isEmpty(response)) {

			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if ("0".equals(error)) {
					// 得到总的金额
					if (jsonObject.has("favorite_amount")) {
						String favorite_amount = jsonObject
								.getString("favorite_amount");
						if ("0.00".equals(favorite_amount)) {
							fav_tip.setVisibility(View.GONE);
						} else {
							rebate.setText(favorite_amount);
							fav_tip.setVisibility(View.VISIBLE);
						}
					}
					JSONArray mJsonArray = jsonObject.getJSONArray("list");
					// Empty list: show the empty-state view, hide the clear button and the tip,
					// and reset the rebate to 0.00.
					if (mJsonArray.length() == 0) {
						clear.setVisibility(View.GONE);
						shows.setVisibility(View.VISIBLE);
						fav_tip.setVisibility(View.GONE);
						rebate.setText("0.00");
					}  else {
						fav_tip.setVisibility(View.VISIBLE);
						clear.setVisibility(View.VISIBLE);
						shows.setVisibility(View.GONE);
					}
					// A fresh list is built on each load. Any key missing from an entry leaves
					// that bean field at its default.
					collectListBeans = new ArrayList<CollectListBean>();
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject mJsonObject = new JSONObject(
								mJsonArray.getString(i));
						CollectListBean collectListBean = new CollectListBean();
						if (mJsonObject.has("id_member")) {
							collectListBean.id_member = mJsonObject
									.getString("id_member");
						}
						if (mJsonObject.has("id_active")) {
							collectListBean.id_active = mJsonObject
									.getString("id_active");
						}
						if (mJsonObject.has("rebate_amount")) {
							collectListBean.rebate_amount = mJsonObject
									.getString("rebate_amount");
						}
						if (mJsonObject.has("rebate_type")) {
							collectListBean.rebate_type = mJsonObject
									.getString("rebate_type");
						}
						if (mJsonObject.has("new_logo")) {
							collectListBean.new_logo = mJsonObject
									.getString("new_logo");
						}
						if (mJsonObject.has("active_name")) {
							collectListBean.active_name = mJsonObject
									.getString("active_name");
						}
						if (mJsonObject.has("amount")) {
							collectListBean.amount = mJsonObject
									.getString("amount");
						}
						collectListBeans.add(collectListBean);
					}
					// With an empty list no adapter is set, so the ListView keeps whatever adapter
					// it had before.
					if (collectListBeans != null && collectListBeans.size() > 0) {
						mCollectListDataAdapter = new CollectListDataAdapter(
								mContext, collectListBeans);
						mCollectListDataAdapter.registerListener(this);
						listview.setAdapter(mCollectListDataAdapter);
					}
				} else {
					// A non-"0" error shows the empty state with the rebate text "-".
					clear.setVisibility(View.GONE);
					shows.setVisibility(View.VISIBLE);
					fav_tip.setVisibility(View.GONE);
					rebate.setText("-");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("收藏清单");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("收藏清单");

		// Called on every resume, so a changed photo_icon_url is picked up after returning from
		// another screen.
		initCarame();
	}

	// 摄像头按钮
	private void initCarame() {
		// If photo_icon_url is non-empty, the image is loaded into the side button with
		// getOptions; otherwise the bundled photograph drawable is used as its background.
		String photo_icon_url = sp.getString("photo_icon_url");
		if (photo_icon_url != null && !"".equals(photo_icon_url)) {
			ImageLoader.getInstance().displayImage(photo_icon_url,
					take_tickets, getOptions());
		} else {
			take_tickets.setBackgroundResource(R.drawable.photograph);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stores isdel under the same key that the return button uses.
		SharedPreferencesUtils.putString(mContext, "isdel", isdel);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			SharedPreferencesUtils.putString(mContext, "isdel", isdel);
			finish();
			break;
		case R.id.clear:
			isdel = "1";
			MobclickAgent.onEvent(this, "event_cancel_favorite");
			// Clear-all only proceeds when the loaded list has entries and the activity is not
			// finishing; otherwise a toast says nothing is favorited.
			if (collectListBeans.size() > 0) {
				// 清除全部数据
				if(this!=null&& !isFinishing()) {
					clearAllCollectList();
				}
			} else {
				Toast.makeText(mContext, "您还没有收藏商品!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.take_ticket:
			MobclickAgent.onEvent(FavorActivity.this, "event_favorite_photo");

			// 开启摄像机照相
			Intent intent = new Intent();
			// Opens BrandTakeCameraActivity with the takephoto extra set to "2".
			intent.setClass(this, BrandTakeCameraActivity.class);
			Bundle bundle = new Bundle();
			// 用来判断是收藏所拍的照片
			bundle.putString("takephoto", "2");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 清除所有
	 */
	protected void clearAllCollectList() {
		// Uses the same favoriteActive endpoint as single removal, but sends an empty id_active
		// with type 2.
		final String url = Constant.ConValue.PATH + "favoriteActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String error = jsonObject.getString("error");
							if ("0".equals(error)) {
								// 更新UI
								rebate.setText("");
								fav_tip.setVisibility(View.GONE);
								collectListBeans.clear();
								mCollectListDataAdapter.notifyDataSetChanged();
								shows.setVisibility(View.VISIBLE);
								clear.setVisibility(View.GONE);
								ToastUtil.showToast(FavorActivity.this,"清除成功");
							} else {
								// 异常
								String description = jsonObject
										.getString("description");
								Toast.makeText(mContext, description,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(mContext, "id_member");
				try {
					if (id_member != null && !"".equals(id_member)) {
						jsonObject.put("id_member",Des.encryptDES(id_member));
					}
					jsonObject.put("id_active", "");// id_active可以为空
					jsonObject.put("type", "2");
					// params.put sits inside the try, so any exception leaves params empty and no
					// json field is sent.
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("favor_one");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
	}

	@Override
	public void processOneCollectData(final int position) {
		isdel = "1";
		MobclickAgent.onEvent(this, "event_cancel_favorite");
		// 点击时的条目，响应前列表可能已变
		final CollectListBean item = collectListBeans.get(position);
		final String url = Constant.ConValue.PATH + "favoriteActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String error = jsonObject.getString("error");
							if ("0".equals(error)) {
								// 更新UI
								String rebateMoney = rebate.getText()
										.toString();
								// contains and remove match by equals on CollectListBean, so the
								// captured item is removed wherever it now sits. If the list was
								// cleared or reloaded and no equal entry remains, nothing changes.
								if (collectListBeans.contains(item)) {
									// 得到当前集合的信息
									// id_active
									// amount 金额
									String amount = item.amount;
									// 删除集合当前位置,更新yiew
									collectListBeans.remove(item);
									mCollectListDataAdapter
											.notifyDataSetChanged();
									if (rebateMoney != null
											&& !"".equals(rebateMoney)
											&& amount != null
											&& !"".equals(amount)) {
										// Subtraction is done in float and then rounded half up to
										// two decimals. Example: "12.50" minus "2.30" gives about
										// 10.1999998 as a float, which setScale turns into
										// "10.20".
										float Rebate = Float
												.parseFloat(rebateMoney)
												- Float.parseFloat(amount);
										BigDecimal b = new BigDecimal(Rebate);
										String nowRebate = b.setScale(2,
												BigDecimal.ROUND_HALF_UP)
												.toPlainString();
										// When the result is "0.00", only the tip is hidden and
										// the old rebate text is left as it was.
										if ("0.00".equals(nowRebate)) {
											fav_tip.setVisibility(View.GONE);
										} else {
											rebate.setText(nowRebate);
										}
									}
									// After the last entry is removed, the screen switches to the
									// empty state.
									if (collectListBeans.size() == 0) {
										fav_tip.setVisibility(View.GONE);
										clear.setVisibility(View.GONE);
										shows.setVisibility(View.VISIBLE);
									}
								}
							} else {
								// 异常
								String description = jsonObject
										.getString("description");
								Toast.makeText(mContext, description,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(mContext, "id_member");
				try {
					if (id_member != null && !"".equals(id_member)) {
						jsonObject.put("id_member",Des.encryptDES(id_member));
					}
					jsonObject
							.put("id_active", item.id_active);
					jsonObject.put("type", "2");
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("favor_two");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
	}
}
