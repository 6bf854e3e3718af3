/*
 * Drives a product search screen with three parts: a grid of hot keywords fetched from the server,
 * a text box, and a paged pull-to-refresh result list. Picking a keyword and typing a search both
 * end in showloding, which resets to page 1 and calls getJson; onRefresh and onLoadMore reuse
 * getJson after resetting or advancing the page. Volley callbacks post the raw JSON to
 * dataHandler, where what=1 fills or extends the result adapter and what=2 fills the keyword grid.
 * The fields page, pageCount and search_key carry paging and query state between these calls,
 * onResume refetches both lists, and onStop cancels pending requests.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.MySearchViewAdapter;
import com.cytalin.pailifan.adapter.TakePhotoAdapters;
import com.cytalin.pailifan.bean.SearchTypeVO;
import com.cytalin.pailifan.bean.TakePhotoInfoVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.cytalin.pailifan.view.XListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索栏目
 * 
 * */
public class SearchBrankActivity extends Activity implements View.OnKeyListener,
		TakePhotoAdapters.Listener, XListView.IXListViewListener, View.OnTouchListener {

	@ViewInject(id = R.id.take_show)
	CustomTextView headerView;
	@ViewInject(id = R.id.takephoto_listview)
	XListView listview;
	@ViewInject(id = R.id.bg_layout)
	LinearLayout type;
	@ViewInject(id = R.id.search_type)
	GridView type_grid;
	@ViewInject(id = R.id.etSearchBarSearch)
	ClearEditText et_search;
	@ViewInject(click = "onClick", id = R.id.textView1)
	CustomTextView canale;
	@ViewInject(click = "onClick", id = R.id.gosearch)
	Button search;
	@ViewInject(click = "onClick", id = R.id.miss)
	CustomTextView miss;
	View views;
	private TakePhotoAdapters adpater;
	LayoutInflater inflater;
	private ProgressWheelDialog mDialog;
	private ArrayList<TakePhotoInfoVO> list;
	private List<SearchTypeVO> searchlist;

	Context context;
	SpUtil sp;
	MySearchViewAdapter typeAdapter;
	/**
	 * One-based page sent to the server. It is reset to 1 for new searches, incremented by
	 * onLoadMore, and stepped back by one after a failed request beyond page 1.
	 */
	int page = 1;
	/**
	 * Page total last reported by the server. Load-more stays enabled only while page is below it.
	 */
	int pageCount = 0;
	/**
	 * Current query text. When it is null or empty, getJson sends empty keywords and serialno, and
	 * an empty result shows no "not found" message.
	 */
	String search_key;
	/**
	 * App version name read in onCreate and sent with every search request. It stays null if the
	 * package lookup fails.
	 */
	String ver;

	AdapterView.OnItemClickListener itemSelect = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {

			// Positions are shifted down by one before indexing, so the tapped row at position 1
			// opens adapter element 0.
			if (adpater != null && adpater.TakePhotoInfoVOs.size() > 0) {

				Intent intent = new Intent(SearchBrankActivity.this,
						CollectCouponWebActivity.class);
				intent.putExtra("url",
						adpater.TakePhotoInfoVOs.get(arg2 - 1).active_detail_url);
				intent.putExtra("id_active",
						adpater.TakePhotoInfoVOs.get(arg2 - 1).id_active);
				intent.putExtra("flag", "1");
				// Opened for a result, so onActivityResult reloads page 1 when the detail screen
				// returns.
				startActivityForResult(intent, 0);
			}

		}
	};
	// 搜索栏目
	AdapterView.OnItemClickListener typeSelect = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {

			// Hides the soft keyboard first; hideIM skips views that have no window token.
			hideIM(view);

			if (typeAdapter != null && typeAdapter.mLists.size() > 0) {
				// Switching from the keyword grid to the result list must happen before the
				// request, so the loaded results become visible.
				type.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				SearchTypeVO vos = typeAdapter.mLists.get(arg2);
				String keyword = vos.getTypename();
				AppTools.getSearch(keyword, context);
				Map<String, String> map = new HashMap<String, String>();
				map.put("点击关键字", vos.getTypename());
				et_search.setText(vos.getTypename());
				// Storing the keyword here lets getJson and later refresh or load-more calls reuse
				// it.
				search_key = keyword;
				AppTools.census(context, "105", map);
				showloding();
			}

		}
	};
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and can
	 * touch views directly.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			msg.getData();
			// Stops the refresh and load-more indicators for every message, including keyword-grid
			// responses.
			onLoad();
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!TextUtils.isEmpty(response_str)) {
					JSONArray array;
					try {
						// A fresh list is built for each response. It later replaces or extends
						// the adapter data depending on page.
						list = new ArrayList<TakePhotoInfoVO>();
						JSONObject response = new JSONObject(response_str);
						// Compares against the string "0"; any other error value, or a numeric 0,
						// skips all list updates.
						if (response.get("error").equals("0")) {
							array = response.getJSONArray("list");
							if (response.has("pagecount")) {
								String pg = response.get("pagecount")
										.toString();
								if (!TextUtils.isEmpty(pg)) {
									// A non-numeric pagecount throws NumberFormatException, which
									// the JSONException catch below does not cover.
									pageCount = Integer.parseInt(pg);
								} else
									pageCount = 0;
							}

							for (int i = 0; i < array.length(); i++) {
								JSONObject vobj = array.getJSONObject(i);
								TakePhotoInfoVO vo = new TakePhotoInfoVO();
								vo.active_name = vobj.getString("active_name");
								vo.id_active = vobj.getString("id_active");
								vo.photo = vobj.getString("logo");
								vo.is_favorite = vobj.getString("is_favorite");
								vo.active_detail_url = vobj
										.getString("active_detail_url");
								vo.rebate_amount = vobj
										.getString("rebate_amount");
								list.add(vo);
							}

							// The first response creates the adapter from list whatever the page.
							// Later responses replace its data on page 1 and append on higher
							// pages.
							if (adpater == null) {
								adpater = new TakePhotoAdapters(
										SearchBrankActivity.this, list);
								adpater.registerListener(SearchBrankActivity.this);
								listview.setAdapter(adpater);
							} else {

								ArrayList<TakePhotoInfoVO> plist;
								if (page == 1) {
									adpater.TakePhotoInfoVOs = list;
								} else {
									// Copies the current rows and appends the new page. For
									// example, 10 shown rows plus a page of 10 gives an adapter
									// list of 20.
									plist = new ArrayList<TakePhotoInfoVO>(
											adpater.TakePhotoInfoVOs);
									plist.addAll(list);
									adpater.TakePhotoInfoVOs = plist;
								}

								adpater.notifyDataSetChanged();
							}

							if (list.size() > 0) {
								// With pageCount 3, pages 1 and 2 keep load-more on; page 3 turns
								// it off.
								if (page < pageCount) {
									listview.setPullLoadEnable(true);
								} else {
									onLoad();
									listview.setPullLoadEnable(false);
								}
								headerView.setVisibility(View.GONE);
							} else {
								// An empty page with an active query replaces the list with the
								// "not found" header and also disables pull-to-refresh.
								if (search_key != null
										&& !search_key.equals("")) {
									headerView.setVisibility(View.VISIBLE);
									headerView.setText("暂未找到您想要的商品");
									listview.setPullRefreshEnable(false);
									listview.setVisibility(View.GONE);
								}
								onLoad();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The dialog is dismissed whether or not parsing succeeded, as long as the
				// activity is not finishing.
				if (SearchBrankActivity.this != null
						&& !SearchBrankActivity.this.isFinishing()
						&& mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

				break;
			case 2:
				String response_strs = (String) msg.obj;
				// A new keyword list is created even when the response is empty; it only reaches
				// the grid after a successful parse.
				searchlist = new ArrayList<SearchTypeVO>();
				if (!TextUtils.isEmpty(response_strs)) {
					JSONArray array;
					JSONObject response;
					try {

						response = new JSONObject(response_strs);

						if (response.get("error").equals("0")) {
							array = response.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								// Each array entry is cast straight to String, so a non-string
								// entry throws ClassCastException rather than JSONException.
								String key = (String) array.get(i);
								SearchTypeVO st = new SearchTypeVO();
								st.setTypename(key);
								searchlist.add(st);
							}

							if (typeAdapter == null) {
								typeAdapter = new MySearchViewAdapter(context,
										searchlist);
								type_grid.setAdapter(typeAdapter);
							} else {
								// Swaps the adapter's list in place and redraws, keeping the same
								// adapter on the grid.
								typeAdapter.mLists = searchlist;
								typeAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						System.out.println(e);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the search query for the current page to the "actives" endpoint. The form body is a
	 * single "json" field built from stored preferences, the version and the query state.
	 */
	public void getJson() {
		String url = Constant.ConValue.PATH + "actives";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						onLoad();
						// Undoes the increment made by onLoadMore, so the next load-more requests
						// the same page again. For example, a failed page 2 leaves page at 1.
						if (page > 1)
							page--;
						Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String currentpt = sp.getString("point");
				try {
					// An empty or missing saved city is sent as an empty string rather than being
					// left out.
					if (sp.getString("collectCityId") != null
							&& !sp.getString("collectCityId").equals("")) {
						jsondata.put("city", sp.getString("collectCityId"));
					} else {
						jsondata.put("city", "");
					}
					// A missing saved location falls back to the constant LOCAL_POINT.
					if (currentpt != null) {
						jsondata.put("point", currentpt);
					} else {
						jsondata.put("point", Constant.ConValue.LOCAL_POINT);
					}
					// The member id is added only when it is stored, and it is passed through
					// Des.encryptDES first.
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					TelephonyManager tel = (TelephonyManager) getApplicationContext()
							.getSystemService(Context.TELEPHONY_SERVICE);
					// The serial number is filled from TelephonyManager only when a keyword is
					// present; otherwise both fields go out empty.
					if (search_key != null && !search_key.equals("")) {
						jsondata.put("serialno", tel.getDeviceId());
						jsondata.put("keywords", search_key);
					} else {
						jsondata.put("serialno", "");
						jsondata.put("keywords", "");
					}

					jsondata.put("page", page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("actives");
		// Sets a 5000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry also
		// waits 5000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				1,
				1.0f));
		// The activity is passed along with the request so that onStop can cancel it through the
		// same application instance.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_search_bar);
		// Must run right after setContentView so the @ViewInject fields are bound before any
		// listener is set on them.
		FinalActivity.initInjectedView(this);
		listview.setOnItemClickListener(itemSelect);
		// Load-more stays off until a response reports more pages than the current one.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		context = this;
		type_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		inflater = LayoutInflater.from(context);
		sp = new SpUtil(context);
		// Writes a login flag into preferences every time this screen is created.
		sp.putVal("loginsucess", true);
		et_search.setOnKeyListener(this);
		et_search.setOnTouchListener(this);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		type_grid.setOnItemClickListener(typeSelect);
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		Timer timer = new Timer();
		// Shows the keyboard on the search box about one second after creation, from the timer's
		// thread.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_search, 0);
			}
		}, 998);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The textView1 view also starts a search, but without hiding the keyboard first.
		case R.id.textView1:
			gosearch();
			break;
		case R.id.gosearch:
			hideIM(v);
			gosearch();
			break;
		case R.id.miss:
			hideIM(v);
			finish();
			break;
		}
	}

	/**
	 * Every call shows the loading dialog, resets paging to page 1 and requests results for the
	 * current search_key.
	 */
	public void showloding() {
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
		}
		mDialog.setPrompt("正在加载...");
		mDialog.show();
		page = 1;
		getJson();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redundant with showloding, which also sets page to 1 before reloading.
		page = 1;
		showloding();
		if (adpater != null) {
			adpater.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Reacting only to ACTION_DOWN avoids running the search twice, once for key down and once
		// for key up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			hideIM(v);
			gosearch();
		}
		// Returning false lets the edit text still receive the key event.
		return false;
	}

	public void gosearch() {
		if (et_search.getText() != null
				&& !"".equals(et_search.getText().toString().trim())) {
			type.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			search_key = et_search.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("关键字搜索", search_key);
			AppTools.census(context, "105", map);
			showloding();
		} else {
			Toast.makeText(SearchBrankActivity.this, "请输入要搜索的商品名称",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * stop load or refresh
	 * */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		// Stamps the pull header with the local time of the last completed load.
		listview.setRefreshTime(new Date().toLocaleString());
	}

	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception localException) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		type.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		return false;
	}

	/**
	 * Fetches the hot-keyword list from "getHotKeywords" with an empty JSON body and routes the
	 * reply to dataHandler as what=2.
	 */
	public void getJsonPost() {
		String url = Constant.ConValue.PATH + "getHotKeywords";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getHotKeywords");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				1,
				1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	// 去除List中重复相同的对象
	public List<TakePhotoInfoVO> removeDuplicate(List<TakePhotoInfoVO> list) {

		// Deduplication relies on the element type's equals and hashCode. The first occurrence is
		// kept in its original order, and null entries are dropped.
		Set<TakePhotoInfoVO> set = new HashSet<TakePhotoInfoVO>();

		List<TakePhotoInfoVO> newList = new ArrayList<TakePhotoInfoVO>();
		Iterator<TakePhotoInfoVO> iter = list.iterator();
		while (iter.hasNext()) {
			TakePhotoInfoVO element = iter.next();
			if (element != null) {
				if (set.add(element)) {
					newList.add(element);
				}
			}
		}

		// The passed list is rewritten in place and the same object is returned.
		list.clear();
		list.addAll(newList);
		return list;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 for the current search_key without showing the dialog.
		page = 1;
		getJson();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; the error path steps it back if the request fails.
		page++;
		getJson();
	}

	/**
	 * Sends a favourite toggle for the item at position. The type is "1" when the item is
	 * currently marked favourite and "2" otherwise, and the item's local is_favorite field is not
	 * changed here.
	 */
	@Override
	public void updateCollectState(int position) {
		String url = Constant.ConValue.PATH + "favoriteActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String error = jsonObject.getString("error");
							// Only a non-zero error code produces a message, showing the server's
							// description text.
							if (!"0".equals(error)) {
								String description = jsonObject
										.getString("description");
								Toast.makeText(SearchBrankActivity.this,
										description, Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(
						SearchBrankActivity.this, "id_member");
				try {
					if (id_member != null && !"".equals(id_member)) {
						jsonObject.put("id_member",
								Des.encryptDES(id_member));
					}
					jsonObject.put("id_active",
							adpater.TakePhotoInfoVOs.get(position).id_active);
					jsonObject.put(
							"type",
							"1".equals(adpater.TakePhotoInfoVOs.get(position).is_favorite) ? "1"
									: "2");
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("favoriteActive");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				1,
				1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending requests for this activity are cancelled, so later responses do not reach a
		// stopped screen.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the keyword grid and the current results are refetched on every resume, including
		// the first one after onCreate.
		getJsonPost();
		getJson();
	}
}
