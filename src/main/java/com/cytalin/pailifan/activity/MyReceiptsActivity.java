/*
 * Shows the stored member's task records from the "myTask" endpoint as a list that loads one page
 * at a time. Each response is flattened into a header string per group, followed by that group's
 * TaskInfoVO rows, for TaskContentAdapter. Pull-to-refresh resets the shared page counter and
 * load-more advances it; page 1 replaces the adapter list and later pages are appended to it.
 * Tapping a row whose is_look_ticket is "1" opens a message dialog that can open
 * UploadPicActivity. The adapter's showshare callback runs the rebate chain: getMemberRebate, then
 * a choice dialog, then doRebate, then a reload of page 1.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.TaskContentAdapter;
import com.cytalin.pailifan.bean.TaskInfoVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomAlertDialogLeft;
import com.cytalin.pailifan.view.CustomImageAlertDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;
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
 * Acts as its own click, pull-refresh/load-more, item-click and adapter listener, so every
 * callback reads and writes the same page, adapter and dialog fields.
 */
public class MyReceiptsActivity extends Activity implements
		View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener,TaskContentAdapter.Listener{
	private CustomTextView back;

	private XListView share_list;
	private TextView task_footerviews;//无小票的时候默认显示

	/**
	 * Entries parsed from the most recent successful response: String headers mixed with
	 * TaskInfoVO rows, in display order.
	 */
	private List shareList;
	private TaskContentAdapter adapter;
	
	private int page;//请求api的当前页数
    private int pageCount;//请求api的总页数

    /**
     * Holds a fresh copy of the old adapter list with the new page appended. The adapter then gets
     * a new list object rather than an edited one.
     */
    private List plist;//用于解决list每次都刷新为一个集合
    private String ver;
    
    private ProgressWheelDialog mDialog;
    /**
     * Only set in onItemClick, from whether the tapped row's message contains a full-width
     * semicolon.
     */
    private boolean hasSeparator;
    private String desc;
    private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settingpage);
		
		task_footerviews = (TextView) findViewById(R.id.task_footerviews);
		back = (CustomTextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		share_list = (XListView)findViewById(R.id.share_list);
		share_list.setPullLoadEnable(true);
        share_list.setPullRefreshEnable(true);
        share_list.setXListViewListener(this);
        // The adapter stays null until the first successful response, when set_listview_adapter
        // installs TaskContentAdapter.
        share_list.setAdapter(null);
        share_list.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的小票");
		MobclickAgent.onResume(this);
		PackageManager pm = this.getPackageManager();
		 PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			// If the package lookup throws, ver keeps its previous value (null on the first run)
			// and is sent as the "version" field unchanged.
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		page = 1;
		goThread();
	}

	/**
	 * Creates the progress dialog once and reuses it. It is only shown when the "shuoming_wode"
	 * preference holds a non-empty value, but the request is sent either way.
	 */
	private void goThread() {
		if(mDialog == null){
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
			mDialog.setPrompt("正在加载...");
		}
		String s = SharedPreferencesUtils.getStringValue(getApplicationContext(), "shuoming_wode");
	    	if(s != null && !"".equals(s)){
	    		mDialog.show();
	    	}
	    	getData();
	}

	/**
	 * Posts the current page to PATH + "myTask/". Because the request body is built in getParams,
	 * the value of page is read when Volley builds the request, not when this method runs.
	 */
	public void getData() {
		String url = Constant.ConValue.PATH+"myTask/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Stops the list's refresh and load-more indicators before parsing.
					// processData also calls onLoad in its finally block.
					onLoad();
					processData(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(mDialog != null &&mDialog.isShowing()) {
						mDialog.dismiss();
					}
					onLoad();
					// A failed load-more steps page back, so the next pull asks for the same page
					// again. For example, page 3 fails and page returns to 2; the next load-more
					// asks for 3 again. Page 1 is never decremented.
					if(page > 1) {
						page--;
					}
					Toast.makeText(MyReceiptsActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
				}
			}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("platform", "android");
					// The member id from preferences is DES-encrypted before sending. If that call
					// or any put throws, the exception is printed and the map is returned without
					// a "json" entry.
					jsondata.put("id_member", Des.encryptDES(SharedPreferencesUtils.getStringValue(getApplicationContext(), "id_member")));
					jsondata.put("version", ver);
					jsondata.put("page", page);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("myTask");
		// Volley retry policy: 5000 ms initial timeout, one retry, backoff multiplier 1.0.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// Queued together with the activity. onStop passes the same activity to
		// cancelPendingRequests.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,this);
	}

	/**
	 * An empty or null response is ignored, and the dialog stays up in that case. For any other
	 * response, the finally block ends the list indicators and dismisses the progress dialog, even
	 * when the JSON cannot be parsed.
	 */
	protected void processData(String responses) {
		if (TextUtils.isEmpty(responses)) {
		} else {
			try {
				// Replaced on every response, so after parsing it holds only this page's entries.
				shareList = new ArrayList();
				JSONObject response = new JSONObject(responses);
				// pagecount is read before the error check, so a response without it throws
				// JSONException and skips the whole list update.
				String pg = response.get("pagecount").toString();
                pageCount = Integer.parseInt(pg);
                
                // The comparison uses Object.equals against the string "0", so the code only
                // proceeds when error is a JSON string; a numeric 0 would not match.
                if(response.get("error").equals("0")){
                	JSONArray showArray = response.getJSONArray("list");
            		List<String> list = new ArrayList<String>();
            		// One empty TaskInfoVO per group. It is only handed to the adapter when the
            		// adapter is first created.
            		List<TaskInfoVO> tagList = new ArrayList<TaskInfoVO>();
            		for (int i = 0; i < showArray.length(); i++) {
            			JSONObject productObj = showArray.getJSONObject(i);
            			TaskInfoVO task = new TaskInfoVO();
            			tagList.add(task);
            			// Each group's "times" value goes in first as a plain String header, ahead
            			// of that group's task rows.
            			shareList.add(productObj.getString("times"));
            			JSONArray jsonArray2 = productObj.getJSONArray("task");
            			for (int j = 0; j < jsonArray2.length(); j++) {
            				TaskInfoVO tasks = new TaskInfoVO();
            				JSONObject taskObj = jsonArray2.getJSONObject(j);
                        	// The header has just been added, so shareList is never empty here.
                        	// The first task of each group gets biaozhi "1" and the rest get "2".
                        	// For example, groups with 2 and 1 tasks give [time1, A"1", B"2",
                        	// time2, C"1"].
                        	if(j == 0 && shareList.size() != 0) {
                				tasks.setBiaozhi("1");
                			} else if(j > 0){
                				tasks.setBiaozhi("2");
                			}
            				tasks.setActive_type(taskObj.getString("active_type"));
            				tasks.setBrand_logo(taskObj.getString("brand_logo"));
            				tasks.setC_time(taskObj.getString("c_time"));
            				tasks.setCreate_time(taskObj.getString("create_time"));
            				tasks.setCoupon_type(taskObj.getString("coupon_type"));
            				tasks.setFinish_count(taskObj.getString("finish_count"));
            				tasks.setId_active(taskObj.getString("id_active"));
            				tasks.setId_task(taskObj.getString("id_task"));
                            tasks.setAlert_title(taskObj.getString("alert_title"));
                            // Optional keys are checked with has() first. The keys read with
                            // getString and no check are required; if any of them is missing,
                            // JSONException aborts the whole response.
                            if(taskObj.has("rebate_type")){
                            	tasks.rebate_type=taskObj.getString("rebate_type");
                            }
                            if(taskObj.has("amount")){
                            	tasks.amount=taskObj.getString("amount");
                            }
                            if(taskObj.has("rebate_alert")){
                            	String rebate_alert=taskObj.getString("rebate_alert");
                            	tasks.setRebate_alert(rebate_alert);
                            }
            				tasks.setId_member(taskObj
            						.getString("id_member"));
            				tasks.setStatus(taskObj.getString("status"));
            				tasks.setTask_name(taskObj.getString("active_name"));
            				if(taskObj.has("address")){
            					tasks.setAddress(taskObj.getString("address"));
            				}
            				tasks.setTicket_times(taskObj
            						.getString("ticket_times"));
            				if(taskObj.has("status_name")){
            					tasks.setStatus_name(taskObj.getString("status_name"));
            				}
            				if(taskObj.has("market_name")){
            					tasks.setMarketname(taskObj.getString("market_name"));
            				}
            				if(taskObj.has("flag_name")){
            					 tasks.setFlag_name(taskObj.getString("flag_name"));
            				}
            				tasks.setIs_look_ticket(taskObj.getString("is_look_ticket"));
            				tasks.setIs_show_ticket_title(taskObj.getString("is_show_ticket_title"));
            				tasks.setActive_type(taskObj.getString("active_type"));
            				tasks.setTimes(taskObj.getString("cr_time"));
            				tasks.setId_market(taskObj.getString("id_market"));
            				// rebate_amount, amount, logo and message are only read when
            				// store_type is present. Within that, the first two need coupon_type
            				// "4" and logo needs store_type "2".
            				if(taskObj.has("store_type")){
            					
            					if(taskObj.getString("coupon_type").equals("4")){
            						tasks.setRebate_amount(taskObj.getString("rebate_amount"));
            						tasks.setAmount(taskObj.getString("amount"));
            					}
            					
            					tasks.setStore_type(taskObj.getString("store_type"));
            					if(taskObj.getString("store_type").equals("2")){
            						tasks.setGoodslogo(taskObj.getString("logo"));
            					}
            					if(taskObj.has("message")){
            						tasks.setMessage(taskObj.getString("message"));
            					}
            				}
            				shareList.add(tasks);
            			}
            		}

            		// The first successful response creates the adapter. Later responses swap
            		// adapter.list: page 1 replaces it and later pages append to a copy. Both
            		// paths also replace adapter.task with this response.
            		if(adapter == null) {
                		set_listview_adapter(shareList, response,tagList);
                	}else {
                		if(page == 1){
                			adapter.list = shareList;
                		}else {
                			plist = new ArrayList<Object>(adapter.list);
                			plist.addAll(shareList);
                			adapter.list = plist;
                		}
                		adapter.task = response;
                		adapter.notifyDataSetChanged();
                	}
                	// Scrolls to the first TaskInfoVO in this response whose status is "4". The
                	// index counts positions within shareList, header strings included.
                	for(int i = 0; i < shareList.size(); i++) {
                		if(shareList.get(i) != null && shareList.get(i) instanceof TaskInfoVO) {
                			TaskInfoVO vo = (TaskInfoVO) shareList.get(i);
                			if(vo.getStatus() != null && vo.getStatus().equals("4")) {
                				share_list.setSelection(i);
                				break;
                			}
                		}
                	}
                	
                	// Load-more stays enabled while page is below pageCount. For example, page 2
                	// of 3 keeps it on, while page 3 of 3 turns it off and leaves only
                	// pull-to-refresh.
                	if(page < pageCount){
            			share_list.setPullRefreshEnable(true);
                        share_list.setPullLoadEnable(true);
            		}else{
            			Toast.makeText(this, "已滑动到底部，没有更多数据了!", Toast.LENGTH_SHORT);
            			// 加载完后调用 onLoad method,主要是用于显示listview最后状态及头部的变化情况
            			onLoad();

            			share_list.setPullRefreshEnable(true);
            			share_list.setPullLoadEnable(false);
            		}
                }
                
                // An empty result only swaps in the placeholder text on page 1. An empty later
                // page leaves the existing list visible.
                if(shareList.size() <= 0) {
                	if(page == 1){
        				task_footerviews.setVisibility(View.VISIBLE);
            			share_list.setVisibility(View.GONE);
            		}
                }else {
                	task_footerviews.setVisibility(View.GONE);
        			share_list.setVisibility(View.VISIBLE);
                }
				
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				onLoad();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Only called once, while adapter is null. Registering this activity lets the adapter call
	 * back into showshare.
	 */
	private void set_listview_adapter(List<TaskInfoVO> list, JSONObject task,List<TaskInfoVO>tag) {
		adapter = new TaskContentAdapter(list, this, task,tag);
		adapter.registerListener(this);
		share_list.setAdapter(adapter);
	}
	
	private void onLoad() {
		share_list.stopRefresh();
		share_list.stopLoadMore();
		// Stamps the header's last-refresh time with the device's locale-formatted current date.
		share_list.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted down by one before indexing adapter.list, so position 0 never
		// selects an entry. Header strings fail the instanceof check and do nothing.
		if(position >= 1) {
			if(adapter != null && adapter.list != null && adapter.list.size() > 0) {
				Object obj = adapter.list.get(position-1);
				if(obj instanceof TaskInfoVO ) {
					TaskInfoVO vo = (TaskInfoVO) obj;
					if(vo.getIs_look_ticket() != null && vo.getIs_look_ticket().equals("1")) {
						String mess = vo.getMessage();
						// Full-width semicolons become line breaks. For example, "a；b" is shown as
						// "a" and "b" on two lines. A null message passes through as null.
						hasSeparator = mess != null && mess.contains("；");
						String str;
						if(hasSeparator){
							str = vo.getMessage().replaceAll("；","\n");
						}else{
							str = vo.getMessage();
						}
						alertDialogs(str,vo.getId_task(),vo.getAlert_title(),vo.getIs_show_ticket_title(),vo.getStatus());
					}
				}
			}
		}
	}
	
	/**
	 * Statuses "4" and "6" use CustomAlertDialog and every other status uses
	 * CustomAlertDialogLeft. Both have the same close and view-ticket buttons.
	 */
	public void alertDialogs(String mess,final String id_task,final String alert_title,final String is_show_ticket_title,String status){
		if(!"4".equals(status)&&!"6".equals(status)){
			CustomAlertDialogLeft.Builder builder = new CustomAlertDialogLeft.Builder(this);		
			builder.setTitle(alert_title);
			builder.setMessage(mess);
			builder.setPositiveButton("关闭", new	DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			builder.setNegativeButton("查看原票", new	DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent in = new Intent(getApplicationContext(), UploadPicActivity.class);
								in.putExtra("id_task", id_task);
								// The extra key is "activ_type", but the value it carries is
								// is_show_ticket_title.
								in.putExtra("activ_type", is_show_ticket_title);
								startActivity(in);
								dialog.dismiss();
							}
						});
			builder.create().show();
		}else{
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);		
			builder.setTitle(alert_title);
			builder.setMessage(mess);
			builder.setPositiveButton("关闭", new	DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			builder.setNegativeButton("查看原票", new	DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent in = new Intent(getApplicationContext(), UploadPicActivity.class);
								in.putExtra("id_task", id_task);
								in.putExtra("activ_type", is_show_ticket_title);
								startActivity(in);
								dialog.dismiss();
							}
						});
			builder.create().show();
		}
	}


	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request. onErrorResponse undoes the increment if the request
		// fails.
		page++;
		getData();
	}

	@Override
	public void showshare(String id_task) {
		MobclickAgent.onEvent(this, "event_rebate");
		showRebateDialog(id_task);
	}

	private void showRebateDialog(final String id_task) {
		String url = Constant.ConValue.PATH + "getMemberRebate";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject mJsonObject = new JSONObject(response);
							String error = mJsonObject.getString("error");
							// The dialog only opens when error equals "0". Any other code, or a
							// parse failure, ends silently with nothing shown.
							if ("0".equals(error)) {
								JSONObject mObject = mJsonObject
										.getJSONObject("list");
								String rebate_amount = mObject
										.getString("rebate_amount");// 返利金额
								int has_coupon = mObject.getInt("has_coupon");
								int has_day_coupon = mObject
										.getInt("has_day_coupon");
								String amount_all = mObject
										.getString("amount_all");// 每日红包+返利金额
								String name = mObject.getString("name");// 超市名称
								processData(id_task, name, rebate_amount,
										has_coupon, has_day_coupon, amount_all);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyReceiptsActivity.this, "网络出现异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				JSONObject jsonObject = new JSONObject();
				Map<String, String> param = new HashMap<String, String>();
				try {
					String id_member = SharedPreferencesUtils
							.getStringValue(MyReceiptsActivity.this,
									"id_member");
					// Unlike the other two requests, id_member is left out entirely when the
					// stored value is null or empty.
					if (id_member != null && !"".equals(id_member)) {
						jsonObject.put("id_member",
								Des.encryptDES(id_member));
					}
					jsonObject.put("id_task", id_task);
				} catch (Exception e) {
					e.printStackTrace();
				}
				param.put("json", jsonObject.toString());
				return param;
			}
		};
		postRequest.setTag("getMemberRebate");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * An overload of processData that builds the rebate dialog rather than parsing the list.
	 * has_coupon and has_day_coupon are compared with 1, and any other value counts as off.
	 */
	protected void processData(final String id_task, String name,
			final String rebate_amount, int has_coupon, int has_day_coupon,
			final String amount_all) {
		try {
			final CustomImageAlertDialog.Builder builder = new CustomImageAlertDialog.Builder(
					MyReceiptsActivity.this);
			builder.setDialogImage(R.drawable.sucess_rebate);
			if (has_coupon == 1) {
				builder.showMideChoose();
				builder.setMideChooseContent(name);
				// With both coupon flags set to 1, the checkbox starts checked and is given both
				// amounts. With only has_coupon set, it starts unchecked showing rebate_amount,
				// and toggling it switches the text between amount_all and rebate_amount.
				if (has_day_coupon == 1) {
					builder.setMessage("本次返利");
					builder.setCheckBoxState(true, rebate_amount, amount_all);
				} else {
					builder.setMessage(Html.fromHtml("本次返利"
							+ "<font color='#f04c42'>" + "¥" + rebate_amount
							+ "</font>"));
					builder.setCheckBoxState(false, rebate_amount, null);
					CheckBox mBox = builder.getCheckBox();
					if (mBox != null) {
						mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									builder.changText(Html.fromHtml("本次返利"
											+ "<font color='#f04c42'>" + "¥"
											+ amount_all + "</font>"));
								} else {
									builder.changText(Html.fromHtml("本次返利"
											+ "<font color='#f04c42'>" + "¥"
											+ rebate_amount + "</font>"));
								}
							}
						});
					}
				}
			} else {
				// Without a coupon, amount_all is shown directly and the middle choice is hidden.
				builder.setMessage(Html.fromHtml("本次返利"
						+ "<font color='#f04c42'>" + "¥" + amount_all
						+ "</font>"));
				builder.setCheckBoxState(false, null, null);
				builder.hideMideChoose();
			}
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The negative button carries the confirm label and triggers the claim. The positive
			// button only closes the dialog.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The checkbox state is read when the button is pressed, so the user's
							// last toggle decides do_coupon.
							getRebate(id_task, builder.getCheckBoxState());
						}
					});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the claim to doRebate. On error "0" it shows the server's description and reloads from
	 * page 1, so the updated task statuses appear.
	 */
	protected void getRebate(final String id_task, final boolean do_coupon) {
		String url = Constant.ConValue.PATH + "doRebate";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject mJsonObject = new JSONObject(response);
							String error = mJsonObject.getString("error");
							if ("0".equals(error)) {
								String description = mJsonObject
										.getString("description");
								Toast.makeText(MyReceiptsActivity.this,
										description, Toast.LENGTH_SHORT).show();
								page = 1;
								getData();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyReceiptsActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put(
							"id_member",
							Des.encryptDES(SharedPreferencesUtils
									.getStringValue(getApplicationContext(),
											"id_member")));
					jsondata.put("id_task", id_task);
					if (do_coupon) {
						// The boolean is sent as the integer 1 or 0, not as true or false.
						jsondata.put("do_coupon", 1);
					} else {
						jsondata.put("do_coupon", 0);
					}
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("doRebate");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}
	
	/**
	 * Creates the dialog on demand, sets the loading prompt and shows it unconditionally, unlike
	 * goThread, which checks a preference first.
	 */
	public void show() {
        if (mDialog == null){
            mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
        }
        mDialog.setPrompt("正在加载...");
        mDialog.show();
    }
	@Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, using the same page name.
        MobclickAgent.onPageEnd("我的小票");
        MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Requests still pending when the screen is hidden are cancelled, so no response callback
		// touches the list after onStop.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}
}
