/*
 * Shows the signed-in member's task list as a pull-to-refresh list and starts sharing a task.
 * getData POSTs the static page number to the myTask endpoint, and dataHandler (message 1) turns
 * each date group into a header string followed by its TaskInfoVO rows. It then sets the adapter
 * and shows a login or no-task tip. Pull-down resets page to 1, pull-up moves it forward, and a
 * failed request moves it back. When the adapter calls showshare, getShare POSTs to shareMarket,
 * and dataHandler (message 3) passes the share data to UMShareUtils, whose refresh callback
 * reloads the list. sp and mContext are set in findView, which must run before onResume, the
 * handler or the click methods use them.
 */
package com.cytalin.pailifan.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.FavorActivity;
import com.cytalin.pailifan.activity.LoginActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.activity.UploadPicActivity;
import com.cytalin.pailifan.adapter.TaskContentAdapter;
import com.cytalin.pailifan.bean.TaskInfoVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.ToastUtil;
import com.cytalin.pailifan.utils.UMShareUtils;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CuclearsDialogs;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.SelectCarmarsPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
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
 * Acts as the adapter's Listener, which receives showshare and showpop, and as the two-way refresh
 * listener, which receives the pull-down and pull-up callbacks.
 */
public class MyFragment extends BaseFragment implements
        TaskContentAdapter.Listener, PullToRefreshBase.OnRefreshListener2 {
    String[] olderList = null;
    int count = 0;
    @ViewInject(id = R.id.task_footerviews)
    LinearLayout task_footerviews;
    /**
     * Holds the instance whose addContentView ran last, so it can be reached from outside without
     * a reference.
     */
    public static MyFragment myFragment;
    /**
     * Mixed list built fresh for each response. Each date group adds one String header, then the
     * TaskInfoVO rows of that group.
     */
    private List shareList;
    SpUtil sp;
    private ListView share_list;
    /**
     * 1-based page sent by getData. onResume and pull-down set it to 1, pull-up adds one, and a
     * failed request at page 2 or more takes one back. Being static, it is shared by every
     * instance.
     */
    public static int page = 1;
    /**
     * Copied from the "pagecount" field of every list response. Once page reaches it, pull-up is
     * turned off.
     */
    public static int pageCount;
    public static String sucess = null;
    View views;
    RequestQueue requestQueue;
    int totalsize;
    int progress;
    int height;
    private ImageView task_bg;
    private ProgressDialog progressDialog;
    public final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    LayoutInflater inflater;
    String path;
    String ver;
    String fileDir;
    String filePath;
    View headView;
    StickyListHeadersListView listView;
    Context mContext;
    private static final int THUMB_SIZE = 150;
    /**
     * The click attribute sends taps on this view to click_button by method name.
     */
    @ViewInject(click = "click_button", id = R.id.no_login)
    CustomButtonTextView no_login;
    @ViewInject(click = "click_button", id = R.id.no_task)
    CustomButtonTextView no_task;
    String pic = "";
    String url = "";
    String title = "";
    String desc = "";
    String rates;
    Button mycanle;
    String rebate;
    SelectCarmarsPopupWindow pop;
    String goldcount;
    public static File pngFile = null;
    /**
     * Stays "1" until the first pull in either direction or until the last page is reached. The
     * scroll to a status-4 task in dataHandler runs only while it is "1".
     */
    String flag = "1";
    private File file1;
    @ViewInject(id = R.id.my_tips)
    CustomTextView my_tips;
    @ViewInject(id = R.id.share_list)
    PullToRefreshListView mPullToRefreshListView;
    /**
     * Static, so it outlives this instance. It is 0 until a non-empty list response has been
     * handled. After that, onResume loads through goThread with a progress dialog instead of
     * calling getData quietly.
     */
    private static int lodning = 0; // 1有,0没有loding
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    // 分享平台
    private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
    String headPath;
    private boolean flag2;
    private ArrayList<Integer> arr;
    private int start;
    private List plist;
    /**
     * Stays null until the first response with error "0". Item clicks and onResume check for null
     * before using it.
     */
    private TaskContentAdapter adapter = null;
    AdapterView.OnItemClickListener taskItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // List position is one ahead of the adapter index. Position 0 is ignored, position 1
            // reads index 0, and positions past the list size (such as the footer) are ignored.
            // Example: with 5 entries, only positions 1 to 5 are handled.
            if (position != 0 && adapter != null && position <= adapter.list.size()) {
                TaskInfoVO vo;
                Object obj = adapter.list.get(position - 1);
                // Date header entries are Strings and are skipped. Only TaskInfoVO rows can open
                // the dialog.
                if (obj instanceof TaskInfoVO) {
                    vo = (TaskInfoVO) obj;
                    // The ticket dialog opens only when is_look_ticket is exactly "1".
                    if (vo.getIs_look_ticket() != null
                            && vo.getIs_look_ticket().equals("1")) {
                        boolean index;
                        // Every full-width semicolon becomes an HTML line break, so "a；b；c" turns
                        // into "a<br>b<br>c" for the dialog.
                        index = vo.getMessage().contains("；");
                        String str;
                        if (index) {
                            str = vo.getMessage().replaceAll("；", "<br>");
                        } else {
                            str = vo.getMessage();
                        }
                        alertDialogs(str, vo.getId_task(),
                                vo.getAlert_title(), vo.getIs_show_ticket_title());

                    }
                }
            }
        }
    };

    // 显示提示框
    public void alertDialogs(String mess, final String id_task,
                             String alert_title, final String is_show_ticket_title) {
        CuclearsDialogs.Builder builder = new CuclearsDialogs.Builder(mContext);
        builder.setTitle(alert_title);
        builder.setMessage(mess, "1");
        builder.setPositiveButton(
                "关闭",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                "查看原票",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        Intent in = new Intent(getActivity(),
                                UploadPicActivity.class);
                        in.putExtra("id_task", id_task);
                        in.putExtra("activ_type", is_show_ticket_title);
                        startActivity(in);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    void setListener() {

    }

    @Override
    void requestDate() {

    }

    @Override
    void addContentView() {
        myFragment = this;
        today__add.setVisibility(android.view.View.GONE);
        today_layout.setVisibility(android.view.View.GONE);
        titleLayout.setVisibility(android.view.View.GONE);
        titleTx.setVisibility(android.view.View.VISIBLE);
        shouw_title_line.setVisibility(android.view.View.GONE);
        take_search.setVisibility(android.view.View.GONE);
        on_off.setVisibility(android.view.View.GONE);
        on_off.setFocusable(false);
        take_search.setFocusable(false);
        take_search.setClickable(false);
        today__add.setFocusable(false);
        clickwallet.setVisibility(android.view.View.GONE);
        titleTx.setText("我的");
        mContentView = mInflater.inflate(R.layout.activity_settingpage, null);
        // Injection has to follow inflation because the annotated ids are looked up inside
        // mContentView.
        FinalActivity.initInjectedView(this, mContentView);
        contentLayout.addView(mContentView);
        CustomTextView back = (CustomTextView) mContentView
                .findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the "a" preference holds "a", back goes to content 1, clears the preference
                // and shows the camera button. Otherwise a non-zero "mPopupWindow" toggles the
                // left menu. A zero value is changed to -1, so the first press only records -1 and
                // the next press (reading -1) toggles the menu. Each path then switches to content
                // 1.
                MainActivity mainActivity = (MainActivity) getActivity();
                String flag_str = SharedPreferencesUtils.getStringValue(mContext, "a");

                if ("a".equals(flag_str)) {
                    mainActivity.switchContent(1);
                    SharedPreferencesUtils.putString(mContext, "a", "");
                    mainActivity.showCameraButton();
                } else {
                    int value = SharedPreferencesUtils.getIntValue(mContext, "mPopupWindow");
                    if (value != 0) {
                        mainActivity.on_off_leftmenu();
                    } else {
                        SharedPreferencesUtils.putInt(mContext, "mPopupWindow", -1);
                    }
                    mainActivity.getcheckMsg();
                    mainActivity.switchContent(1);
                    mainActivity.showCameraButton();
                }
            }
        });
        SharedPreferencesUtils.putInt(getActivity(), "back", 0);
    }


    /**
     * Counts one search click per install-wide preference state. MainActivity.clicks runs only
     * while "wode_sea" is empty, then the key is filled so later calls do nothing. It is called
     * after every list response with error "0".
     */
    private void search() {
        String wode_sea = sp.getString("wode_sea");
        if (wode_sea == null || wode_sea.equals("")) {
            MainActivity.clicks();// 实景搜索点击量
            sp.putVal("wode_sea", "wode_sea");
        }

    }

    /**
     * Runs the setup that the other methods need: it sets mContext and sp, registers the WeChat
     * API with APP_ID and builds the list views. If the package lookup fails, ver stays null, and
     * Android's JSONObject.put then drops the "version" key from getData's body.
     */
    @Override
    void findView() {
        mContext = getActivity();
        sp = new SpUtil(mContext);
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
        api.registerApp(APP_ID);
        findViewById();
        getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppTools.getclick("13", mContext);// 我的点击量
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        // 应用程序启动统计
        mPushAgent.onAppStart();
    }

    /**
     * Inflates the footer, fills its injected views and sets both pull directions with their
     * labels. The footer is added before setAdapter, because older ListView versions reject
     * addFooterView after an adapter is set. setAdapter(null) leaves the list empty until the
     * first response creates the adapter.
     */
    public void findViewById() {
        inflater = LayoutInflater.from(mContext);
        views = inflater.inflate(R.layout.task_footer_view, null);
        FinalActivity.initInjectedView(this, views);
        // 文本上拉,松开,下拉.释放....
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载更多...");// 刚上拉时,显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开加载...");// 释放时显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉刷新...");// 刚下拉时,显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("放开刷新...");// 释放时显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在加载...");
        mPullToRefreshListView.setOnRefreshListener(this);
        share_list = mPullToRefreshListView.getRefreshableView();
        share_list.addFooterView(views);
        share_list.setAdapter(null);
        share_list.setOnItemClickListener(taskItem);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A non-empty "id_member" counts as signed in and hides all placeholders. Otherwise it shows
     * the login tip and empties any adapter list. In both cases it resets to page 1 and reloads,
     * unless the "isyes" preference is true. That skips this one reload and clears the flag, so
     * the next resume loads again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sp.getString("id_member") != null
                && !sp.getString("id_member").equals("")) {
            if (sp.getString("notice") != null
                    && !sp.getString("notice").equals("")) {
                Integer.parseInt(sp.getString("notice"));
            }
            task_footerviews.setVisibility(android.view.View.GONE);
            my_tips.setVisibility(android.view.View.GONE);
            no_login.setVisibility(android.view.View.GONE);
            no_task.setVisibility(android.view.View.GONE);
        } else {
            mPullToRefreshListView.onRefreshComplete();
            task_footerviews.setVisibility(android.view.View.VISIBLE);
            my_tips.setVisibility(android.view.View.VISIBLE);
            no_login.setVisibility(android.view.View.VISIBLE);
            my_tips.setText("亲，你还没有登录哦！");
            no_task.setVisibility(android.view.View.GONE);
            if (adapter != null) {
                if (adapter.list != null) {
                    adapter.list.clear();
                }
                adapter.notifyDataSetChanged();
            }
        }
        // Because page is 1, the handler replaces adapter.list instead of appending, so a resume
        // always starts over from the first page.
        page = 1;
        if (lodning == 1) {
            if (new SpUtil(mContext).getBool("isyes") == false) {
                goThread();
            } else {
                new SpUtil(mContext).putVal("isyes", false);
            }
        } else {
            if (new SpUtil(mContext).getBool("isyes") == false) {
                getData();// 取得数据
            } else {
                new SpUtil(mContext).putVal("isyes", false);
            }
        }
        //友盟_onPageStart
        MobclickAgent.onPageStart("myScreen");
        // getActivity is null while detached, so banSliding is called only when a host is present.
        MainActivity mActivity = (MainActivity) this.getActivity();
        if (mActivity != null) {
            mActivity.banSliding();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟_onPageEnd
        MobclickAgent.onPageEnd("myScreen");
    }
    /**
     * POSTs one form field, "json", holding platform, encrypted id_member, version and page. The
     * success listener forwards the raw body to dataHandler as message 1. The error listener
     * closes the dialog and the refresh animation and shows a network toast.
     */
    public void getData() {
        String url = Constant.ConValue.PATH + "myTask/";// 请求地址
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once one response arrives, all other queued requests tagged "task" are
                        // cancelled, so overlapping loads from repeated pulls do not append twice.
                        MyVolley.getRequestQueue().cancelAll("task");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        dataHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomProgressDialog.promiss();
                mPullToRefreshListView.onRefreshComplete();
                // Example: a pull-up moves page from 2 to 3, the request fails and page returns to
                // 2, so the next pull-up asks for page 3 again. Page 1 is never reduced below 1.
                if (page > 1) {// 加载失败，页码退回
                    page--;
                }
                Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            // Volley calls this while building the body, so page is read at send time, not when
            // getData was called.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    jsondata.put("platform", "android");
                    jsondata.put("id_member",
                            Des.encryptDES(sp.getString("id_member")));
                    jsondata.put("version", ver);
                    jsondata.put("page", page);
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

        };
        // This tag matches the cancelAll call in the success listener. Share requests carry no tag
        // and are not affected.
        postRequest.setTag("task");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);


    }

    /**
     * Message 1 carries the task-list body from getData. Message 3 carries the share body from
     * getShare. Other codes are ignored.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mPullToRefreshListView.onRefreshComplete();
                    String response_str = (String) msg.obj;
                    // An empty body skips all parsing: the list, placeholders and lodning stay as
                    // they were, and only the refresh animation is ended.
                    if (!Utils.isEmpty(response_str)) {
                        try {
                            shareList = new ArrayList();
                            JSONObject response = new JSONObject(response_str);
                            // pagecount is read before the error check, so error responses also
                            // update pageCount.
                            String pg = response.get("pagecount").toString();
                            pageCount = Integer.parseInt(pg);
                            // get returns the JSON type as sent, so only the string "0" matches. A
                            // numeric 0 is an Integer, fails equals("0"), and the response is
                            // treated as an error.
                            if (response.get("error").equals("0")) {
                                JSONArray showArray = response
                                        .getJSONArray("list");
                                JSONArray jsonArray2 = null;
                                List alist = new ArrayList();
                                List<TaskInfoVO> tagList = new ArrayList<TaskInfoVO>();
                                int i, k;
                                // Flattens the groups. Example: [{times:T1, task:[a,b]},
                                // {times:T2, task:[c]}] gives shareList [T1, a, b, T2, c], with a
                                // and c marked "1" as group starts, b marked "2", and two blank
                                // entries in tagList.
                                for (i = 0; i < showArray.length(); i++) {
                                    JSONObject productObj = showArray
                                            .getJSONObject(i);
                                    TaskInfoVO task = new TaskInfoVO();// 定义标志为一个对象
                                    // tagList gets one empty TaskInfoVO per group. It reaches the
                                    // adapter only when the adapter is first created, so later
                                    // pages do not update it.
                                    tagList.add(task);
                                    shareList.add(productObj.getString("times"));// 时间一个区域
                                    jsonArray2 = productObj.getJSONArray("task");// 任务数组
                                    for (k = 0; k < jsonArray2.length(); k++) { // 集合叠加
                                        TaskInfoVO tasks = new TaskInfoVO();
                                        JSONObject taskObj = jsonArray2
                                                .getJSONObject(k);
                                        if (k == 0) {
                                            tasks.setBiaozhi("1");
                                        } else {
                                            tasks.setBiaozhi("2");
                                        }
                                        // Required keys use getString, which throws JSONException
                                        // when a key is absent. That abandons the rest of the
                                        // page. Optional keys are read only after a has check.
                                        tasks.setActive_type(taskObj.getString("active_type"));
                                        tasks.setBrand_logo(taskObj
                                                .getString("brand_logo"));
                                        tasks.setC_time(taskObj
                                                .getString("c_time"));
                                        tasks.setCreate_time(taskObj
                                                .getString("create_time"));
                                        tasks.setCoupon_type(taskObj
                                                .getString("coupon_type"));// 类型
                                        tasks.setFinish_count(taskObj
                                                .getString("finish_count"));
                                        tasks.setId_active(taskObj
                                                .getString("id_active"));
                                        tasks.setId_task(taskObj
                                                .getString("id_task"));
                                        tasks.setAlert_title(taskObj.getString("alert_title"));
                                        if (taskObj.has("flag_name")) {
                                            tasks.setFlag_name(taskObj.getString("flag_name"));
                                        }

                                        if (taskObj.has("rebate_alert")) {
                                            String rebate_alert = taskObj.getString("rebate_alert");
                                            tasks.setRebate_alert(rebate_alert);
                                        }

                                        tasks.setId_member(taskObj
                                                .getString("id_member"));
                                        tasks.setStatus(taskObj
                                                .getString("status"));
                                        tasks.setTask_name(taskObj
                                                .getString("active_name"));
                                        if (taskObj.has("address")) {
                                            tasks.setAddress(taskObj
                                                    .getString("address"));
                                        }
                                        tasks.setTicket_times(taskObj
                                                .getString("ticket_times"));
                                        if (taskObj.has("status_name")) {
                                            tasks.setStatus_name(taskObj
                                                    .getString("status_name"));
                                        }
                                        if (taskObj.has("market_name")) {
                                            tasks.setMarketname(taskObj.getString("market_name"));
                                        }

                                        tasks.setIs_look_ticket(taskObj.getString("is_look_ticket"));
                                        tasks.setIs_show_ticket_title(taskObj.getString("is_show_ticket_title"));
                                        tasks.setActive_type(taskObj.getString("active_type"));
                                        tasks.setTimes(taskObj.getString("cr_time"));
                                        tasks.setId_market(taskObj.getString("id_market"));

                                        // Amounts are read only for coupon_type "4", the logo only
                                        // for store_type "2", and message only when store_type is
                                        // present. Rows without store_type keep a null message.
                                        if (taskObj.has("store_type")) {
                                            if (taskObj.getString("coupon_type").equals("4")) {
                                                tasks.setRebate_amount(taskObj.getString("rebate_amount"));
                                                tasks.setAmount(taskObj.getString("amount"));
                                            }

                                            tasks.setStore_type(taskObj.getString("store_type"));
                                            if (taskObj.getString("store_type").equals("2")) {
                                                tasks.setGoodslogo(taskObj.getString("logo"));
                                            }
                                            if (taskObj.has("message")) {
                                                tasks.setMessage(taskObj.getString("message"));
                                            }

                                        }

                                        shareList.add(tasks);
                                    }
                                }
                                // The first good page creates the adapter. Later, page 1 swaps in
                                // the new list, and deeper pages copy the old list and append to
                                // the copy. Example: 5 old entries plus 3 new give a new 8-entry
                                // list.
                                if (adapter == null) {
                                    set_listview_adapter(shareList, response, tagList);// 给列表加适配器
                                } else {
                                    if (page == 1) {
                                        adapter.list = shareList;
                                    } else {
                                        plist = new ArrayList(adapter.list);
                                        plist.addAll(shareList);
                                        adapter.list = plist;

                                    }
                                    // The adapter always gets the most recent response object,
                                    // whatever page it came from.
                                    adapter.task = response;
                                    adapter.notifyDataSetChanged();
                                }
                                // Runs only while flag is "1" and showshare has set "fan" to "1".
                                // It stops at the first task with status "4", which is a shareList
                                // index. It scrolls there only if the "isok" preference is true,
                                // then sets flag2.
                                if (flag.equals("1")
                                        && sp.getString("fan").equals("1")) {
                                    for (i = 0; i < shareList.size(); i++) {
                                        if (sp.getString("fan").equals("1")) {
                                            if (shareList.get(i) == null
                                                    || shareList.get(i) instanceof String) {
                                                continue;
                                            }
                                            TaskInfoVO vo = (TaskInfoVO) shareList.get(i);
                                            if (vo.getStatus() != null
                                                    && vo.getStatus().equals("4")) {
                                                SpUtil spUtil = new SpUtil(
                                                        mContext);
                                                boolean okss = spUtil.getBool("isok");
                                                if (okss == true) {
                                                    share_list.setSelection(i);
                                                    flag2 = true;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                search();
                                // Example: with pageCount 3, pages 1 and 2 keep both pull
                                // directions, while page 3 shows the end toast, sets flag to "2"
                                // and allows only pull-down. A pageCount of 0 also counts as the
                                // last page at page 1.
                                if (page < pageCount) {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    flag = "2";
                                    Toast.makeText(mContext, "已滑动到底部，没有更多数据了!", Toast.LENGTH_SHORT).show();
                                    mPullToRefreshListView.onRefreshComplete();
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                }
                            } // 正常取得数据
                            // The tips depend only on entries parsed from this response. An error
                            // response leaves shareList empty and so shows the no-task or login
                            // tip.
                            if (shareList.size() > 0) {
                                if (sp.getString("id_member") != null
                                        && !sp.getString("id_member").equals("")) {
                                    task_footerviews.setVisibility(android.view.View.GONE);
                                    my_tips.setVisibility(android.view.View.GONE);
                                    no_login.setVisibility(android.view.View.GONE);
                                    no_task.setVisibility(android.view.View.GONE);
                                } else {
                                    mPullToRefreshListView.onRefreshComplete();
                                    task_footerviews.setVisibility(android.view.View.VISIBLE);
                                    my_tips.setVisibility(android.view.View.VISIBLE);
                                    no_login.setVisibility(android.view.View.VISIBLE);
                                    my_tips.setText("亲，你还没有登录哦！");
                                    no_task.setVisibility(android.view.View.GONE);
                                }
                            } else {
                                mPullToRefreshListView.onRefreshComplete();
                                task_footerviews.setVisibility(android.view.View.VISIBLE);
                                if (sp.getString("id_member") != null
                                        && !sp.getString("id_member").equals("")) {
                                    my_tips.setVisibility(android.view.View.VISIBLE);
                                    no_login.setVisibility(android.view.View.GONE);
                                    no_task.setVisibility(android.view.View.VISIBLE);
                                    my_tips.setText("亲，你还未参加返利活动！");
                                } else {
                                    my_tips.setVisibility(android.view.View.VISIBLE);
                                    no_login.setVisibility(android.view.View.VISIBLE);
                                    no_task.setVisibility(android.view.View.GONE);
                                    my_tips.setText("亲，你还没有登录哦！");
                                }
                            }
                        } catch (JSONException e) {
                            CustomProgressDialog.promiss();
                            e.printStackTrace();
                        } finally {
                            mPullToRefreshListView.onRefreshComplete();
                            CustomProgressDialog.promiss();
                        }
                        // Set after any non-empty body, even one that failed to parse, so later
                        // resumes use goThread.
                        lodning = 1;
                    }
                    break;
                // The share reply is used only when error is the string "0". pic keeps its earlier
                // value when the reply has none, while description is reset to empty. url, title
                // and param are required. After sharing, the refresh callback reloads the current
                // page through getData.
                case 3:
                    String response_strs = (String) msg.obj;
                    CustomProgressDialog.promiss();
                    String param = "";
                    if (!Utils.isEmpty(response_strs)) {
                        try {
                            JSONObject responses = new JSONObject(response_strs);
                            if (responses.get("error").equals("0")) {
                                JSONObject array = responses
                                        .getJSONObject("list");
                                if (array.has("pic")) {
                                    pic = array.getString("pic");
                                }
                                url = array.getString("url");
                                title = array.getString("title");
                                if (array.has("description")) {
                                    desc = array.getString("description");
                                } else {
                                    desc = "";
                                }
                                param = responses.getString("param");
                                UMShareUtils mShareUtils = new UMShareUtils();
                                mShareUtils.setRefreshListener(new UMShareUtils.RefreshListener() {
                                    @Override
                                    public void goRefesh() {
                                        getData();
                                    }
                                });
                                mShareUtils.goShare(getActivity(), url, title, pic, desc, param);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private String hit_alert;

    };

    /**
     * Registering this fragment as listener lets the adapter's share and popup actions call back
     * into showshare and showpop.
     */
    private void set_listview_adapter(List<TaskInfoVO> list, JSONObject task,
                                      List<TaskInfoVO> tag) {
        adapter = new TaskContentAdapter(list, mContext, task, tag);
        adapter.registerListener(this);
        share_list.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog before the request. The handler or the error listener closes it
     * again with CustomProgressDialog.promiss.
     */
    private void goThread() {
        CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true,
                null);
        getData();
    }

    /**
     * Called by the adapter for a task's share action. It keeps rate and rebate, stores the name
     * when present, and sets "fan" and "my" to "1". "fan" is what allows the status-4 scroll in
     * dataHandler. It commits the preferences before starting getShare.
     */
    @Override
    public void showshare(String rate, final String name, final String id_task,
                          final String rebate_alert) {
        if (rate != null) {
            rates = rate;
        }
        sp.putVal("fan", "1");
        sp.putVal("my", "1");
        if (name != null) {
            sp.putVal("u_name", name);
        }
        sp.commit();
        rebate = rebate_alert;
        getShare(id_task);

    }

    /**
     * POSTs tag "5" with param {"id": id_task}. id_member is encrypted and added only when signed
     * in, and the id is left out when id_task is null. The response reaches dataHandler as message
     * 3, and a failure closes the dialog and shows a network toast.
     */
    public void getShare(final String id_task) {
        CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true,
                null);
        String url = Constant.ConValue.PATH + "/" + "shareMarket";// 请求地址
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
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
                CustomProgressDialog.promiss();
                Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = null;
                try {
                    jsondata = new JSONObject();
                    JSONObject jsona = new JSONObject();
                    if (id_task != null) {
                        jsona.put("id", id_task);
                    }
                    if (sp.getString("id_member") != null
                            && !sp.getString("id_member").equals("")) {
                        jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
                    }
                    jsondata.put("param", jsona);
                    jsondata.put("tag", "5");
                    jsondata.put("platform", "android");
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * no_login starts LoginActivity through the host activity with request code 10, so the result
     * goes to that activity. no_task switches to content 1 when signed in, otherwise it starts
     * LoginActivity without waiting for a result.
     */
    public void click_button(View view) {
        switch (view.getId()) {

            case R.id.no_login:// 登陆
                Intent ins = new Intent();
                ins.putExtra("flag", "first");
                ins.setClass(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(ins, 10);
                break;
            case R.id.no_task:// 前往返利
                if (sp.getString("id_member") != null
                        && !sp.getString("id_member").equals("")) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.switchContent(1);
                    }
                } else {
                    Intent ins2 = new Intent();
                    ins2.putExtra("flag", "first");
                    ins2.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(ins2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showpop() {

    }

    /**
     * Without a network it only shows a toast and ends the animation. Otherwise it sets flag to
     * "2", which turns off the status-4 scroll from then on. It restarts at page 1 and clears arr
     * and the current shareList before reloading.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (!Utils.haveInternet(mContext)) {
            ToastUtil.show(mContext, "无法连接到网络，请稍后再试");
            mPullToRefreshListView.onRefreshComplete();
        } else {
            if (arr != null) {
                arr.clear();
            }
            flag = "2";
            page = 1;
            if (shareList != null) {
                shareList.clear();
            }
            getData();
        }
    }

    /**
     * flag becomes "2" even when offline. Online, page moves forward before the request, for
     * example from 1 to 2, and getData's error listener takes it back if loading fails.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag = "2";
        if (!Utils.haveInternet(mContext)) {
            ToastUtil.show(mContext, "无法连接到网络，请稍后再试");
            mPullToRefreshListView.onRefreshComplete();
        } else {
            page++;
            getData();
        }
    }
}
