/*
 * Shows a pageable, searchable list of rebate goods from the server, lets the user select some,
 * and uploads them with the files whose paths arrive in the intent's "list" extra. onCreate reads
 * those paths and the app version. init wires the views, and showloding shows the progress dialog
 * and starts shopThread, which runs getJsonPost. The Volley response is passed as a Message to
 * dataHandler, which parses it and either replaces or extends the adapter's rows depending on
 * page. Search, cancel, pull-to-refresh and load-more all set the shared page and keyword fields
 * before fetching again. The submit button runs toUploadFile, and its result chooses which dialog
 * later closes the screen.
 */
package com.cytalin.pailifan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.SelectTakePhotoAdapter;
import com.cytalin.pailifan.bean.TakePhotoInfoVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.UploadImage;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomImageAlertDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.cytalin.pailifan.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTakePhotosActivity extends Activity implements View.OnClickListener, View.OnKeyListener,
		TextWatcher, XListView.IXListViewListener, View.OnTouchListener {
	List<TakePhotoInfoVO> brateTag;
	private LinearLayout pop_layouts, pop_layout;
	private CustomTextView headerView;
	private SelectTakePhotoAdapter adpater;
	private LinearLayout showlin;
	public CustomButtonTextView take_ticket;
	/**
	 * Rows parsed from the most recent successful response; rebuilt from scratch on every response
	 * dataHandler handles.
	 */
	private List<TakePhotoInfoVO> list = null;
	/**
	 * One-based page number sent to the server; compared with pageCount to decide whether
	 * load-more stays enabled.
	 */
	int page = 0;
	/**
	 * Total page count taken from the response's "pagecount"; it keeps its previous value when a
	 * response has no such key.
	 */
	int pageCount = 0;
	private XListView listview;
	private Button goserach;
	private ClearEditText search;

	private CustomTextView textView_search;
	CustomTextView textView_canale;
	private CustomTextView back;
	protected static final int TO_UPLOAD_FILE = 1;
	SpUtil sp;
	Context context;
	private ProgressDialog progressDialog;
	private List<TakePhotoInfoVO> reurn_poiList;
	/**
	 * Static, so it is shared by every instance of this screen; set to 1 after each what == 1
	 * message is handled.
	 */
	private static int loding = 0;
	private int screenHeight;
	public static boolean isVisibile = false;
	String ver;
	/**
	 * File paths from the intent; null when the extra is absent, which the submit path checks
	 * before uploading. Uploaded in order as image0, image1 and so on.
	 */
	List<String> listpath;
	private ProgressDialog progressDialogs;
	/**
	 * Single dialog reused for both loading and uploading; created lazily by showloding, which
	 * init always calls.
	 */
	private ProgressWheelDialog mDialog;
	public static final String action = "jason.broadcast.action";
	/**
	 * Current search text; null or empty means an unfiltered query, and then serialno and keywords
	 * go out as empty strings.
	 */
	String keyword;
	int pagecount;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttakephoto);
		context = this;
		sp = new SpUtil(context);
		// Read only when present, so listpath stays null when the caller passes no list.
		if (getIntent().getSerializableExtra("list") != null) {
			listpath = (List<String>) getIntent().getSerializableExtra("list");
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		// If the lookup fails, ver stays null and is later sent as the upload's "version".
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		PushAgent.getInstance(context).onAppStart();

		init();
		// setFinishOnTouchOutside only exists from API 11, so the check keeps the call off older
		// platforms; with it, a touch outside the window does not close this screen.
		if (Build.VERSION.SDK_INT > 11) {
			setFinishOnTouchOutside(false);
		}
	}

	public void init() {
		listview = (XListView) findViewById(R.id.takephoto_listview);
		back = (CustomTextView) findViewById(R.id.retbtn);

		take_ticket = (CustomButtonTextView) findViewById(R.id.take_ticket);
		take_ticket.setOnClickListener(this);

		textView_canale = (CustomTextView) findViewById(R.id.textView_canale);
		textView_canale.setOnClickListener(this);
		textView_search = (CustomTextView) findViewById(R.id.textView_search);
		textView_search.setOnClickListener(this);
		back.setOnClickListener(this);
		// Load-more stays off until dataHandler sees that more pages exist.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		search = (ClearEditText) findViewById(R.id.etSearchBarSearch);
		pop_layouts = (LinearLayout) findViewById(R.id.pop_layouts);
		pop_layouts.setOnClickListener(this);
		pop_layout = (LinearLayout) findViewById(R.id.pop_layout);
		search.addTextChangedListener(this);
		search.setOnKeyListener(this);
		search.setOnTouchListener(this);
		headerView = (CustomTextView) findViewById(R.id.textview_select);
		ScreenManagers.getScreenManager().addActivity(this);
		// Set before showloding so that the first fetch asks for page 1.
		page = 1;
		showloding();
	}

	public void showloding() {
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setPrompt("正在加载...");
		mDialog.show();
		// The thread only runs getJsonPost, which queues the request; the result comes back
		// through the request's listeners, not from this call.
		new Thread(shopThread).start();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cancels every queued request registered with this activity, so no response lands on a
		// destroyed screen.
		SuperMarketApplication.getInstance().cancelPendingRequests(SelectTakePhotosActivity.this);
		super.onDestroy();
	}

	/**
	 * Shared Runnable: each start sends whatever page and keyword hold at the moment it runs.
	 */
	Runnable shopThread = new Runnable() {
		public void run() {
			getJsonPost();
		}
	};

	/**
	 * Each call posts the current page, keyword, city and point. The request is tagged with this
	 * activity, so onDestroy can cancel it if the page goes away.
	 */
	public void getJsonPost() {

		String url = Constant.ConValue.PATH + "selectRebateGoods";
		// 以StringRequest的方式访问http

		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			// 访问成功

			@Override
			public void onResponse(String response) {
				// The body is wrapped as a what == 1 message, which is the only case dataHandler
				// handles.
				Message msg = new Message();
				msg.obj = response;
				msg.what = 1;
				dataHandler.sendMessage(msg);

			}
		}, new Response.ErrorListener() {

			// 访问失败
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops the refresh indicators and undoes a load-more step: a failed fetch of page
				// 3 drops page to 2, so the next load-more asks for 3 again. Page 1 never drops to
				// 0.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				onLoad();
				if (page > 1) {
					page--;
				}
				Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String currentpt = sp.getString("point");
				try {
					// An unset or empty collectCityId is sent as an empty city.
					if (sp.getString("collectCityId") != null && !sp.getString("collectCityId").equals("")) {
						jsondata.put("city", sp.getString("collectCityId"));
					} else {
						jsondata.put("city", "");
					}
					// Only a null point falls back to LOCAL_POINT; an empty string is sent as it
					// is.
					if (currentpt != null) {
						jsondata.put("point", currentpt);
					} else {
						jsondata.put("point", Constant.ConValue.LOCAL_POINT);
					}

					// 已登录时才提交 id_member
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
						// id_member is DES-encrypted before sending, and the key is left out
						// entirely for a guest.
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("page", page);
					TelephonyManager tel = (TelephonyManager) getApplicationContext()
							.getSystemService(Context.TELEPHONY_SERVICE);
					// The device id goes out only together with a search keyword.
					if (keyword != null && !keyword.equals("")) {
						jsondata.put("serialno", tel.getDeviceId());
						jsondata.put("keywords", keyword);
					} else {
						jsondata.put("serialno", "");
						jsondata.put("keywords", "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				params.put("json", jsondata.toString());
				return params;
			}

		};

		postRequest.setTag("selectRebateGoods");

		// 5000 ms initial timeout, one retry, and the default backoff multiplier.
		postRequest.setRetryPolicy(
				new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);

	}

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();

			// Every message ends any running pull-to-refresh or load-more animation first.
			onLoad();
			switch (msg.what) {

			case 1:
				String response_str = (String) msg.obj;
				if (!TextUtils.isEmpty(response_str)) {
					try {
						list = new ArrayList<TakePhotoInfoVO>();
						JSONObject response = new JSONObject(response_str);

						// The rows are handled only when "error" is the string "0"; a numeric 0
						// would not equal the string.
						if (response.get("error").equals("0")) {

							// getJSONArray throws if the key is missing, and the catch below then
							// drops the whole response, though the dialog is still dismissed.
							JSONArray array = response.getJSONArray("favorite_list");

							if (response.has("pagecount")) {
								String pg = response.get("pagecount").toString();
								if (!TextUtils.isEmpty(pg)) {
									pageCount = Integer.parseInt(pg);
								} else {
									pageCount = 0;
								}
							}

							// Fields absent from an item keep the TakePhotoInfoVO defaults.
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject vobj = array.getJSONObject(i);
									TakePhotoInfoVO vo = new TakePhotoInfoVO();

									if (vobj.has("active_name")) {
										vo.active_name = vobj.getString("active_name");
									}
									if (vobj.has("id_active")) {
										vo.id_active = vobj.getString("id_active");
									}
									if (vobj.has("logo")) {
										vo.photo = vobj.getString("logo");
									}

									if (vobj.has("rebate_amount")) {
										vo.rebate_amount = vobj.getString("rebate_amount");
									}

									if (vobj.has("rebate_type")) {
										vo.rebate_type = vobj.getString("rebate_type");
									}
									if (vobj.has("amount")) {
										vo.amount = vobj.getString("amount");
									}
									list.add(vo);
								}
							}
							// 还返利商品
							JSONArray arraylist = response.getJSONArray("list");

							// Items from "list" are parsed the same way and appended after the
							// "favorite_list" items in the same list.
							if (arraylist != null && arraylist.length() > 0) {
								for (int i = 0; i < arraylist.length(); i++) {
									JSONObject vobj = arraylist.getJSONObject(i);
									TakePhotoInfoVO vo = new TakePhotoInfoVO();

									if (vobj.has("active_name")) {
										vo.active_name = vobj.getString("active_name");
									}
									if (vobj.has("id_active")) {
										vo.id_active = vobj.getString("id_active");
									}
									if (vobj.has("logo")) {
										vo.photo = vobj.getString("logo");
									}

									if (vobj.has("rebate_amount")) {
										vo.rebate_amount = vobj.getString("rebate_amount");
									}

									if (vobj.has("rebate_type")) {
										vo.rebate_type = vobj.getString("rebate_type");
									}
									if (vobj.has("amount")) {
										vo.amount = vobj.getString("amount");
									}
									list.add(vo);
								}
							}

							// The first response creates the adapter and hands it take_ticket.
							// Later responses on page 1 replace its rows; other pages append to a
							// copy. For example, 10 shown rows plus 10 from page 2 gives 20.
							if (adpater == null) {
								adpater = new SelectTakePhotoAdapter(context, list, take_ticket);
								listview.setAdapter(adpater);
							} else {
								if (page == 1) {
									adpater.list = list;
								} else {
									List<TakePhotoInfoVO> plist = new ArrayList<TakePhotoInfoVO>(adpater.list);
									plist.addAll(list);
									adpater.list = plist;

								}
								adpater.notifyDataSetChanged();
							}

							// Load-more stays on only while page < pageCount: page 2 of 3 keeps it
							// on, and page 3 of 3 turns it off.
							if (list.size() > 0) {
								if (page < pageCount) {
									listview.setPullLoadEnable(true);
								} else {
									onLoad();
									listview.setPullLoadEnable(false);
								}

								headerView.setVisibility(View.GONE);
							} else {
								// An empty result hides the list and shows headerView only when a
								// search keyword is active.
								if (keyword != null && !keyword.equals("")) {
									headerView.setVisibility(View.VISIBLE);
									listview.setVisibility(View.INVISIBLE);
								}
								onLoad();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The dialog is dismissed even after a parse failure, as long as the screen is not
				// finishing.
				if (SelectTakePhotosActivity.this != null && !SelectTakePhotosActivity.this.isFinishing()) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
				}
				loding = 1;
				break;
			}
		}
	};

	/**
	 * Ends both pull indicators and stamps the refresh time shown by the list.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			hideIM(v);
			// Selections are cleared before leaving.
			if (adpater != null && adpater.id_actives != null && adpater.id_actives.size() > 0) {
				adpater.id_actives.clear();
			}
			finish();
			break;

		case R.id.take_ticket:
			// 在小票提交按下事件中设置代码
			MobclickAgent.onEvent(this, "event_submit_ticket");

			// A null adapter means no response has arrived yet, so the "network" dialog is shown
			// instead of uploading.
			if (adpater != null && adpater.id_actives != null) {

				if (adpater.id_actives.size() > 0) {
					// A non-empty selection and a non-null path list are both needed before the
					// upload starts.
					if ((listpath != null)) {
						Map<String, String> map = new HashMap<String, String>();
						if (adpater.id_actives != null) {
							for (String id_active : adpater.id_actives) {
								map.put("活动", id_active);
							}
							MobclickAgent.onEventValue(context, "3", map, Integer.MAX_VALUE);
						}
						toUploadFile();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
					}
				} else {
					if (SelectTakePhotosActivity.this != null && !SelectTakePhotosActivity.this.isFinishing()) {
						// Flag "1" makes the dialog close without finishing the screen.
						shows("请选择返利商品", "1");
					}
				}
			} else {
				if (SelectTakePhotosActivity.this != null && !SelectTakePhotosActivity.this.isFinishing()) {
					shows("网络不给力，请稍后再试！", "1");
				}
			}
			break;
		// Swaps the collapsed search bar for the editable one and focuses the field. The keyboard
		// is requested 998 ms later from the Timer's thread.
		case R.id.pop_layouts:
			if (pop_layouts != null) {
				pop_layouts.setVisibility(View.GONE);
				pop_layout.setVisibility(View.VISIBLE);
				textView_search.setVisibility(View.GONE);
				textView_canale.setVisibility(View.VISIBLE);
				search.setFocusable(true);
				search.requestFocus();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(search, 0);

					}
				}, 998);

			}
			break;
		case R.id.textView_search:
			hideIM(v);
			textView_canale.setVisibility(View.VISIBLE);
			textView_search.setVisibility(View.GONE);
			// The keyword is trimmed here. This path fetches page 1 directly, without the loading
			// dialog that onKey shows.
			keyword = search.getText().toString().trim();
			if (!"".equals(keyword)) {
				if (adpater != null) {
					adpater.list.clear();
					adpater.notifyDataSetChanged();

				}
				page = 1;
				getJsonPost();

			} else {
				Toast.makeText(this, "请输入要搜索的商品", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.textView_canale:
			hideIM(v);
			pop_layouts.setVisibility(View.VISIBLE);
			pop_layout.setVisibility(View.GONE);
			textView_canale.setVisibility(View.GONE);
			textView_search.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// Clearing keyword makes the next fetch unfiltered, and page 1 then replaces the
			// emptied list.
			keyword = "";

			if (adpater != null) {
				adpater.list.clear();
				adpater.notifyDataSetChanged();
			}
			page = 1;
			getJsonPost();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void toUploadFile() {

		if (mDialog != null) {
			mDialog.setPrompt("正在上传...");
			mDialog.show();
		}

		// The JSON carries version, platform "android", the encrypted id_member and the selected
		// id_active values. id_active is left out when nothing is selected.
		JSONObject jsondata = new JSONObject();
		try {
			jsondata.put("version", ver);
			jsondata.put("platform", "android");
			jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
			JSONArray jsonarray = new JSONArray();
			if (adpater != null && adpater.id_actives != null && adpater.id_actives.size() > 0) {
				for (int i = 0; i < adpater.id_actives.size(); i++) {
					jsonarray.put(adpater.id_actives.get(i));
				}
				jsondata.put("id_active", jsonarray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = Constant.ConValue.PATH + "uploadMultiTicket";
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", jsondata.toString());
		Log.i("data", jsondata.toString());
		// 上传图片

		for (int i = 0; i < listpath.size(); i++) {
			params.addBodyParameter("image" + i, new File(listpath.get(i)));
		}

		UploadImage.uploadMethod(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String response_str = responseInfo.result;

				if (response_str != null) {
					try {
						JSONObject response = new JSONObject(response_str);
						// description is read before the error check, so a response without it
						// goes to the catch.
						String description = response.getString("description");

						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();

						// A success goes to showDilog with the title "上传成功"; any other error goes
						// to shows with flag "2", which closes the screen when confirmed.
						if (response.get("error").equals("0")) {

							if (SelectTakePhotosActivity.this != null
									&& !SelectTakePhotosActivity.this.isFinishing()) {

								showDilog(description, "上传成功");

							}
						} else {
							if (SelectTakePhotosActivity.this != null
									&& !SelectTakePhotosActivity.this.isFinishing()) {
								shows(description, "2");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络超时,请重新上传", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Clears the selections first, so a later submit starts empty.
	 */
	public void showDilog(String msg, String title) {

		if (adpater != null && adpater.id_actives != null && adpater.id_actives.size() > 0) {
			adpater.id_actives.clear();
		}
		try {
			CustomImageAlertDialog.Builder builder = new CustomImageAlertDialog.Builder(context);
			builder.setCheckBoxState(false, null, null);
			builder.hideMideChoose();
			builder.setMessage(msg);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming marks "loginsucess" in preferences, deletes the uploaded temp
					// files, and closes both the camera screen and this one.
					sp.putVal("loginsucess", true);
					dialog.dismiss();
					// 删除临时文件
					for (int i = 0; i < listpath.size(); i++) {
						AppTools.deleteTempFile(listpath.get(i));
					}
					if (BrandTakeCameraActivity.instance != null
							&& !BrandTakeCameraActivity.instance.isFinishing()) {
						BrandTakeCameraActivity.instance.finish();
					}
					finish();
				}
			});

			builder.setNegativeButton("查看任务", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The receipts screen opens only for the "上传成功" title, which is the title
					// toUploadFile passes.
					if (title.equals("上传成功")) {
						Intent mIntent = new Intent(getApplicationContext(), MyReceiptsActivity.class);
						startActivity(mIntent);
						finish();

					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With flag "1" the button only dismisses. Any other flag also finishes the camera screen, if
	 * it is alive, and this one.
	 */
	public void shows(String mess, final String flag) {

		MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(this);
		builder.setMessage(mess);

		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!flag.equals("1")) {
					if (BrandTakeCameraActivity.instance != null
							&& !BrandTakeCameraActivity.instance.isFinishing()) {
						BrandTakeCameraActivity.instance.finish();
					}
					finish();

				}
			}
		});

		builder.create().show();

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Enter runs a search like the search button, but it keeps the untrimmed text as keyword
		// and goes through showloding, so the loading dialog appears.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			hideIM(v);
			textView_canale.setVisibility(View.VISIBLE);
			textView_search.setVisibility(View.GONE);

			if (search != null && !search.getText().toString().trim().equals("")) {
				keyword = search.getText().toString();
				listview.setVisibility(View.VISIBLE);

				if (adpater != null) {
					adpater.list.clear();
					adpater.notifyDataSetChanged();
				}
				page = 1;
				showloding();

			} else {
				Toast.makeText(this, "请输入要搜索的商品名称", Toast.LENGTH_SHORT).show();
			}

		}
		// Returning false lets the key event continue to the field's normal handling.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击手机返回键关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			if (adpater != null && adpater.id_actives != null && adpater.id_actives.size() > 0) {
				adpater.id_actives.clear();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideIM(final View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// A view that is not attached has no token, so the keyboard is left alone; any
			// exception is ignored.
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A non-blank query shows the search button, and a blank one shows cancel instead.
		if (search != null && !search.getText().toString().trim().equals("")) {
			textView_canale.setVisibility(View.GONE);
			textView_search.setVisibility(View.VISIBLE);
		} else {
			textView_canale.setVisibility(View.VISIBLE);
			textView_search.setVisibility(View.GONE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the search field restores the list that an empty search hid; returning false
		// lets the field still take the touch.
		headerView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		return false;
	}

	@Override
	public void onRefresh() {
		// Restarting from page 1 makes dataHandler replace rows instead of appending.
		page = 1;

		new Thread(shopThread).start();

	}

	/**
	 * The page number is raised before the fetch, and dataHandler appends that page's rows; a
	 * failed fetch lowers it again.
	 */
	@Override
	public void onLoadMore() {
		page++;
		new Thread(shopThread).start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A press outside the window is consumed here, so it never reaches the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {

			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Coordinates are window-relative, and a slop margin counts as inside. With a slop of 16 and a
	 * width of 720, x = 730 is inside and x = 740 is outside.
	 */
	private boolean isOutOfBounds(Activity activity, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在小票提交的onResume中设置代码
		MobclickAgent.onPageStart("提交小票");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在小票提交的onPause中设置代码
		MobclickAgent.onPageEnd("提交小票");
		MobclickAgent.onPause(this);
	}

}
