/*
 * Builds the side menu shown inside MainActivity. On each resume it refreshes the avatar and login
 * views from SharedPreferences and posts the stored member id and city to the "userCenter"
 * endpoint. processData turns the reply into UserCenterDataBean rows for the ListView. Taps on the
 * header, settings row, message row or list rows open other activities, and users without a stored
 * id_member are sent to LoginActivity. closeMenu posts a call to MainActivity.on_off_leftmenu 300
 * ms later. onCreate must set mActivity before any view setup or request runs, and onStop passes
 * this fragment to cancelPendingRequests.
 */
package com.cytalin.pailifan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cytalin.pailifan.activity.AttendanceActivity;
import com.cytalin.pailifan.activity.CollectCouponWebActivity;
import com.cytalin.pailifan.activity.FavorActivity;
import com.cytalin.pailifan.activity.InviteFriendsActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.MipcaActivityCapture;
import com.cytalin.pailifan.activity.MyReceiptsActivity;
import com.cytalin.pailifan.activity.SettingActivity;
import com.cytalin.pailifan.activity.TakeMoneyActivity;
import com.cytalin.pailifan.activity.UserInfoActivity;
import com.cytalin.pailifan.adapter.LeftDataAdapter;
import com.cytalin.pailifan.bean.UserCenterDataBean;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑栏
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Filled by processData. Its null check skips responses that arrive before onCreateView has
	 * run.
	 */
	private ListView activity_list;// listview
	private RoundImageView user_photo;// 用户头像
	// 个人中心数据
	public List<UserCenterDataBean> UserCenterDataBeans;
	/**
	 * The cast means this fragment can only be hosted by MainActivity; any other host throws
	 * ClassCastException in onCreate.
	 */
	private MainActivity mActivity;// 主界面
	private CustomTextView no_login;// 未登录
	private CustomTextView active_Count;// 活动次数
	private View mView;
	private View view;// 侧滑栏的主界面
	// 消息提醒
	private ImageView message_circle;
	/**
	 * Created in onCreateView; until then closeMenu does nothing.
	 */
	private Handler mHandler;
	private CustomTextView nike_name;// 昵称
	// 我的积分
	private static final String MY_POINT = "我的积分";
	// 返利攻略
	private static final String REBATE = "返利攻略";

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be set before initView, which looks up every child through it.
		view = inflater.inflate(R.layout.leftmenu_fragment, null);
		initView();
		// A Handler built with no arguments uses the current thread's looper; onCreateView runs on
		// the main thread, so closeMenu's runnable runs on the UI thread.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();

	}

	// 初始化视图
	private void initView() {
		// Caches the views that later methods update and routes the header, settings and message
		// rows to onClick.
		message_circle = (ImageView) view.findViewById(R.id.message_circle);
		RelativeLayout setting = (RelativeLayout) view
				.findViewById(R.id.setting);
		setting.setOnClickListener(this);
		RelativeLayout message_notice = (RelativeLayout) view
				.findViewById(R.id.message_notice);
		message_notice.setOnClickListener(this);
		user_photo = (RoundImageView) view.findViewById(R.id.user_photo);
		LinearLayout setuserinfo = (LinearLayout) view
				.findViewById(R.id.setuserinfo);
		setuserinfo.setOnClickListener(this);
		RoundImageView user_photo = (RoundImageView) view
				.findViewById(R.id.user_photo);
		active_Count = (CustomTextView) view.findViewById(R.id.active_Count);
		no_login = (CustomTextView) view.findViewById(R.id.no_login);
		nike_name = (CustomTextView) view.findViewById(R.id.nike_name);
		activity_list = (ListView) view.findViewById(R.id.activity_list);
	}

	// 初始化头像
	public void initUserPhoto() {
		// Runs from onResume, so a new avatar or login state saved on another screen shows up when
		// the menu returns.
		setUserPhoto();
		initlogin();
	}

	// 获取左侧菜单栏数据
	public void getLeftMenuData() {
		// The reply goes to processData. The error listener is empty, so a failed request leaves
		// the list showing its previous rows.
		String url = Constant.ConValue.PATH + "userCenter";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the body, so the member id and city are
				// read at send time. Missing values are sent as empty strings, the id is
				// DES-encrypted, and the whole object travels as one form field named "json".
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					String id_member = SharedPreferencesUtils.getStringValue(
							mActivity, "id_member");
					if (id_member != null && !"".equals(id_member)) {
						jsondata.put("id_member", Des.encryptDES(id_member));
					} else {
						jsondata.put("id_member", "");
					}
					String cityId = SharedPreferencesUtils.getStringValue(
							mActivity, "cityId");
					if (cityId != null && !"".equals(cityId)) {
						jsondata.put("city", cityId);
					} else {
						jsondata.put("city", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// onStop passes this same fragment to cancelPendingRequests, which stops replies from
		// reaching a stopped fragment.
		postRequest.setTag("userCenter");
		// 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	// 初始化登陆状态
	public void initlogin() {
		// A non-empty id_member counts as logged in. The nickname shows the stored name when it is
		// non-empty and the phone number otherwise, together with the activity count; logged-out
		// users see only the no_login text.
		String id_member = SharedPreferencesUtils.getStringValue(mActivity,
				"id_member");
		String name = SharedPreferencesUtils.getStringValue(mActivity, "name");
		if (id_member != null && !"".equals(id_member)) {
			if (name != null && !"".endsWith(name)) {
				
				nike_name.setText(name);
			} else {
				String phone = SharedPreferencesUtils.getStringValue(mActivity,
						"phone");
				nike_name.setText(phone);
			}
			nike_name.setVisibility(View.VISIBLE);
			active_Count.setVisibility(View.VISIBLE);
			no_login.setVisibility(View.GONE);
		} else {
			
			no_login.setVisibility(View.VISIBLE);
			active_Count.setVisibility(View.GONE);
			nike_name.setVisibility(View.GONE);

		}
	}

	// 设置消息提醒
	public void setMessagenotice() {

		// The stored "notice" must be empty or an integer string, because parseInt throws on
		// anything else. For example, "3" shows the red dot, while "0" or "" hide it.
		String notice = SharedPreferencesUtils.getStringValue(mActivity,
				"notice");
		SharedPreferencesUtils.getStringValue(mActivity, "active_count");
		if (notice != null && !"".equals(notice)) {

			int notices = Integer.parseInt(notice);

			if (notices > 0) {
				message_circle.setVisibility(View.VISIBLE);
			} else {
				message_circle.setVisibility(View.GONE);
			}
		} else {
			message_circle.setVisibility(View.GONE);
		}

	}

	// 设置用户头像
	public void setUserPhoto() {
		// Loads the stored "head" URL with the default avatar as placeholder. With no URL, the
		// default drawable is set directly.
		String url = SharedPreferencesUtils.getStringValue(mActivity, "head");
		if (user_photo != null && url != null && !"".equals(url)) {
			MyImageLoader.instance().loaderImages(url, user_photo,
					R.drawable.wode_touxiang);
		} else {
			user_photo.setImageResource(R.drawable.wode_touxiang);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch here closes the menu except a logged-in tap on the message row. That branch
		// closes it only when getNoticeurl gets a successful reply.
		switch (v.getId()) {
		case R.id.setuserinfo:
			closeMenu();
			// The header opens UserInfoActivity for a logged-in user and LoginActivity otherwise.
			String uid_member = SharedPreferencesUtils.getStringValue(mActivity, "id_member");
			if (null == uid_member || uid_member.equals("")) {
				// 没有登录，跳转到登录
				Intent intent2 = new Intent();
				intent2.setClass(mActivity, LoginActivity.class);
				startActivity(intent2);
			} else {
				// 登录 跳转用户信息界面
				Intent intent = new Intent();
				intent.setClass(mActivity, UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setting:
			closeMenu();
			Intent ticketIntent = new Intent();
			ticketIntent.setClass(mActivity, SettingActivity.class);
			mActivity.startActivity(ticketIntent);
			break;
		case R.id.message_notice:
			String mid_member = SharedPreferencesUtils.getStringValue(
					mActivity, "id_member");
			if (mid_member != null && !mid_member.equals("")) {
				// The red dot is hidden before the request, so it stays hidden even if the request
				// fails.
				message_circle.setVisibility(View.GONE);
				getNoticeurl();
			} else {

				closeMenu();
				Intent ins = new Intent();
				ins.setClass(mActivity, LoginActivity.class);
				mActivity.startActivity(ins);
			}
			break;

		}
	}

	private void getNoticeurl() {
		// Posts param "4", the platform and the encrypted member id. Only a reply whose "error" is
		// "0" closes the menu and opens the web page at the returned url, titled 收支明细. Other
		// replies and parse failures are ignored.
		String url = Constant.ConValue.PATH + "getRebateExplain";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							if (json.getString("error").equals("0")) {
								closeMenu();
								Intent intent = new Intent();
								intent.putExtra("url", json.getString("url"));
								intent.putExtra("name", "收支明细");
								intent.setClass(mActivity,
										CollectCouponWebActivity.class);
								mActivity.startActivity(intent);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("param", "4");
					jsondata.put("platform", "android");
					String id_member = SharedPreferencesUtils
							.getStringValue(mActivity, "id_member");
					if (id_member != null && !"".equals(id_member)) {
						jsondata.put("id_member", Des.encryptDES(id_member));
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
		postRequest.setTag("getRebateExplain");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	// 网络请求返回数据
	public void processData(String responsedata) {
		// Nothing happens when the list view is not yet created or the body is empty.
		if (activity_list != null) {
			if (!TextUtils.isEmpty(responsedata)) {
				try {
					JSONObject response = new JSONObject(responsedata);

					UserCenterDataBeans = new ArrayList<UserCenterDataBean>();
					// get returns the raw JSON value, so this matches only when "error" arrives as
					// the string "0"; a numeric 0 would not be equal.
					if (response.get("error").equals("0")) {
						JSONArray array = response.getJSONArray("list");
						// For example, "3" gives 您参与了3个活动 and "0" gives 您还没有参与活动. A non-numeric
						// value throws and aborts the rest of the parse.
						String activeCount = response.getString("activeCount");
						if (activeCount != null && !"".equals(activeCount)) {
							int count = Integer.parseInt(activeCount);
							if (count > 0) {
								active_Count.setText("您参与了" + activeCount + "个活动");
							} else {
								active_Count.setText("您还没有参与活动");
							}
						}

						// Joins every row's unread_counts into one string. It matches "0+" only
						// when all rows are zero: "000" clears the stored flag, while "010" sets
						// it to "1".
						StringBuilder sb = new StringBuilder();
						// An empty list skips the adapter update, so the previous rows and click
						// listener stay in place.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject vobj = array.getJSONObject(i);
								UserCenterDataBean mUserCenterDataBean = new UserCenterDataBean();
								mUserCenterDataBean.name = vobj
										.getString("name");
								mUserCenterDataBean.logo = vobj
										.getString("logo");
								mUserCenterDataBean.type = vobj
										.getString("type");
								mUserCenterDataBean.profile = vobj
										.getString("profile");
								mUserCenterDataBean.unread_counts = vobj
										.getString("unread_counts");
								mUserCenterDataBean.under_line = vobj
										.getString("under_line");
								mUserCenterDataBean.value = vobj
										.getString("value");
								mUserCenterDataBean.under_line = vobj
										.getString("under_line");
								sb.append(mUserCenterDataBean.unread_counts);
								UserCenterDataBeans.add(mUserCenterDataBean);
							}
							if (!sb.toString().matches("0+")) {
								SharedPreferencesUtils.putString(mActivity,
										"unread_counts", "1");
							} else {
								SharedPreferencesUtils.putString(mActivity,
										"unread_counts", "");
							}
							// The unread flag is written before ActivityFragment is asked to
							// refresh.
							updateMessageState();

							// The click listener is attached only here, so rows respond only after
							// a successful load.
							LeftDataAdapter mAdapter = new LeftDataAdapter(
									UserCenterDataBeans, mActivity);

							activity_list.setAdapter(mAdapter);
							activity_list.setOnItemClickListener(this);
						}
					} else {
						Toast.makeText(mActivity, "数据加载失败！请重新加载!",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void updateMessageState() {
		if (mActivity != null) {
			// Looks up the fragment by the tag "activityFragment"; if it is not added, nothing
			// happens.
			ActivityFragment mActivityFragment = (ActivityFragment) mActivity
					.getSupportFragmentManager().findFragmentByTag(
							"activityFragment");
			if (mActivityFragment != null) {
				mActivityFragment.updateAllMessagestate();
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The 返利攻略 row opens without login and records an analytics event; every other row needs a
		// stored id_member. A row of type "1" passes its value as a screen number, and any other
		// type uses the value as a URL.
		closeMenu();
		String type = UserCenterDataBeans.get(position).type;
		String value = UserCenterDataBeans.get(position).value;
		String name = UserCenterDataBeans.get(position).name;
		String id_member = SharedPreferencesUtils.getStringValue(mActivity,
				"id_member");
		// 判断是否是返利攻略
		if (!REBATE.equals(name)) {
			// 不是的话，还得继续判断是不是已经登录了
			if (null == id_member || "".equals(id_member)) {
				// 未登录
				Intent ins = new Intent();
				ins.setClass(mActivity, LoginActivity.class);
				mActivity.startActivity(ins);
				return;
			}
		} else {
			// 若果是的话，就去保存友盟信息
			MobclickAgent.onEvent(getActivity(), "Fanligonglue_Cehua");
		}
		if ("1".equals(type)) {
			processTypeOne(value);
		} else {
			processTypeTwo(value, name);
		}
	}

	/**
	 * 
	 * type不等于1时的跳转逻辑
	 */
	private void processTypeTwo(String value, String name) {
		// The row name becomes the page title and its value the URL. The 每周收佣 row also adds
		// commission "1", and 我的积分 opens AttendanceActivity instead of the web page.
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("url", value);
		if ("优惠券".equals(name)) {
			MobclickAgent.onEvent(getActivity(), "Youhuiquan_Cehua");
		}
		if ("摇摇乐".equals(name)) {
			MobclickAgent.onEvent(getActivity(), "Yaoyaole_Cehua");
		}
		if ("每周收佣".equals(name)) {
			MobclickAgent.onEvent(getActivity(), "Meizhoushouyong_Cehua");
			intent.putExtra("commission", "1");
		}
		// 判断是不是我的积分
		if (MY_POINT.equals(name)) {
			MobclickAgent.onEvent(getActivity(), "Wodejifen_Cehua");
			intent.setClass(mActivity, AttendanceActivity.class);
		} else {
			intent.setClass(mActivity, CollectCouponWebActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * 
	 * type等于1时的跳转逻辑
	 */
	private void processTypeOne(String value) {
		// value must be an integer string, or parseInt throws. For example, "2" records the wallet
		// event and opens TakeMoneyActivity; values 1 to 5 each pick one screen.
		int num = Integer.parseInt(value);
		Intent intent = new Intent();
		switch (num) {
		case 1: // 我的小票
			MobclickAgent.onEvent(getActivity(), "Wodexiaopiao_Cehua");
			intent.setClass(mActivity, MyReceiptsActivity.class);
			break;
		case 2: // 我的钱包
			MobclickAgent.onEvent(getActivity(), "Wodeqianbao_Cehua");
			intent.setClass(mActivity, TakeMoneyActivity.class);
			break;
		case 3: // 扫一扫
			MobclickAgent.onEvent(getActivity(), "Saoyisao_Cehua");
			intent.setClass(mActivity, MipcaActivityCapture.class);
			break;
		case 4: // 我的收藏
			intent.setClass(mActivity, FavorActivity.class);

			break;
		case 5: // 邀请好友

			MobclickAgent.onEvent(getActivity(), "Yaoqinghaoyou");
			intent.setClass(mActivity, InviteFriendsActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * 关闭侧滑栏
	 */
	public void closeMenu() {
		if (mHandler != null) {
			// The 300 ms delay runs on the main-thread handler, and on_off_leftmenu is called on
			// mActivity at that point.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.on_off_leftmenu();
				}
			}, 300);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause. The data and header are reloaded on every resume.
		MobclickAgent.onPageStart("个人中心");
		getLeftMenuData();
		initUserPhoto();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心");
	}

}
