/*
 * Runs a screen with two modes over one pull-to-refresh list: a ticket-collection activity for the
 * member's market (state "1") and a pageable product specials list with keyword and category
 * search (state "2"). Each server call is a Volley POST whose response is posted to dataHandler as
 * a Message: what 1 for marketActive, 2 for get_goods, 3 for attendActive and 8 for get_category.
 * A ticket load chains: marketActive stores the market, activity and ticket count, then calls
 * goThread(), whose attendActive response fills gv_list and griview builds the tappable ticket
 * slots. Mode, paging and search state live in shared fields (state, select, stat, page, keyWord,
 * category_id) that the click, key and refresh handlers change before starting a request.
 */
package com.cytalin.pailifan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.BrandTakeCameraActivity;
import com.cytalin.pailifan.activity.CameraTitleActivity;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.LoginActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.NearBySuperMarket;
import com.cytalin.pailifan.adapter.MarketShowAdapter;
import com.cytalin.pailifan.adapter.MyGridViewAdapter;
import com.cytalin.pailifan.adapter.TodaySearchViewAdapter;
import com.cytalin.pailifan.bean.MarketVO;
import com.cytalin.pailifan.bean.ProduceVO;
import com.cytalin.pailifan.bean.SearchTypeVO;
import com.cytalin.pailifan.bean.TicketVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.My_GirdViews;
import com.cytalin.pailifan.view.RoundImageView;
import com.cytalin.pailifan.view.XListView;
import com.cytalin.pailifan.view.XListView.IXListViewListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the ticket slot grid, the refresh and load-more listener for the
 * list, and the Enter-key listener for the search field.
 */
public class TodayFragment extends BaseFragment implements OnItemClickListener,
		IXListViewListener, OnClickListener ,OnKeyListener {


	Context context;
	/**
	 * Page of specials sent as "page" to get_goods; reset to 1 for a new query and increased by
	 * onLoadMore. Being static, it is shared by every instance and outlives a recreated fragment.
	 */
	public static int page = 1;
	private MarketVO market;
	/**
	 * Total page count from the last get_goods response; paging stops once page reaches it.
	 */
	public static int pagecount;

	/**
	 * Footer row of the list, holding the empty-result block text_nothing.
	 */
	private View footer_view;
	// 下拉刷新
	@ViewInject(id = R.id.market_listview)
	public XListView map_marketlist;

	@ViewInject(id = R.id.today_search_type)
	ListView today_search_type;

	/**
	 * Search field; pressing Enter runs a keyword search through onKey.
	 */
	@ViewInject(id = R.id.today_etSearchBarSearch)
	public CustomEiteTextView today_rtsearch;
	/**
	 * Search panel shown in place of the list when the specials button is tapped while already in
	 * specials mode.
	 */
	@ViewInject(id = R.id.today_search)
	public RelativeLayout today_search;
	@ViewInject(id = R.id.today_gv)
	LinearLayout today_gv;

	LayoutInflater inflater;
	private List<TicketVO> list;

	private MarketShowAdapter adapter;

	private RoundImageView market_logo2;

	// 适配器
	private MyGridViewAdapter gAdapter;

	LinearLayout.LayoutParams params;
	LinearLayout.LayoutParams paramss;

	// 自定义goridview
	My_GirdViews viewpager;
	/**
	 * Category filter sent to get_goods; an empty or null value sends no filter.
	 */
	public String category_id;
	/**
	 * Uploads parsed from the attendActive response; rebuilt on each case-3 message and read by
	 * griview.
	 */
	private List<TicketVO> gv_list;
	/**
	 * Single progress dialog, created on the first showloding or goThread call and reshown
	 * afterwards; handler cases 2 and 3 and onDestroy dismiss it.
	 */
	CustomProgressDialog cpd;
	/**
	 * Number of ticket slots as text from marketActive, "4" when the server sends it empty; also
	 * bounds which grid positions count as real slots in onItemClick.
	 */
	String ticket_times;
	/**
	 * Current mode: "1" shows the ticket activity, any other value the specials list; onResume
	 * reapplies it.
	 */
	String state = "1";

	View today_headerview;
	View today_pai;


	// 头部新加
	LinearLayout search_pop, today_pai_content;
	CustomTextView te_text, pai_text, today_youhui, market_phone,
			market_adrress, market_name;
	ImageView te_image, market_logo, market_yuanlogo;
	LinearLayout text_nothing;
	CustomTextView today_notingtext;
	LinearLayout today_marketguize;
	@ViewInject(click = "onTe", id = R.id.today_add)
	LinearLayout today_add;
	@ViewInject(id = R.id.today_show_text)
	CustomTextView show_text;
	@ViewInject(click="onTe", id = R.id.today_textView1)
	CustomTextView today_search_cancle;
	SpUtil sp;
	String loading;
	String flag = "1";
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	String ticket_status;
	LinearLayout market_pai, market_tejia;
	String more = "2";
	private TodaySearchViewAdapter tsAdapter;
	private List<SearchTypeVO> searchlist;
	/**
	 * True while the specials list is the active view; then the back button returns to the list
	 * via noExit instead of leaving, and a second tap on the specials button opens the search
	 * panel.
	 */
	boolean select = false;
	/**
	 * Search text sent as "goodsname" to get_goods when not empty.
	 */
	public String keyWord = "" ;
    
	/**
	 * Market id from the marketActive response, later sent to get_goods, attendActive and the
	 * camera screen.
	 */
	String marketid;
	int number;
	String tel;
	String address;
	String marketName;
	/**
	 * Full-screen guide layer added over the activity content by click().
	 */
	private LinearLayout rl_ntejia;
	/**
	 * Screen x and y of today_gv, market_pai and viewpager at index 0 and 1, captured in
	 * onActivityCreated.
	 */
	int[] loaction;
	int[] loactions;
	int[] loactionss;
	
	
	@Override
	void addContentView() {

		aback.setVisibility(View.VISIBLE);
		titleTx.setVisibility(View.VISIBLE);
		mDrawableCenterTextView.setVisibility(View.GONE);
		today__add.setVisibility(View.VISIBLE);
		today_layout.setVisibility(View.GONE);
		take_search.setVisibility(View.GONE);
		clickwallet.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		on_off.setVisibility(View.GONE);
		titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		
		clickwallet.setFocusable(false);
		take_search.setFocusable(false);
		clickwallet.setFocusable(false);
		today__add.setFocusable(true);

		titleTx.setText("集票活动");
		titleTx.setTextColor(Color.parseColor("#333333"));
		// Must be inflated before initInjectedView, which fills the @ViewInject fields from this
		// view tree.
		mContentView = mInflater.inflate(R.layout.activity_today, null);
		// 注入view和事件
		FinalActivity.initInjectedView(this, mContentView);
		contentLayout.addView(mContentView);
		// 查找界面view
		context = getActivity();
		inflater = LayoutInflater.from(mContext);
		sp=new SpUtil(mContext);
		footer_view = inflater.inflate(R.layout.market_footer_view, null);
		today_headerview = inflater.inflate(R.layout.activity_today_headerview, null);
		search_pop=(LinearLayout) today_headerview.findViewById(R.id.today_sea);
		today_pai = inflater.inflate(R.layout.activity_today_pai, null);
		te_text=(CustomTextView) today_headerview.findViewById(R.id.te_text);
		pai_text=(CustomTextView) today_headerview.findViewById(R.id.pai_text);
		te_image=(ImageView) today_headerview.findViewById(R.id.te_image);
		// Back press: in specials mode it returns to the list; otherwise, when preference "a"
		// holds "a", it switches the main content to index 1 and clears that flag; else it toggles
		// the left menu only if "mPopupWindow" is nonzero, before switching content.
		aback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity mainActivity = (MainActivity) getActivity();
				if(select){
					noExit(arg0);
				}else{
						String flag=SharedPreferencesUtils.getStringValue(mContext, "a");
						if("a".equals(flag)){
							mainActivity.switchContent(1);
							SharedPreferencesUtils.putString(mContext,"a","");
							mainActivity.showCameraButton();
						}else{
							// Example: a stored 0 skips the menu toggle and stores -1, so the next
							// back press on this path sees -1 and toggles the menu.
							int value=SharedPreferencesUtils.getIntValue(mContext, "mPopupWindow");
							if(value!=0){
								mainActivity.on_off_leftmenu();
							}else{
								SharedPreferencesUtils.putInt(mContext,"mPopupWindow",-1);
							}
							mainActivity.switchContent(1);
							mainActivity.showCameraButton();
						}
				}
	  }
	 });
		 // Resets the "back" preference to 0 each time this content view is built.
		 SharedPreferencesUtils.putInt(mContext,"back",0);
	}
	

	/**
	 * Leaves the search panel: hides the keyboard when a view is given, shows the list again and
	 * reloads the specials through goThread(false), which also sets select back to false.
	 */
	public void noExit(View v){
		if(v!=null){
			hideIM(v);
		}
			today_search.setVisibility(View.GONE);
			map_marketlist.setVisibility(View.VISIBLE);
			goThread(false);
	}
	
	  @Override
		public void onResume() {
		  super.onResume();
		    select=false;
		    // With the id cleared, attendActive sends an empty id_active until a marketActive
		    // response with "actives" sets it again.
		    id_activity="";
			if(state!=null){
				if (state.equals("1")) {
					state = "1";
					market_pai.setBackgroundResource(R.drawable.today_sal_button);
					market_tejia.setBackgroundResource(R.drawable.today_sal_leftbutton);
					today_pai_content.setVisibility(View.VISIBLE);
					pai_text.setTextColor(Color.parseColor("#ffffff"));
					te_text.setTextColor(Color.parseColor("#999999"));
					today_gv.setVisibility(View.GONE);
					text_nothing.setVisibility(View.GONE);
					te_image.setBackgroundResource(R.drawable.today_sear);
					//今日集票
					map_marketlist.setPullLoadEnable(false);
					map_marketlist.setPullRefreshEnable(true);// 启用下拉刷新
					
					// Once the guide layer has been dismissed the load shows the progress dialog
					// and runs on a worker thread; before that, marketActive is queued directly
					// without the dialog.
					if(sp.getString("shuoming_look_t") != null && !sp.getString("shuoming_look_t").equals("")){
					    showloding();
					}else{
						getJsonPost();
					}
					
				} else {
					
					//今日特价
					map_marketlist.setPullRefreshEnable(true);
					state = "2";
					today_pai_content.setVisibility(View.GONE);
					today_gv.setVisibility(View.GONE);
					market_tejia.setBackgroundResource(R.drawable.today_sal_press_leftbutton);
					market_pai.setBackgroundResource(R.drawable.today_sal_rightbutton);
					pai_text.setTextColor(Color.parseColor("#999999"));
					te_text.setTextColor(Color.parseColor("#ffffff"));
					te_image.setBackgroundResource(R.drawable.jinritejia_search);
					// Marks specials mode so back and the specials button lead to the search
					// panel.
					select=true;
				}
			}
	    MobclickAgent.onPageStart("todayScreen"); 
	    
	    MainActivity mActivity = (MainActivity)getActivity();
	    // getActivity() is null when the fragment is detached, so sliding is blocked only while
	    // attached.
	    if(mActivity != null)
				mActivity.banSliding();
	}
	
	
	@Override
	void findView() {
		 
		 PackageManager pm = mContext.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
				ver = pi.versionName;
				
			} catch (NameNotFoundException e) {
				
				e.printStackTrace();
			}
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
		api.registerApp(APP_ID);
		today_pai_content = (LinearLayout) today_headerview.findViewById(R.id.today_pai_content);
		text_nothing = (LinearLayout) footer_view.findViewById(R.id.text_nothing);
		today_notingtext = (CustomTextView) footer_view.findViewById(R.id.today_notingtext);
		// Ticket content goes into the header first because init finds today_youhui, viewpager and
		// today_marketguize inside today_pai_content.
		today_pai_content.addView(today_pai);
		// 初始化控件
		init();

		// 下拉刷新
		map_marketlist.setPullRefreshEnable(false);
		map_marketlist.setPullLoadEnable(false);
		map_marketlist.setXListViewListener(this);
		map_marketlist.setFocusableInTouchMode(false);
		map_marketlist.setOnItemClickListener(itemSelect);
		map_marketlist.setBackgroundColor(Color.WHITE);
		// The header becomes the first list row, which is why itemSelect subtracts an offset from
		// row positions.
		map_marketlist.addHeaderView(today_headerview);
		map_marketlist.addFooterView(footer_view);

		

		// Click code "10" is the same one sent when the ticket mode button is tapped; the specials
		// button sends "8".
		AppTools.getclick("10", mContext);
		PushAgent.getInstance(mContext).onAppStart();

		
		get_category();
		today_search_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
	}
	

	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	     loaction = new int[2];
		 RelativeLayout.LayoutParams	layoutParams = (RelativeLayout.LayoutParams) today_gv.getLayoutParams();
	     today_gv.getLocationOnScreen(loaction);
	    
	     loactions = new int[2];
		 params = (LinearLayout.LayoutParams) market_pai.getLayoutParams();
		 market_pai.getLocationOnScreen(loactions);
		 
	     loactionss = new int[2];
		 params = (LinearLayout.LayoutParams) viewpager.getLayoutParams();
		 viewpager.getLocationOnScreen(loactionss);
	 }
	
	


	/**
	 * Looks up the header and ticket widgets and wires the search field and the two mode buttons.
	 */
	public void init() {

		today_youhui = (CustomTextView) today_pai_content.findViewById(R.id.today_youhui);
		viewpager = (My_GirdViews) today_pai_content.findViewById(R.id.viewpager);
		today_marketguize = (LinearLayout) today_pai_content.findViewById(R.id.today_marketguize);
		market_pai = (LinearLayout) today_headerview.findViewById(R.id.today_pai);
		market_tejia = (LinearLayout) today_headerview.findViewById(R.id.today_tejia);
		market_phone = (CustomTextView) today_headerview.findViewById(R.id.today_marketphone);
		market_name = (CustomTextView) today_headerview.findViewById(R.id.today_marketname);
		market_adrress = (CustomTextView) today_headerview.findViewById(R.id.today_marketadrress);
		market_logo = (ImageView) today_headerview.findViewById(R.id.today_logo);
		market_yuanlogo = (ImageView) today_headerview.findViewById(R.id.today_yuanlogo);
		today_rtsearch.setOnKeyListener(this);
		today_rtsearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
			
				// Records "soft" as true on each touch; returning false lets the field still take
				// focus and open the keyboard.
				SharedPreferencesUtils.putBoolean(getActivity(), "soft", true);
				return false;
			}
		});
		// Ticket mode: clears keyword and category, sets stat so pull-to-refresh reloads the
		// activity, resets paging with load-more off and requests marketActive.
		market_pai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state = "1";
				category_id = "";
				keyWord = "";
				map_marketlist.setPullRefreshEnable(true);
				stat = true;
				page = 1;
				map_marketlist.setPullLoadEnable(false);
				today_pai_content.setVisibility(View.VISIBLE);
				today_gv.setVisibility(View.GONE);
				text_nothing.setVisibility(View.GONE);
				showloding();// 展示得到的数据
				select = false;
				market_pai.setBackgroundResource(R.drawable.today_sal_button);
				market_tejia.setBackgroundResource(R.drawable.today_sal_leftbutton);
				AppTools.getclick("10", mContext);
				pai_text.setTextColor(Color.parseColor("#ffffff"));
				te_text.setTextColor(Color.parseColor("#999999"));
				te_image.setBackgroundResource(R.drawable.today_sear);
				
			}
		});

		// Specials mode: stat false makes pull-to-refresh reload page 1 of products. The first tap
		// loads products via goThread(true), which sets select; a tap while select is already true
		// opens the search panel instead.
		market_tejia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stat = false;
				map_marketlist.setPullLoadEnable(true);
				map_marketlist.setPullRefreshEnable(true);
				state = "2";
				today_pai_content.setVisibility(View.GONE);
				today_gv.setVisibility(View.GONE);
				market_tejia.setBackgroundResource(R.drawable.today_sal_press_leftbutton);
				market_pai.setBackgroundResource(R.drawable.today_sal_rightbutton);
				pai_text.setTextColor(Color.parseColor("#999999"));
				te_text.setTextColor(Color.parseColor("#ffffff"));
				te_image.setBackgroundResource(R.drawable.jinritejia_search);
				if(select){
					today_search.setVisibility(View.VISIBLE);
					map_marketlist.setVisibility(View.GONE);
					shouw_title_line.setVisibility(View.VISIBLE);
					
					SharedPreferencesUtils.putBoolean(context, "noexit", true);
					
					// Dropping the adapter makes the next get_goods response build a new one,
					// starting again from page 1.
					adapter=null;
					page=1;
				}else{
					
					shouw_title_line.setVisibility(View.GONE);
					goThread(true);
				}
				
				AppTools.getclick("8", mContext);
			}
		});
      
	}
	
	
	@Override
	void setListener() {
		
		today__add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				map_marketlist.setPullRefreshEnable(true);
				select=false;
				today_rtsearch.setText("");
				keyWord="";
				state = "1";
				category_id = "";
				today_search.setVisibility(View.GONE);
				map_marketlist.setVisibility(View.VISIBLE);
				if (sp.getString("id_member")!=null && !sp.getString("id_member").equals("")) {
					Intent in= new Intent();
					in.setClass(getActivity(), NearBySuperMarket.class);
					getActivity().startActivity(in);
				}else{
					Intent in =	new Intent();
					in.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(in);
				}
			}
		});
		// Removes any click handler the base class set on the search button.
		take_search.setOnClickListener(null);
	}
	
	@Override
	void requestDate() {
			showloding();// 展示得到的数据
	}
	/**
	 * Starts the marketActive request from a worker thread; the thread only queues the Volley
	 * request, and the reply is handled by dataHandler case 1.
	 */
	public void showloding(){
		if(cpd==null){
			cpd=CustomProgressDialog.show(context,Constant.ConValue.LONDING,true,null);
		}else{
			cpd.show();
		}
		new Thread(shopThread).start();
	}
	/**
	 * Starts a get_goods request for the current page and filters; isShow is copied into select,
	 * so true marks specials mode and false (from noExit) clears it.
	 */
	public void goThread(boolean isShow){
		if(cpd==null){
			cpd=CustomProgressDialog.show(context,Constant.ConValue.LONDING,true,null);
		}else{
			cpd.show();
		}
		if(isShow){
			select = true;
		}else{
			select = false;
		}
		new Thread(dataThread).start();
	}


	
	/**
	 * Runs getData on the worker thread started by goThread(boolean) and onLoadMore.
	 */
	Runnable dataThread = new Runnable() {
		@Override
		public void run() {
			getData();
		}
	};
	/**
	 * Runs getJsonPost on the worker thread started by showloding.
	 */
	Runnable shopThread = new Runnable() {
		
		@Override
		public void run() {
			getJsonPost();
		}
	};
	String desc;
	String active_ty;
	String coupon_type;
	/**
	 * Posts one "json" form field to get_goods and hands the reply to dataHandler as what 2; a
	 * network error only shows a toast.
	 */
	public void getData(){
		String url = Constant.ConValue.PATH + "get_goods";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other get_goods requests still pending, so after rapid
						// load-more pulls only this reply goes on to the handler.
						MyVolley.getRequestQueue().cancelAll("get_goods");
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls this when the request is sent, so keyWord, category_id and page are
			// read at send time, not when the request was queued.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("version", ver);
					jsondata.put("platform", "android");

				if (!Utils.isEmpty(marketid)) {
					jsondata.put("marketid", marketid);
				}
             
				if (keyWord!=null && !keyWord.equals("")) {
					jsondata.put("goodsname", keyWord);
				}
				if (category_id!=null && !category_id.equals("")) {
                     jsondata.put("category_id", category_id);
				}
				
				// The shared static page, already incremented by onLoadMore for a next-page load.
				jsondata.put("page", page);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("get_goods");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Asks marketActive for the member's market and activity, sending the member id encrypted or
	 * empty, and hands the reply to dataHandler as what 1.
	 */
	public void getJsonPost() {
		String url = Constant.ConValue.PATH + "marketActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("actives");
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {

					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						// If encryption throws, the catch below leaves id_member out and the
						// request still sends the object built so far.
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("actives");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Hides the keyboard for the view's window; a view without a window token is skipped, and any
	 * exception, such as when the fragment is detached, is swallowed.
	 */
	public void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Turns each reply into UI changes on the thread of this Handler's looper, switching on what
	 * as set by the four request methods.
	 */
	Handler dataHandler = new Handler() {
		
		
		public void handleMessage(Message msg) {
			msg.getData();
			JSONObject response;
			// Local flag that is never changed, so cases 1 and 2 always stop the refresh and
			// load-more indicators.
			boolean showMask = true;
			switch (msg.what) {

			case 1:
				if(showMask){
					onMyLoad();
				}
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						response = new JSONObject(response_str);
						// Only the string "0" or "2" under "error" changes the layout; a numeric
						// error value or any other code leaves it as it was.
						if (response.has("error")) {
							
							// Success: shows the list with its header and fills the activity,
							// rules and market details from the reply.
							if (response.get("error").equals("0")) {
								flag = "2";
								shouw_title_line.setVisibility(View.GONE);
								
								today__add.setVisibility(View.VISIBLE);
								today_headerview.setVisibility(View.VISIBLE);
								today_gv.setVisibility(View.GONE);
								map_marketlist.setVisibility(View.VISIBLE);
								// Shows the guide layer until the user has dismissed it once.
								if (sp.getString("shuoming_look_t") == null
										|| sp.getString("shuoming_look_t")
												.equals("")) {
									click();
								}

							  // Without "actives" only the activity id is cleared; active_ty and
							  // coupon_type keep their previous values.
							  if(response.has("actives")){
	                                 JSONObject	obj = response.getJSONObject("actives");
									id_activity = obj.getString("id_active");
									String title = obj.getString("active_name");
									active_ty = obj.getString("active_type");
									coupon_type = obj.getString("coupon_type");
							  }else{
								id_activity="";
								
							  }
							  
								// getString throws when "rule" is missing, so the catch below
								// skips ticket_times and the market fields too.
								String rule = response.getString("rule");
								if (rule != null) {
									today_marketguize.removeAllViews();
									// Renders the HTML rule as text and splits it on numbered
									// prefixes of one to three digits and a dot. Example: "1.Buy
									// 2.Upload" splits to "", "Buy ", "Upload"; the loop from
									// index 1 renumbers them "1.Buy" and "2.Upload", dropping any
									// text before the first number. Text without numbering stays
									// whole and gets "1.".
									String[] arr = Html.fromHtml(rule)
											.toString().trim()
											.split("\\d{1,3}\\.");
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// Top margin in pixels; all rule rows share this one params
									// object.
									params.topMargin = 30;
									if (arr.length == 1) {
										CustomTextView tv = new CustomTextView(
												mContext);
										tv.setLayoutParams(params);
										tv.setText("1." + arr[0].trim());
										tv.setLineSpacing(12, 1.0f); // 设置间距
										today_marketguize.addView(tv);
									} else {
										for (int i = 1; i < arr.length; i++) {
											CustomTextView tv = new CustomTextView(
													mContext);
											tv.setLayoutParams(params);
											tv.setText(i + "." + arr[i].trim());
											tv.setLineSpacing(12, 1.0f); // 设置间距
											today_marketguize.addView(tv);
										}
									}
								}

								ticket_times = response
										.getString("ticket_times");
								if (ticket_times == null
										|| ticket_times.equals("")) {
									ticket_times ="4";
								}
								// market_type "1" shows the logo in the square view, any other
								// value in the round view.
								JSONObject	obj = response.getJSONObject("markets");
								marketid = obj.getString("id_market");
								String photo = obj.getString("photo");
								tel = obj.getString("tel");
								address = obj.getString("address");
								marketName = obj.getString("marketname");
								TextPaint tp = market_name.getPaint();
								tp.setFakeBoldText(true); // Just Bold
								market_name.setText(marketName);

								TextPaint tp1 = market_adrress.getPaint();
								tp1.setFakeBoldText(true); // Just Bold
								market_adrress.setText(obj
										.getString("address"));

								TextPaint tp2 = market_phone.getPaint();
								tp2.setFakeBoldText(true); // Just Bold
								market_phone.setText(obj.getString("tel"));

								String market_type = obj
										.getString("market_type");// 大超市为1小为2
								if (market_type.equals("1")) {
									market_logo.setVisibility(View.VISIBLE);
									market_yuanlogo.setVisibility(View.GONE);
									MyImageLoader
											.instance()
											.listLoaderImages(
													photo,
													market_logo,
													R.drawable.suermarket_logo_default);
								} else {
									market_logo.setVisibility(View.GONE);
									market_yuanlogo
											.setVisibility(View.VISIBLE);
									MyImageLoader
											.instance()
											.listLoaderImages(
													photo,
													market_yuanlogo,
													R.drawable.suermarket_logo_default);
								}
								// Clears product rows so ticket mode shows only the header and
								// footer.
								map_marketlist.setAdapter(null);
							} else if (response.get("error").equals("2")) {
								// Error "2" swaps the list and header for today_gv.
								flag = "1";
							
								today_gv.setVisibility(View.VISIBLE);
								today_pai_content.setVisibility(View.GONE);
								today__add.setVisibility(View.VISIBLE);
								map_marketlist.setVisibility(View.GONE);
								today_headerview.setVisibility(View.GONE);
								shouw_title_line.setVisibility(View.VISIBLE);
								
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					text_nothing.setVisibility(View.GONE);
					// Runs whenever the reply is non-empty, even after an error code or a parse
					// failure, and starts attendActive; the no-argument goThread differs from the
					// boolean overload, which loads products.
					goThread();
				}
				break;
			case 2:
				if(showMask){
					onMyLoad();
				}
				
				// Specials reply: parses pagecount and the product rows, then creates, replaces or
				// extends the adapter list.
				List<ProduceVO> products = new ArrayList<ProduceVO>();
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					try {
						JSONObject response_json = new JSONObject(response_strs);
						if (response_json.get("error").equals("0")) {
							
							pagecount = Integer.parseInt(response_json.get("pagecount").toString());
							products = new ArrayList<ProduceVO>();
							JSONArray showArray = response_json.getJSONArray("showlist");

							for (int i = 0; i < showArray.length(); i++) {
								JSONObject productObj = showArray
										.getJSONObject(i);
								ProduceVO produce = new ProduceVO();
								produce.setPname(productObj
										.getString("proname"));
								produce.setLogo(productObj.getString("logo"));
								produce.setPrice(productObj.getString("price"));
								produce.setRawprice(productObj.getString("raw_price"));
								produce.setGoods_detail_url(productObj.getString("goods_detail_url"));
								products.add(produce);
							}
							
							// The adapter constructor receives the market and the product list in
							// one map.
							Map marketmap= new HashMap();
							marketmap.put("market", market);
							marketmap.put("products", products);
						
							if (adapter == null) {
								adapter = new MarketShowAdapter(mContext,
										marketmap);
								map_marketlist.setAdapter(adapter);

							} else if(page == 1){
								adapter.list = products;
								map_marketlist.setAdapter(adapter);
							}else{
								// Later pages append into a copy. Example: page 2 with 10 shown
								// and 10 new rows gives a 20-row list and a notifyDataSetChanged.
								List<ProduceVO> plist = new ArrayList<ProduceVO>(
										adapter.list);
								plist.addAll(products);
								adapter.list = plist;
								adapter.notifyDataSetChanged();
							}
							// Load-more stays on while page is below pagecount. Example: with
							// pagecount 3, page 3 turns it off.
							if(products.size()>0){
								 if(page < pagecount) {
									   text_nothing.setVisibility(View.GONE);
								}else{
										text_nothing.setVisibility(View.GONE);
										map_marketlist.setPullLoadEnable(false);
										map_marketlist.stopLoadMore();
								   }
							}else{
								map_marketlist.setPullLoadEnable(false);
								text_nothing.setVisibility(View.VISIBLE);
								// An empty result with a category or keyword gets the search
								// message; without either it gets the market message.
								if (category_id!= null && !category_id.equals("")) {
									today_notingtext.setText("未找到特价信息");
								} else if(keyWord!=null && !keyWord.equals("")) {
									today_notingtext.setText("未找到特价信息");
								} else{
									today_notingtext.setText("此超市今日未发布特价信息");
								}
							}
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (cpd != null || cpd.isShowing()) {
							cpd.dismiss();
						}
					}
				}
				break;
			// attendActive reply: reads tips, the description, the task id and the uploaded
			// tickets, then rebuilds the slot grid.
			case 3:
				String response_s = (String) msg.obj;
				if (!Utils.isEmpty(response_s)) {
					try {
						
						// Reset before parsing so a failed or error reply still leads to a grid of
						// blank slots.
						gv_list = new ArrayList<TicketVO>();
						response = new JSONObject(response_s);
						// tips_desc is read only when tips is "1"; with no "tips" key both keep
						// earlier values.
						if(response.has("tips")){
						     tips = response.getString("tips");
                             if(tips.equals("1")){
                            	 tips_desc = response.getString("tips_desc");
                             }
						}
						
						// getString throws when "desc" is missing, leaving gv_list empty; griview
						// still runs below.
						String desc = response.getString("desc");
						today_youhui.setText(desc);
						if (response.get("error").equals("0")) {
							
							id_task = response.getString("id_task");
							// Task id is also saved in preferences and committed.
							sp.putVal("id_task", response.getString("id_task"));
							sp.commit();
							//获取活动类型
						   activity_type = response.getString("active_type");
							
						
							JSONArray array = response.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {

								JSONObject obj = array.getJSONObject(i);

								TicketVO notice = new TicketVO();
								notice.setId_uploads_log(obj
										.getString("id_uploads_log"));
								
								notice.setSavepath(obj.getString("savepath"));
								notice.setCreate_time(obj
										.getString("upload_time"));

								notice.setStatus(obj.getString("status"));
								
								notice.setReplace_status(obj
										.getString("replace_status"));
								
								
								// Overwritten on each pass, so after the loop these fields hold
								// the last upload's values.
								replace = obj.getString("replace_status");
								status_attend = obj.getString("status");
								//id_uploads_log
								id_up_log = obj.getString("id_uploads_log");
								//图片地址
								path = obj.getString("savepath");
								erro_code = obj.getString("error_code");

								gv_list.add(notice);

								}
							

						}
					} catch (JSONException e) {
					}
					griview();
					if (cpd != null) {
						if (cpd.isShowing()) {
							cpd.dismiss();
						}
					}
				}

				break;
			// Category reply: builds the category list; the adapter is created once and later only
			// gets its list replaced.
			case 8:
				String res_str = (String) msg.obj;
				searchlist = new ArrayList<SearchTypeVO>();
				if (!Utils.isEmpty(res_str)) {
					try {
						response = new JSONObject(res_str);
						if (response.get("error").equals("0")) {
							JSONArray array = response.getJSONArray("showlist");
							for (int i = 0; i < array.length(); i++) {

								JSONObject obj = array.getJSONObject(i);

								SearchTypeVO st = new SearchTypeVO();
								st.setTypename(obj.getString("category_name"));
								st.setId_type(obj.getString("category_id"));
							
								searchlist.add(st);

							}

							if (tsAdapter == null) {
								tsAdapter = new TodaySearchViewAdapter(mContext, searchlist,TodayFragment.this);
								today_search_type.setAdapter(tsAdapter);
								
							} else {
								tsAdapter.mLists = searchlist;
								tsAdapter.notifyDataSetChanged();
							}
							
						
							}
						}
					 catch (JSONException e) {
					
				}
				}
			}
		};
	};
	
	/**
	 * Pull-to-refresh target: true reloads the ticket activity through showloding, false reloads
	 * specials page 1.
	 */
	boolean stat = true;


	/**
	 * Posts to attendActive with the activity id, active type, device id, market id, platform and
	 * version, plus the encrypted member id only when one is stored, and hands the reply to
	 * dataHandler as what 3. It sets no tag, so the cancelAll calls do not affect it.
	 */
	public void goThread() {
		 String url = Constant.ConValue.PATH + "attendActive";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 3;
						dataHandler.sendMessage(msg);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}

				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					
					if (id_activity != null && !id_activity.equals("")) {
						jsondata.put("id_active", id_activity);
					}else{
						jsondata.put("id_active", "");
					}
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					}
					if (active_ty != null && !active_ty.equals("")) {
						jsondata.put("active_type", active_ty);
					}else{
						jsondata.put("active_type", "");
					}
					
					String uuid = Constant.getLocaldeviceId(mContext);
					jsondata.put("serialno", uuid);
					jsondata.put("id_market", marketid);
					jsondata.put("platform", "android");
					jsondata.put("version", ver);

					params.put("json", jsondata.toString());
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Builds an even number of grid slots from ticket_times, filling the first ones with uploaded
	 * tickets and numbering every slot from 1. Example: "5" becomes 6 slots; with 2 uploads, slots
	 * 1-2 show them and 3-6 are blank. Uploads beyond the slot count are not shown. parseInt
	 * throws on a non-numeric value.
	 */
	public void griview() {
		list = new ArrayList<TicketVO>();

		if (ticket_times!=null && !ticket_times.equals("")) {
			number = Integer.parseInt(ticket_times);
			if (number % 2 != 0) {
				number++;
			}
			for (int i = 0; i < number; i++) {

				TicketVO vo = new TicketVO();
				if (i < gv_list.size()) {
					vo = gv_list.get(i);
				}
				vo.setTitck_times(String.valueOf((i + 1)));
				list.add(vo);
			}
			gAdapter = new MyGridViewAdapter(context, list);
			viewpager.setAdapter(gAdapter);
			viewpager.setSelector(new ColorDrawable(Color.TRANSPARENT));
			viewpager.setOnItemClickListener(this);
		}
	}

	@Override
	public void onRefresh() {
		if (stat) {
			showloding();
		} else {
			page = 1;
			goThread(true);
		}
	}

	
	@Override
	public void onLoadMore() {
		
		page++;
		more = "1";
		new Thread(dataThread).start();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(page == 1 && pagecount == 1) {
			map_marketlist.setPullLoadEnable(false);
		}
	}


	/**
	 * Stops both pull indicators and stamps the refresh label with the local time.
	 */
	public void onMyLoad() {
		map_marketlist.stopRefresh();
		map_marketlist.stopLoadMore();
		map_marketlist.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onClick(View v) {
		
	}
	

	String id_upload;
	String status_attend;
	String replace;
	String activity_type;
	String id_task;
	String id_activity;
	String flags;
	String tips;
	String tips_desc;
	String status;
	String id_up_log;
	String path;
	String erro_code;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			if(position < Integer.parseInt(ticket_times)){

			if(tips != null){
				
				if(tips.equals("1")){
					if(tips_desc != null){
						Toast.makeText(mContext, tips_desc, Toast.LENGTH_SHORT).show();
					}
				}else{
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals(""))
						{
						// The slot's ticket; status is null for a slot without an upload.
						TicketVO vo = gAdapter.mLists.get(position);
						id_upload = vo.getId_uploads_log();
						status = vo.getStatus();
						if(status == null){
							
							// 只打开一次拍照
							for (int i = 0; i < gAdapter.mLists.size(); i++) {

								if (i < Integer.parseInt(ticket_times)) {

									GetCameraBitmap();
									break;
								}
							}
						}else{
							if(vo.getStatus() != null){
								String replace = vo.getReplace_status();
								if (replace.equals("1")) {
									GetCameraUplod();
								}
							}else{
								for (int i = 0; i < gAdapter.mLists.size(); i++) {

									if (i < Integer.parseInt(ticket_times)) {

										GetCameraBitmap();
										break;
									}
								}
							}
						}
							
					  }else{
							Intent ins = new Intent();
							ins.putExtra("flag", "first");
							ins.setClass(getActivity(), LoginActivity.class);
							startActivity(ins);
					  }
					
			  }
			
		}else{
			
			
			// Padding slot: there is no tips check, and both branches of the status check below
			// run the same steps, so the outcome depends only on the tapped slot's status.
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
	
					TicketVO vo = gAdapter.mLists.get(position);
					id_upload = vo.getId_uploads_log();
					if(status != null){
						if(vo.getStatus() != null){
							String replace = vo.getReplace_status();
							if (replace.equals("1")) {
								GetCameraUplod();
							}
						}else{
							for (int i = 0; i < gAdapter.mLists.size(); i++) {

								if (i < Integer.parseInt(ticket_times)) {

									GetCameraBitmap();
									break;
								}
							}
						}
					}else{
						id_upload = vo.getId_uploads_log();
						if(vo.getStatus() != null){
							String replace = vo.getReplace_status();
							if (replace.equals("1")) {
								GetCameraUplod();
							}
						}else{
							for (int i = 0; i < gAdapter.mLists.size(); i++) {

								if (i < Integer.parseInt(ticket_times)) {

									GetCameraBitmap();
									break;
								}
							}
						}
					}
				
			  }else{
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(getActivity(), LoginActivity.class);
				startActivity(ins);
		    }
			
		}
		
		}
	}
	String ver;
	/**
	 * Opens the camera for a new upload, passing market, activity, task and type; activity_type is
	 * sent under both "active_type" and "type", and coupon_type only when not empty.
	 */
	private void GetCameraBitmap() {

		Intent intent = new Intent();
		intent.setClass(getActivity(),
				BrandTakeCameraActivity.class);
		Bundle bundle = new Bundle();
		
		bundle.putString("takephoto", "1");
		String store_type = "1";
		bundle.putString("superoractivity", store_type);
		bundle.putString("id_market", marketid);
		bundle.putString("id_active", id_activity);
		
		bundle.putString("id_task", id_task);
		bundle.putString("flag", flags);
		bundle.putString("active_type", activity_type);
		bundle.putString("type", activity_type);
		
		if(coupon_type != null && !coupon_type.equals("")){
			bundle.putString("coupon_type",coupon_type);
		}
		
		intent.putExtras(bundle);
		startActivity(intent);

	}

	public void onTe(View v) {

		switch (v.getId()) {
		case R.id.today_add:
			hideIM(v);
			select=false;
			state = "1";
			today_rtsearch.setText("");
			keyWord="";
			today_search.setVisibility(View.GONE);
			map_marketlist.setVisibility(View.VISIBLE);
			
			if (sp.getString("id_member")!=null && !sp.getString("id_member").equals("")) {
				Intent in= new Intent();
				in.setClass(getActivity(), NearBySuperMarket.class);
				getActivity().startActivity(in);
			}else{
				Intent in =	new Intent();
				in.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(in);
			}
			break;
		case R.id.today_textView1:
			hideIM(v);
			today_search.setVisibility(View.GONE);
			map_marketlist.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the re-upload screen for the selected upload id, marked as an update.
	 */
	private void GetCameraUplod() {

		Intent intent = new Intent();
		intent.setClass(getActivity(), CameraTitleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("takephoto", "1");
		bundle.putString("id_uploads_log", id_upload);
		bundle.putString("update", "update");
		if(coupon_type != null){
			bundle.putString("coupon_type", coupon_type);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	  @Override
	  public void onPause() {
		  super.onPause();
		  sp.putVal("shuoming_look", "1");
			sp.commit();
	    MobclickAgent.onPageEnd("todayScreen"); 
	 }
	  
	  /**
	   * Hides the guide layer; does nothing when none has been created.
	   */
	  public void invisible(){
		  if(rl_ntejia != null){
			  rl_ntejia.setVisibility(View.GONE);
		  }
		  
	  }
	  
	  /**
	   * Shows the guide layer until the user dismisses it. Any earlier layer is removed from its
	   * parent first, so repeated calls do not stack layers. Tapping it hides it and stores
	   * "shuoming_look_t", which later stops onResume and handler case 1 from showing it.
	   */
	  public void click(){
		  if (sp.getString("shuoming_look_t") == null
					|| sp.getString("shuoming_look_t").equals("")) {
				if (rl_ntejia != null && rl_ntejia.getParent() != null) {// 移除之前的引导层
					((ViewGroup) rl_ntejia.getParent()).removeView(rl_ntejia);
				}
				rl_ntejia = (LinearLayout) View.inflate(mContext,
						R.layout.todayaddlogin, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				getActivity().addContentView(rl_ntejia, params);
				rl_ntejia.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						rl_ntejia.setVisibility(View.GONE);
						sp.putVal("shuoming_look_t", "shuoming_look_t");
						sp.commit();
					}
				});

			}
	  }
	  /**
	   * Requests the category list with an empty JSON object and hands the reply to dataHandler as
	   * what 8; findView calls it once.
	   */
	  public void get_category(){
			String url = Constant.ConValue.PATH + "get_category";
			StringRequest postRequest = new StringRequest(
					Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Message msg = new Message();
							msg.obj = response;
							msg.what = 8;
							dataHandler.sendMessage(msg);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
						}

					}) {
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					try {
						JSONObject jsondata = new JSONObject();
						params.put("json", jsondata.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}
			};
			postRequest.setRetryPolicy(new DefaultRetryPolicy(
					Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
					Constant.ConValue.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		
	 }
     
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			hideIM(v);
			if(today_rtsearch.getText() != null && !today_rtsearch.getText().equals("")){
		    keyWord = today_rtsearch.getText().toString();
			category_id = "";
			today_search.setVisibility(View.GONE);
			map_marketlist.setVisibility(View.VISIBLE);
			goThread(true);
		    }
		}
		return false;
	}
	 @Override
	 public void onDestroy() {
	 super.onDestroy();
	  	 if (cpd != null && cpd.isShowing())
		 cpd.dismiss();
	 }

	 /**
	  * Opens the web detail page for a tapped product row.
	  */
	 OnItemClickListener itemSelect = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
			// Only launches the detail page for a product row; taps before the first product load
			// and on header or footer rows do nothing.
			if(adapter!=null && adapter.list!=null && arg2-2>=0 && arg2-2<adapter.list.size()){
				Intent intent = new Intent(mContext,CollectCouponWebActivity.class);
				intent.putExtra("today", true);
				// The list holds the header view from findView and, by its -2 offset here, one
				// more row above the products, so row position 2 maps to product 0.
				intent.putExtra("url", adapter.list.get(arg2-2).goods_detail_url());
				// Prints the detail URL to standard output.
				System.out.println(adapter.list.get(arg2-2).goods_detail_url()+"------");
				startActivity(intent	);
			}
		}
	};
	 
}
