/*
 * Builds the home screen inside MainActivity: a pull-to-refresh XListView whose headers hold an ad
 * carousel and a grid of server-defined menu entries, followed by a paged list of activities and,
 * on the first page, a separate attend list. onResume fires three independent Volley POSTs (menu,
 * ads, activities), and their JSON replies are parsed into beans and bound to adapters. onRefresh
 * repeats these requests from page 1, and onLoadMore fetches the next page. Shared state across
 * calls is the page counter, the page-to-cumulative-count map and the isnotpageone flag, which
 * together let a return from a detail screen reload only the page the tapped item came from. Most
 * actions need a stored id_member and otherwise open LoginActivity.
 */
package com.cytalin.pailifan.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.AttendanceActivity;
import com.cytalin.pailifan.activity.BrandTakeCameraActivity;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.FavorActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.MipcaActivityCapture;
import com.cytalin.pailifan.activity.MyReceiptsActivity;
import com.cytalin.pailifan.activity.SearchBrankActivity;
import com.cytalin.pailifan.activity.TakeMoneyActivity;
import com.cytalin.pailifan.adapter.ActivityDataAdapter;
import com.cytalin.pailifan.adapter.AttendDataAdapter;
import com.cytalin.pailifan.bean.ActivityDataBean;
import com.cytalin.pailifan.bean.AdvertisementDataBean;
import com.cytalin.pailifan.bean.MenuDataBean;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.AdViewPager;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.LineGridView;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.cytalin.pailifan.view.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class ActivityFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ActivityDataAdapter.Listener, XListView.IXListViewListener, AttendDataAdapter.Listener {

	/**
	 * Main list; the carousel and menu grid are added to it as header views, so list positions
	 * include those headers (see onItemClick).
	 */
	private XListView alistview;
	private View view;
	private ProgressWheelDialog mDialog;
	/**
	 * Pager position last passed to onPageSelected; taken modulo the ad count to find which dot to
	 * disable on the next page change.
	 */
	private int currentpoint;
	private List<AdvertisementDataBean> advertisements;
	private List<MenuDataBean> menuDataBeans;
	private LinearLayout guide;
	private ImageButton on_off;
	private AdViewPager advertisementViewPager;
	private LinearLayout circlecount;
	/**
	 * 1-based page of the activity list being requested. onLoadMore increments it before the
	 * request, and the error handler rolls it back. A tap on an item sets it to that item's page,
	 * so the next resume reloads that page.
	 */
	public int page = 0;
	private LineGridView mGridView;
	private ImageButton camera;
	private ImageButton clickwallet;
	private RelativeLayout search;
	private RelativeLayout scancode;
	private CustomTextView message;
	/**
	 * Every activity loaded so far, in page order. The same list instance is handed to
	 * mContextDataAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<ActivityDataBean> allActivityDataBean;
	private ActivityDataAdapter mContextDataAdapter;// 签约商家列表数据适配器
	/**
	 * Maps each page number to the cumulative item count through that page. For example, 10 items
	 * on page 1 and 8 on page 2 give {1=10, 2=18}, so map.get(page-1) is the start index of a
	 * page's slice in allActivityDataBean.
	 */
	private Map<Integer, Integer> map;
	/**
	 * Page value, as the server's string, of the most recently tapped list item.
	 */
	private String currentPage;
	private MainActivity mContext;// 启动该页面的上下文
	private ImageView allmessage;// 是否显示总消息
	private String fav_count;// 积分商城-行程数
	private String fav_total_amount;// 积分商城-行程总计
	/**
	 * Carousel header view, inflated in init and added to alistview.
	 */
	View advertisementView;
	SpUtil sp;
	/**
	 * Items of the attend_list array, rebuilt only on page 1 and shown through AttendDataAdapter;
	 * updateCollect indexes into it by position.
	 */
	private List<ActivityDataBean> attends;
	/**
	 * Carousel block, shown when the ads reply has error "0" and hidden otherwise.
	 */
	private RelativeLayout rl_vp;
	
	/**
	 * Compared with the menu name in processTypeTwo; a match adds commission=1 to the web intent.
	 */
	private String NAME="每周收佣";

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// The host must be MainActivity, or this cast throws ClassCastException; show() and the
		// on_off button call its methods. sp is created here because initView, which runs later
		// from onCreateView, already reads it.
		mContext = (MainActivity) getActivity();
		sp=new SpUtil(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every later findViewById goes through this view, so initView must run after it is
		// assigned.
		view = inflater.inflate(R.layout.activity_takephoto, null);
		initView();
		return view;
	}

	private void initView() {
		alistview = (XListView) view.findViewById(R.id.takephoto_listview);
		on_off = (ImageButton) view.findViewById(R.id.on_off);// 打开leftmenu
	   allmessage= (ImageView) view.findViewById(R.id.allmessage);
		clickwallet = (ImageButton) view.findViewById(R.id.clickwallet);
		clickwallet.setOnClickListener(this);
		search = (RelativeLayout) view.findViewById(R.id.search);
		search.setOnClickListener(this);
		message = (CustomTextView) view.findViewById(R.id.message);
		camera = (ImageButton) view.findViewById(R.id.carmaras);
		camera.setOnClickListener(this);
		scancode = (RelativeLayout) view.findViewById(R.id.scancode);
		scancode.setOnClickListener(this);
		guide = (LinearLayout) view.findViewById(R.id.guide);
		guide.setOnClickListener(this);
		// The guide is made visible only while hide_guide is not "1"; tapping the guide stores "1"
		// in onClick, so it stays hidden from then on.
		String str = sp.getString("hide_guide");
		if (!"1".equals(str)) {// 未隐藏
			guide.setVisibility(View.VISIBLE);
		}
		// init() uses alistview and on_off, so it must come after the lookups above.
		init();
	}
  /**
   * Checks three stored counters in order (notice, unread_counts, active_count) and shows
   * allmessage as soon as one is non-empty and not "0", returning at once; each failed check hides
   * it. Example: notice "0" and unread_counts "3" hide the dot at the first check, then show it at
   * the second and return, so active_count is never tested.
   */
  public void updateAllMessagestate(){
	String notice=SharedPreferencesUtils.getStringValue(mContext, "notice"); 
	String unread_counts=SharedPreferencesUtils.getStringValue(mContext, "unread_counts");//消息数
	String active_count=SharedPreferencesUtils.getStringValue(mContext, "active_count");//活动消息数量
	if(notice!=null&&!"".equals(notice)&&!"0".equals(notice)){//公告消息
		// allmessage is null until the view is built, so a call before that only reads preferences
		// and changes nothing.
		if (allmessage!=null)
		allmessage.setVisibility(View.VISIBLE);
		return;
	}else{
		if (allmessage!=null)
		allmessage.setVisibility(View.GONE);
	}
	if(unread_counts!=null&&!"".equals(unread_counts)&&!"0".equals(unread_counts)){//系统消息
		if (allmessage!=null)
		allmessage.setVisibility(View.VISIBLE);
		return;
	}else{
		if (allmessage!=null)
		allmessage.setVisibility(View.GONE);
	}
	if(active_count!=null&&!"".equals(active_count)&&!"0".equals(active_count)){//活动消息
		if (allmessage!=null)
		allmessage.setVisibility(View.VISIBLE);
		return;
	}else{
		if (allmessage!=null)
		allmessage.setVisibility(View.GONE);
	}
}
	
	public void init() {
		mDialog = new ProgressWheelDialog(mContext, R.style.Custom_Progress);
		mDialog.setPrompt("正在加载...");
		on_off.setOnClickListener(this);
		// The carousel and the menu grid are inflated as standalone views and added as list
		// headers, carousel first, so activity rows start below both.
		advertisementView=View.inflate(mContext, R.layout.ad_viewpage, null);
		advertisementViewPager = (AdViewPager) advertisementView.findViewById(R.id.ad_vp);
		rl_vp=(RelativeLayout)advertisementView.findViewById(R.id.rl_vp);
		circlecount = (LinearLayout) advertisementView.findViewById(R.id.circlecount);
		// 加载List中的GridView
		View mView = View.inflate(mContext, R.layout.list_option, null);// 菜单数据
		mGridView = (LineGridView) mView.findViewById(R.id.gridview);
		alistview.setPullLoadEnable(true);
		alistview.setPullRefreshEnable(true);
		alistview.setXListViewListener(this);
		// 添加顶部轮播图,只加载一次
		alistview.addHeaderView(advertisementView);
      //添加菜单图标
		alistview.addHeaderView(mView);
		// No row adapter yet; processActivityData sets mContextDataAdapter once the first page
		// arrives.
		alistview.setAdapter(null);
		alistview.setOnItemClickListener(this);
		PushAgent.getInstance(mContext).onAppStart();
		advertisementViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						// With zero or one ad no dots exist, because processAadvertisement only
						// adds them for two or more, so there is nothing to toggle.
						if (advertisements == null
								|| advertisements.size() <= 1) {
							return;
						}
						// 切换显示的圆点背景
						circlecount.getChildAt(
								(currentpoint + 0) % advertisements.size())
								.setEnabled(false);
						circlecount.getChildAt(
								(arg0 + 0) % advertisements.size()).setEnabled(
								true);
						currentpoint = arg0;
					}
				});
		// 初始化
		page = 1;
		// Created once and kept across view rebuilds of this fragment instance; onRefresh empties
		// it.
		if (map == null) {
			map = new TreeMap<Integer, Integer>();
		}
		// Shows a pending upgrade prompt if one was stored.
		updateApp();// 检查升级
	}

	/**
	 * 获取菜单数据
	 */
	public void processWalletListData() {
		// POSTs a single form field named json to indexData. A successful reply rebuilds the menu
		// grid; network errors are ignored, leaving the previous grid in place.
		String url = Constant.ConValue.PATH + "indexData";
		StringRequest clickwalletlistRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processMenuData(response);// 设置数据
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String city;
				JSONObject jsondata = new JSONObject();
				try {
					   // id_member is sent through Des.encryptDES, or as an empty string when no
					   // member is stored. An exception while building leaves the JSON partly
					   // filled, but it is still sent.
					   String id_member=SharedPreferencesUtils.getStringValue(mContext, "id_member");//会员id
						if(id_member==null||"".equals(id_member)){
							jsondata.put("id_member", "");
						}else{
							String str=Des.encryptDES(id_member);
							jsondata.put("id_member", str);
						}
						// Reads cityId and omits the city key when it is empty, whereas the
						// activity and ad requests read collectCityId and send an empty string.
						city=SharedPreferencesUtils.getStringValue(mContext, "cityId");
						if (city!=null&&!"".equals(city)) {
							jsondata.put("city", city);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// Queued with this fragment as the second argument, the same object onStop passes to
		// cancelPendingRequests.
		SuperMarketApplication.getInstance().addToRequestQueue(
				clickwalletlistRequest, this);
	}

	// 获取数据
	private void processMenuData(String response) {
		// Only a reply whose error field is "0" changes the grid; any other code, or malformed
		// JSON caught below, leaves the current menu untouched.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject mJsonObject = new JSONObject(response);
				String error = mJsonObject.getString("error");
				if ("0".equals(error)) {
					JSONObject json = mJsonObject.getJSONObject("list");
					JSONArray mJsonArray = json.getJSONArray("menu_list");
					// A fresh list replaces menuDataBeans. Keys absent from an entry leave that
					// bean field null, which getView treats as nothing to show.
					menuDataBeans = new ArrayList<MenuDataBean>();
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject mObject = mJsonArray.getJSONObject(i);
						MenuDataBean menuDataBean = new MenuDataBean();
						if(mObject.has("logo")){
						menuDataBean.logo = mObject.getString("logo");}
						if(mObject.has("menu_name")){
						menuDataBean.menu_name = mObject.getString("menu_name");}
						if(mObject.has("type")){
						menuDataBean.type = mObject.getString("type");}
						if(mObject.has("value")){
						menuDataBean.value = mObject.getString("value");}
						if(mObject.has("unread_count")){
						menuDataBean.unread_count = mObject
								.getString("unread_count");}
						if(mObject.has("profile")){
						menuDataBean.profile = mObject.getString("profile");}
						menuDataBeans.add(menuDataBean);
					}
					// 点击事件处理
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (menuDataBeans != null
									&& menuDataBeans.size() > 0) {
								String type;
								type = menuDataBeans.get(position).type;
								if ("1".equals(type)) {
									// 我的小票，我的收藏
									processTypeOne(menuDataBeans.get(position).value);
                                 }else if ("2".equals(type)) {//网页
									processTypeTwo(menuDataBeans.get(position).value, menuDataBeans.get(position).menu_name);
								} else if ("3".equals(type)) {//签到
									// Attendance needs a non-empty id_member; without one the
									// login screen opens instead.
									String id_member=SharedPreferencesUtils.getStringValue(mContext, "id_member");
									if (id_member!=null&&!id_member.equals("")) {
										Intent mIntent = new Intent();
										mIntent.setClass(mContext,AttendanceActivity.class);
										mIntent.putExtra("url", menuDataBeans.get(position).value);
										startActivity(mIntent);
									}else{
										Intent ins = new Intent();
										ins.setClass(getActivity(), LoginActivity.class);
										startActivity(ins);
									}
								} 
							}
						}
					});
					// A new adapter is set on every successful reply, rebinding all cells from
					// menuDataBeans.
					mGridView.setAdapter(new Clickwalletlist());
					mGridView.requestFocus();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 获取图片加载配置
	private DisplayImageOptions getOptions() {
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 缓存在内存
				.cacheOnDisk(true)// 缓存卡存
				.considerExifParams(true)
				.build();
		return options;
	}


	// 跳转
	public void processTypeOne(String value) {
       // Requires a logged-in member. value must be a decimal integer string, since
       // Integer.parseInt throws otherwise. 1 opens MyReceiptsActivity, 2 opens FavorActivity, and
       // any other number does nothing. Without id_member, the login screen opens.
       String id_member=SharedPreferencesUtils.getStringValue(mContext, "id_member");
		if(id_member!=null&&!id_member.equals("")){
		int num = Integer.parseInt(value);
		switch (num) {
        case 1://我的小票
        	Intent intent = new Intent(mContext, MyReceiptsActivity.class);
			startActivity(intent);
			break;
		case 2:// 我的收藏
			Intent intents = new Intent(mContext, FavorActivity.class);
			startActivity(intents);
			break;
	    default:
		   break;
        }}else{
			Intent ins = new Intent();
			ins.setClass(getActivity(), LoginActivity.class);
			startActivity(ins);
        }
	}
	
	/**
	 * 处理网页类菜单
	 * @param value--跳转的后台传回的url
	 * @param menu_name--跳转时传回的网页名字
	 */
	public void processTypeTwo(String value,String menu_name) {
		String id_member = SharedPreferencesUtils.getStringValue(mContext,
				"id_member");
		// Nothing opens unless both url and menu name are non-empty; the message badge is
		// refreshed in every case.
		if(value!=null&&!"".equals(value)&&menu_name!=null&&!"".equals(menu_name)){
			if (id_member!=null&&!id_member.equals("")) {
		        // 进入网页
				Intent intent=new Intent();
				intent.putExtra("name", menu_name);
				// A menu name equal to NAME marks the page with commission=1.
				if(NAME.equals(menu_name)){
					intent.putExtra("commission", "1");// 每周收佣网页标记
				}
				intent.putExtra("url", value);
				intent.setClass(mContext, CollectCouponWebActivity.class);
				startActivity(intent);
			}else{
				Intent ins = new Intent();
				ins.setClass(getActivity(), LoginActivity.class);
				startActivity(ins);
			}
		}
		updateAllMessagestate();
	}

	/**
	 * Offers an upgrade only when both updatecontent and updateurl are stored and non-empty. The
	 * positive button opens updateurl with ACTION_VIEW, so whichever app handles that uri shows
	 * it.
	 */
	public void updateApp() {
		String updatecontent = sp.getString("updatecontent");
		final String updateurl = sp.getString("updateurl");
		if (updatecontent != null && !"".equals(updatecontent) && updateurl != null
				&& !"".equals(updateurl)) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
					mContext);
			builder.setTitle("提示");
			builder.setMessage(updatecontent);
			builder.setPositiveButton("立即更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 跳转到浏览器更新
							Uri uri = Uri.parse(updateurl);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
			builder.setNegativeButton("稍后再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			// Both keys are cleared right after the dialog is shown, so each stored update is
			// offered only once, whatever the user then does.
			sp.putVal("updatecontent", "");
			sp.putVal("updateurl", "");
		}
	}
 public void show(){
	 	// Shows the loading dialog only when shuoming_collect holds a non-empty value and the
	 	// MainActivity side menu is closed; processActivityData or the error handler dismisses it.
	 	if (null != sp.getString("shuoming_collect") && !"".equals(sp.getString("shuoming_collect"))) {
			if (mDialog != null && null != mContext&&!mContext.isMenuOpen()) {
				mDialog.show();
			}
		} 
 }

	/**
	 * 获取签约商家列表数据
	 */
	public void getActivityData() {
		
		// isdel=1 is consumed here: it is reset to "0" and the list restarts at page 1.
		String isdel = SharedPreferencesUtils.getStringValue(mContext,
				"isdel");// 是否是搜索之后回来的
		if ("1".equals(isdel)) {
			SharedPreferencesUtils.putString(mContext, "isdel", "0");
			page = 1;
		}
		String url = Constant.ConValue.PATH + "actives";// 路径
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stops the pull indicators before parsing, so they stop even when the
						// reply is rejected.
						onLoad();// 停止刷新
						processActivityData(response);// 获取商家信息列表成功
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						onLoad();// 停止刷新
						// Undoes the increment made by onLoadMore. For example, a failed load of
						// page 3 leaves page at 2, so the next pull asks for 3 again. Page 1 is
						// never lowered.
						if (page > 1) {// 加载失败，页码退回
							page--;
						}
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// point is sent as stored; JSONObject.put with a null value removes the key
				// instead of writing null.
				String point = SharedPreferencesUtils.getStringValue(mContext,
						"point");// 请求参数
				String city;
				try {
					city = SharedPreferencesUtils.getStringValue(mContext,
							"collectCityId");// 城市id
					if (city != null && !"".equals(city)) {
						jsondata.put("city", city);
					} else {
						jsondata.put("city", "");
					}
					jsondata.put("point", point);
					// serialno comes from TelephonyManager.getDeviceId. An exception anywhere in
					// this block skips the keys not yet put, but the request is still sent.
					TelephonyManager telephone = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					String serialno = telephone.getDeviceId();
					String id_member=SharedPreferencesUtils.getStringValue(mContext, "id_member");//会员id
					if(id_member==null||"".equals(id_member)){
					    jsondata.put("id_member", "");
					}else{
						String str=Des.encryptDES(id_member);
					    jsondata.put("id_member", str);
					}
					jsondata.put("page", page);
					jsondata.put("serialno", serialno);
					jsondata.put("keywords", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// Tagged, and given a 5000 ms socket timeout with Volley's default retry count and backoff
		// multiplier; the same policy is used for the ad and rebate requests.
		postRequest.setTag("actives");
		int socketTimeout = 5000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	// 获取签约商家列表成功
	public void processActivityData(String response) {
		// Parses one page of activities and merges it into allActivityDataBean according to page,
		// the map and the isnotpageone flag. The loading dialog is dismissed at the end whatever
		// happened inside.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if ("0".equals(error)) {
					// getString throws when pagecount is absent, which drops the whole reply
					// through the JSONException catch; an empty value leaves mPageCount at 0.
					String pagecount = jsonObject.getString("pagecount");
					int mPageCount = 0;// 总共页数
					if (pagecount != null && !"".equals(pagecount)) {
						mPageCount = Integer.parseInt(pagecount);
					}
					List<ActivityDataBean> mContextDataBeans = new ArrayList<ActivityDataBean>();// 存放数据
					if (error != null && "0".equals(error)) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						// 第一页没有数据
						if (jsonArray.length() == 0 && page == 1) {
							message.setVisibility(View.VISIBLE);
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							alistview.setPullLoadEnable(false);
							alistview.setPullRefreshEnable(true);
							if (allActivityDataBean != null && mContextDataAdapter != null) {
								allActivityDataBean.clear();
								mContextDataAdapter.notifyDataSetChanged();
							}
							return;
						}
						message.setVisibility(View.GONE);
						for (int i = 0; i < jsonArray.length(); i++) {
							ActivityDataBean mContextDataBean = new ActivityDataBean();
							JSONObject mJsonObject = (JSONObject) jsonArray
									.get(i);
							// Each key is copied only if present, so absent fields stay null. Each
							// item keeps its own page, so a tap can later return to that page.
							if (mJsonObject.has("active_name")) {
								mContextDataBean.active_name = mJsonObject
										.getString("active_name");
							}
							if (mJsonObject.has("id_active")) {
								mContextDataBean.id_active = mJsonObject
										.getString("id_active");
							}
							if (mJsonObject.has("rebate_type")) {
								mContextDataBean.rebate_type = mJsonObject
										.getString("rebate_type");
							}
							if (mJsonObject.has("logo")) {
								mContextDataBean.logo = mJsonObject
										.getString("logo");
							}
							if (mJsonObject.has("is_favorite")) {
								mContextDataBean.is_favorite = mJsonObject
										.getString("is_favorite");
							}
							if (mJsonObject.has("rebate_amount")) {
								mContextDataBean.rebate_amount = mJsonObject
										.getString("rebate_amount");
							}
							if (mJsonObject.has("amount")) {
								mContextDataBean.amount = mJsonObject
										.getString("amount");
							}
							if (mJsonObject.has("active_detail_url")) {
								mContextDataBean.active_detail_url = mJsonObject
										.getString("active_detail_url");
							}
							if (mJsonObject.has("page")) {
								mContextDataBean.currentPage = mJsonObject
										.getString("page");
							}
							mContextDataBeans.add(mContextDataBean);
						}
						//添加签到数据
					if(jsonObject.has("attend_list")){
						JSONArray attendlist = jsonObject.getJSONArray("attend_list");
						if (attendlist.length() == 0 && page == 1) {
							alistview.hide();
						}else if(attendlist.length() > 0 && page == 1){
							alistview.show();
							if (attends == null) {
								attends = new ArrayList<ActivityDataBean>();
							}
							if(attends.size()>0){
								attends.clear();
							}
							for (int i = 0; i < attendlist.length(); i++) {
								ActivityDataBean mDataBean = new ActivityDataBean();
								JSONObject mJsonObject = (JSONObject) attendlist.get(i);
								if (mJsonObject.has("active_name")) {
									mDataBean.active_name = mJsonObject
											.getString("active_name");
								}
								if (mJsonObject.has("id_active")) {
									mDataBean.id_active = mJsonObject
											.getString("id_active");
								}
								if (mJsonObject.has("rebate_type")) {
									mDataBean.rebate_type = mJsonObject
											.getString("rebate_type");
								}
								if (mJsonObject.has("logo")) {
									mDataBean.logo = mJsonObject
											.getString("logo");
								}
								if (mJsonObject.has("is_favorite")) {
									mDataBean.is_favorite = mJsonObject
											.getString("is_favorite");
								}
								if (mJsonObject.has("rebate_amount")) {
									mDataBean.rebate_amount = mJsonObject
											.getString("rebate_amount");
								}
								if (mJsonObject.has("amount")) {
									mDataBean.amount = mJsonObject
											.getString("amount");
								}
								if (mJsonObject.has("active_detail_url")) {
									mDataBean.active_detail_url = mJsonObject
											.getString("active_detail_url");
								}
								if (mJsonObject.has("page")) {
									mDataBean.currentPage = mJsonObject
											.getString("page");
								}
								attends.add(mDataBean);
							}
							AttendDataAdapter mAdapter = new AttendDataAdapter(mContext, attends);
							mAdapter.registerListener(ActivityFragment.this);
							alistview.getListview().setAdapter(mAdapter);
							//签到列表的单击事件
							alistview.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if(attends!=null&&attends.size()>0){
										Intent intent = new Intent(getActivity(), CollectCouponWebActivity.class);
										intent.putExtra("url", attends.get(position).active_detail_url);
										intent.putExtra("id_active", attends.get(position).id_active);
										currentPage = attends.get(position).currentPage;
										intent.putExtra("name", "活动详情");
										intent.putExtra("is_favorite", attends.get(position).is_favorite);
										intent.putExtra("flag", "1");
										startActivity(intent);
										if(currentPage!=null&&!"".equals(currentPage)){
											page = Integer.parseInt(currentPage);
										}
										SharedPreferencesUtils.putBoolean(mContext, "isnotpageone", true);
									}
								}
							});
						}
					} else{
				    	if(page == 1 ){
							alistview.hide();
							}
						}
					// Records the cumulative count through this page. A later page whose previous
					// page has no entry, for example after onRefresh cleared the map, is not
					// recorded.
					if (null != mContextDataBeans && mContextDataBeans.size() > 0) {
					 if(page == 1){
						// 替换的时候，第一页的数据
						map.put(page, mContextDataBeans.size());
					 }else if(page>1){
						Integer lastNum = map.get(page-1);
						if(lastNum!=null){
						    map.put(page, lastNum + mContextDataBeans.size());
						}
					  }
					}
					}
					// Three cases follow. Page 1 replaces the whole list. A later page up to
					// pagecount appends, or replaces its own slice. A page beyond pagecount only
					// turns load-more off.
					if (mContextDataBeans != null && mContextDataBeans.size() > 0) {
						if (page == 1) {
							// Load-more stays enabled only if the server reports more than one
							// page.
							if (mPageCount == 1) {
								alistview.setPullLoadEnable(false);// 不允许上拉加载更多
								alistview.setPullRefreshEnable(true);
							} else {
								alistview.setPullLoadEnable(true);// 允许上拉加载更多
								alistview.setPullRefreshEnable(true);
							}
							// Cleared in place rather than reallocated, because the adapter built
							// below holds this same instance.
							if (allActivityDataBean == null) {
								allActivityDataBean = new ArrayList<ActivityDataBean>();
							} else {
								allActivityDataBean.clear();
							}
							if(allActivityDataBean!=null){
							  allActivityDataBean.addAll(mContextDataBeans);
							}
							// 第一次请求数据
							if (mContextDataAdapter == null) {
								mContextDataAdapter = new ActivityDataAdapter(mContext, allActivityDataBean);
								mContextDataAdapter.registerListener(this);
							}
							if (mContextDataAdapter != null) {
								// 列表其他页面变动跳转回来，在第一页时刷新界面
								boolean isnotpageone = sp.getBool("isnotpageone");
								if (!isnotpageone) {
									alistview.setAdapter(mContextDataAdapter);
								} else {
									SharedPreferencesUtils.putBoolean(mContext, "isnotpageone", false);
									mContextDataAdapter.notifyDataSetChanged();
								}
							}
						} else if (page <= mPageCount&& (allActivityDataBean != null)&&mContextDataBeans!=null) {
							// When returning from a detail screen, the refetched page replaces its
							// own slice instead of being appended. Example: with map {1=10, 2=18}
							// and page 2 reloading 8 items, start is map.get(1) = 10 and the list
							// holds 18, so indexes 10 to 17 are swapped for the new items. If the
							// size does not match, nothing is replaced or added.
							if(sp.getBool("isnotpageone")){
								SharedPreferencesUtils.putBoolean(mContext, "isnotpageone", false);
								Integer start = null;
								if (map !=null) {
									start = map.get(page-1);
								}
							if(start!=null&&allActivityDataBean.size() == (start +mContextDataBeans.size())){
								allActivityDataBean.subList(start, start
										+ mContextDataBeans.size()).clear();
								allActivityDataBean.addAll(start,
										mContextDataBeans);
							}
							}else{
								// Normal load-more: the new page is appended at the end.
								allActivityDataBean.addAll(mContextDataBeans);
							}
							mContextDataAdapter.notifyDataSetChanged();
							// Reaching the last reported page turns load-more off.
							if (page >= mPageCount) {
								alistview.setPullLoadEnable(false);// 上拉框不可以上拉加载更多
								alistview.setPullRefreshEnable(true);// 允许下拉刷新
							}
						} else {
							// page is past pagecount here, so nothing is added and only the pull
							// settings change.
							alistview.setPullLoadEnable(false);// 上拉框不可以上拉加载更多
							alistview.setPullRefreshEnable(true);// 允许下拉刷新
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Runs after both normal parsing and a JSONException, so the dialog never stays up
			// after a reply.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
		    }
		 }
	}

	@Override
	public void onClick(View v) {
		// Each case logs its analytics event first. The login-gated buttons then check for a
		// non-empty id_member and otherwise open LoginActivity.
		switch (v.getId()) {
		case R.id.on_off:
			MobclickAgent.onEvent(getActivity(), "event_sliding_menu");
			if (mContext != null) {// 打开leftmenu
				mContext.on_off_leftmenu();
			}
			break;
		case R.id.clickwallet:// 我的钱包
			// 统计分析
			MobclickAgent.onEvent(mContext, "Wodeqianbao_Cehua");
			String myid_member=SharedPreferencesUtils.getStringValue(mContext, "id_member");
			if(myid_member!=null&&!myid_member.equals("")){
			Intent take = new Intent();
			take.setClass(getActivity(), TakeMoneyActivity.class);
			startActivity(take);}
			else {
				Intent ins = new Intent();
				ins.setClass(getActivity(), LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.search:// 分类搜索
			// 统计分析
			MobclickAgent.onEvent(mContext, "Fenlei_Shouye");
			Intent intent = new Intent(mContext, SearchBrankActivity.class);
			startActivity(intent);
			break;
		case R.id.scancode:// 扫码跳转页面
			// 统计分析
			MobclickAgent.onEvent(mContext, "Saoma_Shouye");
			if (sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")) {
				Intent scancode = new Intent(getActivity(),MipcaActivityCapture.class);
				// The scanner is started for a result with request code 0.
				startActivityForResult(scancode, 0);
			} else {
				Intent ins = new Intent();
				ins.setClass(mContext, LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.carmaras:// 按此按钮跳转到照相页面
			// 统计分析
			MobclickAgent.onEvent(mContext, "event_photo");
			if (sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")) {
				Intent intents = new Intent();
				intents.setClass(mContext, BrandTakeCameraActivity.class);
				startActivity(intents);
			} else {// 去登录
				Intent ins = new Intent();
				ins.setClass(mContext, LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.guide:// 隐藏导航按钮
			// hide_guide=1 is the value initView checks, so the guide stays hidden on later
			// launches.
			guide.setVisibility(View.GONE);
			sp.putVal("hide_guide", "1");
			break;
		default:
			break;
		}
	}

	/**
	 * 获取积分兑换列表
	 */
	public void getPointRewardUri() {
		// POSTs param=1 and platform=android to getRebateExplain. On error "0" the returned url
		// opens in CollectCouponWebActivity, started for a result with request code 0; network
		// errors and other codes do nothing.
		String url = Constant.ConValue.PATH + "getRebateExplain";// 路径
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try { 
							JSONObject json = new JSONObject(response);
							if (json.getString("error").equals("0")) {
								// 跳转到积分商城
								Intent intent = new Intent();
								intent.putExtra("url", json.getString("url"));
								intent.putExtra("name", "积分商城");
								intent.setClass(mContext,
										CollectCouponWebActivity.class);
								startActivityForResult(intent, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("param", "1");
					jsondata.put("platform", "android");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getRebateExplain");
		int socketTimeout = 5000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * 进入我的收藏，未登录时去登录
	 */
	protected void goCollect() {
		String id_member = SharedPreferencesUtils.getStringValue(mContext,
				"id_member");
		if (id_member!=null&&!"".equals(id_member)) {
			Intent intent = new Intent(mContext, FavorActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing FavorActivity in the task, finishing the
			// activities above it, instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {// 请求登录
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// Reloads everything on every resume. page is kept only when isnotpageone is set, so
		// coming back from a detail screen reloads the page that item came from. The menu, ad and
		// list requests run in parallel, and the loading dialog is shown just before the list
		// request.
		super.onResume();
		MobclickAgent.onPageStart("首页");
		initCarame();// 加载拍照按钮图标
		boolean isnotpageone = SharedPreferencesUtils.getBooleanValue(mContext,
				"isnotpageone");
		if (!isnotpageone) {
			page = 1;
		}
		processWalletListData();// 获取菜单数据
		getAdvertisement();// 获取轮播图数据
		show();//显示加载
		getActivityData();// 请求数据
	}

	private void initCarame() {
		// Loads the camera button image from photo_icon_url with memory and disk caching; with no
		// url stored, the bundled photograph drawable is set as its background instead.
		String photo_icon_url = sp.getString("photo_icon_url");
		if (photo_icon_url != null && !"".equals(photo_icon_url)) {
			ImageLoader.getInstance().displayImage(photo_icon_url, camera,getOptions());
		} else {
			camera.setBackgroundResource(R.drawable.photograph);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so page time is tracked.
		MobclickAgent.onPageEnd("首页");
	}

	/**
	 * Grid adapter over menuDataBeans. getCount reads the field on each call, so a replaced list
	 * shows up on the next bind. getItem and getItemId return null and 0, so clicks are resolved
	 * by position alone.
	 */
	class Clickwalletlist extends BaseAdapter {

		@Override
		public int getCount() {
			if (menuDataBeans != null && menuDataBeans.size() > 0) {
				return menuDataBeans.size();
			} else {
				return 0;
			}
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Cells are inflated once and their views cached in a ViewHolder tag; recycled cells
			// are rebound below.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.walletlistitem, null);
				holder = new ViewHolder();
				holder.menu_image = (ImageView) convertView
						.findViewById(R.id.menu_image);
				holder.menu_text = (CustomTextView) convertView
						.findViewById(R.id.menu_text);
				holder.profile = (CustomTextView) convertView
						.findViewById(R.id.profile);
				holder.messshow = (ImageView) convertView
						.findViewById(R.id.messshow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null or empty logo, name or profile is skipped rather than cleared.
			String logo = menuDataBeans.get(position).logo;
			if (logo != null && !"".equals(logo)) {
				MyImageLoader.instance().loaderImages(logo, holder.menu_image,
						0);
			}
			String menu_name = menuDataBeans.get(position).menu_name;
			if (menu_name != null && !"".equals(menu_name)) {
				holder.menu_text.setText(menu_name);
			}
			String profile = menuDataBeans.get(position).profile;
			if (profile != null && !"".equals(profile)) {
				holder.profile.setText(profile);
			}
			// 未读信息提示
			String unread_count = menuDataBeans.get(position).unread_count;
			// A non-empty unread_count must be an integer string. A value above 0 shows the badge;
			// 0, a negative, empty or missing value hides it with INVISIBLE, which keeps its space
			// in the cell.
			if (unread_count != null && !"".equals(unread_count)) {
				int active_counts = Integer.parseInt(unread_count);
				if (active_counts > 0) {
					holder.messshow.setVisibility(View.VISIBLE);
				} else {
					holder.messshow.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.messshow.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView menu_image;
			public CustomTextView menu_text;
			public CustomTextView profile;
			public ImageView messshow;
		}
	}

	public void getAdvertisement() {
		// POSTs for ad type 1 on android with collectCityId (empty city when none is stored) and
		// the encoded id_member. Replies go to processAadvertisement; errors are ignored, leaving
		// the current carousel.
		String url = Constant.ConValue.PATH + "getAds/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processAadvertisement(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String collectCityId;
				try {
					collectCityId = SharedPreferencesUtils.getStringValue(
							mContext, "collectCityId");
					if (collectCityId != null && !"".equals(collectCityId)) {
						jsondata.put("city", collectCityId);
					} else {
						jsondata.put("city", "");
					}
					String id_member = SharedPreferencesUtils.getStringValue(
							mContext, "id_member");
					if (id_member == null || "".equals(id_member)) {
						jsondata.put("id_member", "");
					} else {
						String str=Des.encryptDES(id_member);
						jsondata.put("id_member", str);
					}

					jsondata.put("id_ad_type", "1");
					jsondata.put("platform", "android");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getAds");
		int socketTimeout = 5000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	protected void processAadvertisement(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				// error "0" shows the carousel block and rebuilds advertisements; any other code
				// hides it. The dots are recreated on every successful reply.
				if ("0".equals(error)) {
					rl_vp.setVisibility(View.VISIBLE);
					JSONArray jsonArray = jsonObject.getJSONArray("ads");
					advertisements = new ArrayList<AdvertisementDataBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject mJsonObject = new JSONObject(
								jsonArray.getString(i));
						AdvertisementDataBean advertisement = new AdvertisementDataBean();
						if(mJsonObject.has("img")){
						advertisement.img = mJsonObject.getString("img");}
						if(mJsonObject.has("go_type")){
						advertisement.go_type = mJsonObject
								.getString("go_type");}
						if(mJsonObject.has("go_to_value")){
						advertisement.go_to_value = mJsonObject
								.getString("go_to_value");}
						advertisements.add(advertisement);
					}
					// 显示轮播条数圆点
					if (circlecount.getChildCount() > 0) {
						circlecount.removeAllViews();
					}
					if (advertisements != null && advertisements.size() > 0) {
						advertisementViewPager
								.setAdapter(new AdvertisementPageAdapter());
						// Dots and auto-scroll exist only for two or more ads; a single ad gets a
						// one-page pager and no dots.
						if (advertisements.size() > 1) {
							for (int i = 0; i < advertisements.size(); i++) {
								ImageView circleImageView = new ImageView(
										mContext);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.leftMargin = 10;
								circleImageView
										.setBackgroundResource(R.drawable.iv_select);
								// The first dot starts enabled, matching the starting pager item;
								// the rest start disabled and get a 10 px left margin.
								if (i != 0) {
									circleImageView.setEnabled(false);
									// 只需要负责设置参数即可
									circleImageView.setLayoutParams(params);
								}
								circlecount.addView(circleImageView);
								circlecount.setVisibility(View.VISIBLE);
							}
							// 从靠中间的位置开始，使轮播图可以向两边循环滑动
							advertisementViewPager
									.setCurrentItem(((100000) * advertisements
											.size()));
							// The pager starts at 100000 times the ad count, a multiple of size
							// that maps to ad 0 and leaves room to swipe backwards; with 3 ads it
							// starts at 300000. Pending ticks are cleared before a new one is
							// scheduled, so repeated ad loads keep a single 4000 ms timer.
							carouselHandler.removeCallbacksAndMessages(null);
							carouselHandler.sendEmptyMessageDelayed(0, 4000);
						} else {
							circlecount.setVisibility(View.GONE);
						}
					}
				} else {
					rl_vp.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 轮播图自动翻页
	Handler carouselHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick moves one page forward and schedules the next, so the carousel advances
			// every 4000 ms until the messages are removed. The Handler is bound to the looper of
			// the thread that creates the fragment.
			if (msg.what == 0 && advertisementViewPager != null) {
				int nextItem = advertisementViewPager.getCurrentItem() + 1;
				advertisementViewPager.setCurrentItem(nextItem);
				carouselHandler.sendEmptyMessageDelayed(0, 4000);
			}
		}
	};

	// 对广告进行跳转处理
	class AdvertisementPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// With more than one ad, the count is Integer.MAX_VALUE so swiping appears endless,
			// and every position maps to an ad by position % size; with one ad there is a single
			// page.
			return advertisements.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new ImageView is made per position and removed again in destroyItem. The click
			// captures the pager position, so the ad is resolved modulo the current list size at
			// tap time.
			ImageView advertisementImage = new ImageView(mContext);
			advertisementImage.setScaleType(ImageView.ScaleType.FIT_XY);// xy方向拉伸
			advertisementImage.setOnClickListener(new View.OnClickListener() {//点击监听
						@Override
						public void onClick(View v) {
							AdvertisementDataBean ad = advertisements
									.get(position % advertisements.size());
							click(ad);// 根据点击的广告数据，进行跳转
						}
					});
			BitmapUtils bu = new BitmapUtils(mContext);
			bu.display(
					advertisementImage,
					advertisements.get(position % advertisements.size()).img);

			container.addView(advertisementImage);

			return advertisementImage;
		}

		protected void click(AdvertisementDataBean ad) {
			// go_type picks the target: 1 a web page, 2 an activity detail, 3 the wallet or
			// receipts screen. A null go_type or any other value does nothing.
			if (ad.go_type != null) {
				// 跳转页面标示
				if (ad.go_type.equals("1")) {
					// 1.网页，直接跳网页，跳转之前请判断是否为更新地址，是的话直接跳转到浏览器更新
					String webupdateurl = sp.getString("webupdateurl");
					// A url equal to the stored webupdateurl opens with ACTION_VIEW for an
					// upgrade; any other url opens in CollectCouponWebActivity.
					if (webupdateurl != null && !"".equals(webupdateurl)
							&& webupdateurl.equals(ad.go_to_value)) {
						// 跳转到浏览器更新
						Uri uri = Uri.parse(webupdateurl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(it);
					} else {
						Intent adintent = new Intent(mContext,
								CollectCouponWebActivity.class);
						adintent.putExtra("url", ad.go_to_value);
						mContext.startActivity(adintent);
					}
				} else if (ad.go_type.equals("2")) {
					// 2：活动详情网页，地址的第二个参数为id_active
					String url = ad.go_to_value;
					// Takes the text after the first '=' of the second '&'-separated part. For
					// example, "page?a=1&id_active=42" splits into "page?a=1" and "id_active=42",
					// giving "42". The url must have at least that shape.
					String id_active = url.split("&")[1].split("=")[1];
					Intent mintent = new Intent(mContext,
							CollectCouponWebActivity.class);
					mintent.putExtra("fav_count", fav_count);
					mintent.putExtra("fav_total_amount", fav_total_amount);
					mintent.putExtra("url", url);
					mintent.putExtra("id_active", id_active);
					mContext.startActivity(mintent);
				} else if (ad.go_type.equals("3")) {
					// 3、业务流程
					if (ad.go_type != null) {
						// go_to_value "2" opens the wallet, and any other value opens the receipts
						// screen; both require a stored id_member, otherwise login opens.
						if (ad.go_to_value.equals("2")) {
							if (null != mContext) {
								String myid_member = SharedPreferencesUtils
										.getStringValue(mContext, "id_member");
								if (myid_member != null
										&& !myid_member.equals("")) {
									Intent take = new Intent();
									take.setClass(mContext,
											TakeMoneyActivity.class);
									startActivity(take);
								} else {// 去登录
									Intent ins = new Intent();
									ins.setClass(getActivity(),
											LoginActivity.class);
									startActivity(ins);
								}
							}
						} else {
							if (null != mContext) {
								if (null != sp.getString("id_member")
										&& !sp.getString("id_member")
												.equals("")) {
									Intent mIntent = new Intent(getActivity(),
											MyReceiptsActivity.class);
									startActivity(mIntent);
								} else {// 去登录
									Intent ins = new Intent();
									ins.setClass(getActivity(),
											LoginActivity.class);
									startActivity(ins);
								}
							}
						}
					}
				}
			}
		}

		// 将作为View的object从Container中删除
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void updateCollectState(final int position) {
		// Toggles the favourite state of the activity at position in allActivityDataBean: type 1
		// is sent when its is_favorite is "1", and 2 otherwise. Only failures are reported, by
		// toasting the server's description; the bean itself is not changed here.
		String url = Constant.ConValue.PATH + "favoriteActive";
		StringRequest mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String error = jsonObject.getString("error");
							if (!"0".equals(error)) {
								String description = jsonObject
										.getString("description");
								// 提示添加失败，原因是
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(
						mContext, "id_member");
				try {
					if (id_member != null && !"".equals(id_member)) {
						String str=Des.encryptDES(id_member);
						jsonObject.put("id_member", str);
					}
					jsonObject.put("id_active",
							allActivityDataBean.get(position).id_active);
					if ("1".equals(allActivityDataBean.get(position).is_favorite)) {
						jsonObject.put("type", "1");
					} else {
						jsonObject.put("type", "2");
					}
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Added straight to the application's queue rather than through addToRequestQueue with
		// this fragment.
		RequestQueue mQueue = SuperMarketApplication.getInstance().getRequestQueue();
		mQueue.add(mRequest);// 请求
	}
	// 签约商家点击进入详情页面
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions include the list's header views. Only when there are exactly three headers and
		// the tap is below them is the item at position - 3 opened; for example, position 5 opens
		// allActivityDataBean.get(2). page is then set from the item's page, and isnotpageone is
		// raised so the next resume reloads that page in place.
		if (allActivityDataBean != null && allActivityDataBean.size() > 0) {
			Intent intent = new Intent(getActivity(),
					CollectCouponWebActivity.class);
			int headerCount = alistview.getHeaderViewsCount();
			if (headerCount == 3 && position >= 3) {
				intent.putExtra("url",
						allActivityDataBean.get(position - 3).active_detail_url);
				intent.putExtra("id_active",
						allActivityDataBean.get(position - 3).id_active);
				currentPage = allActivityDataBean.get(position - 3).currentPage;
				intent.putExtra("name", "活动详情");
				intent.putExtra("is_favorite",
						allActivityDataBean.get(position - 3).is_favorite);
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
			if (currentPage!=null&&!"".equals(currentPage)) {
				page = Integer.parseInt(currentPage);
			}
			SharedPreferencesUtils.putBoolean(mContext, "isnotpageone", true);
		}
	}
	
	// 结束刷新
	private void onLoad() {
		// Ends both pull indicators, since either a refresh or a load-more may have started the
		// request, and stamps the header with the current local time.
		alistview.stopRefresh();
		alistview.stopLoadMore();
		alistview.setRefreshTime(new Date().toLocaleString());
	}
	@Override
	public void onRefresh() {
		// The map is cleared together with the page reset, so cumulative counts restart from page
		// 1; ads and menu are reloaded alongside the list.
		map.clear();
		page = 1;
		getActivityData();
		getAdvertisement();
		//刷新参数
		processWalletListData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request because getParams reads page when Volley builds the body;
		// the error handler undoes it on failure.
		page++;
		getActivityData();
	}

	@Override
	public void updateCollect(final int position) {
		// Same favourite toggle as updateCollectState, but for the attends list that backs
		// AttendDataAdapter, and queued with this fragment.
		String url = Constant.ConValue.PATH + "favoriteActive";
		StringRequest mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String error = jsonObject.getString("error");
							if (!"0".equals(error)) {
								String description = jsonObject
										.getString("description");
								// 提示添加失败，原因是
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				String id_member = SharedPreferencesUtils.getStringValue(
						mContext, "id_member");
				try {
					if (id_member != null && !"".equals(id_member)) {
						String str=Des.encryptDES(id_member);
						jsonObject.put("id_member", str);
					}
					jsonObject.put("id_active",
							attends.get(position).id_active);
					if ("1".equals(attends.get(position).is_favorite)) {
						jsonObject.put("type", "1");
					} else {
						jsonObject.put("type", "2");
					}
					params.put("json", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		SuperMarketApplication.getInstance().addToRequestQueue(mRequest, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests queued with this fragment, so no replies are handled while it is
		// stopped; onResume requests everything again.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending carousel ticks, which would otherwise keep rescheduling themselves after
		// the fragment is gone.
		carouselHandler.removeCallbacksAndMessages(null);
	}
}
