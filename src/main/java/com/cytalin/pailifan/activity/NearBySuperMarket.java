/*
 * Shows a searchable, pull-to-refresh list of nearby stores. Stores from the getCooperateMarket
 * request come first, followed by pages of stores from getUnCooperateMarket. Each full load
 * (start, refresh, search) posts the cooperative request first; its response, handled in
 * dataHandler as message 1, rebuilds the cooperative list and then starts the paged
 * non-cooperative request, whose response (message 2) is merged into the single NearByAdapter
 * list. Loading more asks only for the next non-cooperative page. The fields page, pageCount,
 * state and keyword are shared by the UI callbacks, the request parameter builders and the
 * handler, and both requests carry the tag "actives", so each response cancels every other pending
 * request with that tag.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.NearByAdapter;
import com.cytalin.pailifan.bean.MarketActivityVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.ToastUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomProgressDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.CustomclearsDialogs;
import com.cytalin.pailifan.view.PullDownView2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邻近门店的界面
 *
 */
public class NearBySuperMarket extends Activity implements View.OnClickListener, View.OnKeyListener, TextWatcher,
        View.OnTouchListener, PullDownView2.OnPullDownListener, NearByAdapter.Listener {

    LayoutInflater inflater;
    /**
     * 非合作商的adapter
     */
    NearByAdapter non_cooperativeAdapter;

    /**
     * 合作商的list
     */
    List<MarketActivityVO> market_cooperativeList;
    /**
     * 非合作商的list
     */
    List<MarketActivityVO> maket_non_cooperativeList;

    /**
     * Pull-down wrapper whose inner list is maket_cooperative; dataHandler drives its header,
     * footer and auto fetch, and its pull and load-more callbacks arrive in onRefresh and onMore.
     */
    @ViewInject(id = R.id.maket_non_cooperative)
    PullDownView2 market_non_cooperative;
    @ViewInject(click = "onClicks", id = R.id.retbtn)
    CustomTextView retbtn;

    @ViewInject(click = "onClicks", id = R.id.textView_canale)
    CustomTextView textView_canale;



    /**
     * contenxt
     */
    Context context;
    /**
     * SharedPreferences
     */
    SpUtil sp;

    //自定义dialog
    CustomProgressDialog cpd;

    @ViewInject(id = R.id.textView1)
    TextView textView1;

    /**
     * 获取的关键字
     */
    String keyword;
    //刷新为"1"，加载更多为"2"
    String state = "1";
    /**
     * Page of non-cooperative stores last asked for, starting at 1; the request parameters read it
     * when they are built, so it must be set before getJsonPosts runs.
     */
    int page = 1;
    /**
     * Page total reported by the server in the last non-cooperative response; while page is below
     * it, the list keeps its load-more footer.
     */
    int pageCount;


    /**
     * The list view inside market_non_cooperative, taken in onCreate; it shows the one adapter
     * holding both store groups.
     */
    StickyListHeadersListView maket_cooperative;
    private View footer_view;
    private CustomEiteTextView search;
    @ViewInject(click = "onClicks", id = R.id.pop_layout)
    LinearLayout canale;
    private Button goserach;
    @ViewInject(id = R.id.textview_tips)
    CustomTextView textView_tips;
    private LinearLayout pop_layouts;
    private LinearLayout pop_layout;

    //加载合作商的线程
    Runnable shopThread = new Runnable() {
        @Override
        public void run() {
            // Runs on a fresh thread but only queues the Volley request; the result reaches
            // dataHandler as message 1.
            getJsonPost();
        }
    };
    //请求非合作商
    Runnable shopThreads = new Runnable() {

        public void run() {

            // Queues the paged non-cooperative request; its result reaches dataHandler as message
            // 2.
            getJsonPosts();

        }
    };

    /**
     * Created on the main thread together with the activity, so both request results are handled
     * there and may touch the views; message 1 carries the cooperative response text and message 2
     * the non-cooperative one.
     */
    Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Ends the pull-to-refresh state as soon as the cooperative result arrives,
                    // whatever it holds.
                    market_non_cooperative.RefreshComplete();
                    String response_str = (String) msg.obj;
                    // 获取合作商信息
                    market_cooperativeList = new ArrayList<MarketActivityVO>();
                    // An empty response skips parsing and leaves the new list empty, but the code
                    // below still goes on to start the non-cooperative request.
                    if (!Utils.isEmpty(response_str)) {

                        JSONObject response;
                        try {
                            response = new JSONObject(response_str);

                            // Only an error value of "0" counts as success; any other value leaves
                            // the list empty. A key missing from an item throws JSONException,
                            // which stops parsing for the rest of the response.
                            if (response.get("error").equals("0")) {
                                JSONArray array = response.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vobj = array.getJSONObject(i);
                                    MarketActivityVO vo = new MarketActivityVO();
                                    vo.setId_market(vobj.getString("id_market"));
                                    vo.setId_brand(vobj.getString("id_brand"));
                                    vo.setBrand_logo(vobj.getString("brand_logo"));
                                    vo.setName(vobj.getString("name"));
                                    vo.setFlag("2014年08月14日");
                                    vo.setDistance(vobj.getString("distance"));
                                    vo.setIs_attention(vobj.getString("is_attention"));
                                    vo.setJson(vobj);
                                    vo.setMarket_type(vobj.getString("market_type"));
                                    market_cooperativeList.add(vo);
                                }

                                // The adapter is made only once, on the first load; later
                                // cooperative results reach it only when message 2 merges page 1
                                // into this list.
                                if (non_cooperativeAdapter == null) {
                                    set_listview_adapter(market_cooperativeList);
                                }

                            }
                            // On a refresh or the first load, this scrolls to the stores with
                            // is_attention "1". Since each match calls setSelection, the last
                            // match wins: matches at positions 2 and 5 leave position 5 selected.
                            if (state.equals("1")) {
                                for (int i = 0; i < market_cooperativeList.size(); i++) {

                                    if (market_cooperativeList.get(i) != null) {
                                        MarketActivityVO vo = market_cooperativeList.get(i);
                                        if (vo.getIs_attention().equals("1")) {
                                            maket_cooperative.setSelection(i);
                                            non_cooperativeAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // On this path the loading dialog is closed here; on failure, the error
                    // listener of getJsonPost closes it.
                    if (cpd != null && cpd.isShowing())
                        cpd.dismiss();
                    // The non-cooperative request starts only after market_cooperativeList has
                    // been rebuilt, so that page 1 can be appended to it.
                    new Thread(shopThreads).start();
                    break;
                case 2:
                    String response_strs = (String) msg.obj;
                    if (!Utils.isEmpty(response_strs)) {
                        JSONObject response;
                        try {
                            response = new JSONObject(response_strs);

                            // A fresh list is made for each response, so it holds only the page
                            // that just arrived.
                            maket_non_cooperativeList = new ArrayList<MarketActivityVO>();

                            if (response.get("error").equals("0")) {
                                JSONArray array = response.getJSONArray("list");
                                // pagecount is read before the items. For example, pagecount "3"
                                // with page 1 keeps the footer, and receiving page 3 removes it.
                                pageCount = Integer.parseInt(response.getString("pagecount"));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vobj = array.getJSONObject(i);
                                    MarketActivityVO vo = new MarketActivityVO();
                                    vo.setId_market(vobj.getString("id_market"));
                                    vo.setId_brand(vobj.getString("id_brand"));
                                    vo.setBrand_logo(vobj.getString("brand_logo"));
                                    vo.setName(vobj.getString("name"));
                                    vo.setDistance(vobj.getString("distance"));
                                    vo.setFlag("2014年08月15日");
                                    vo.setIs_attention(vobj.getString("is_attention"));
                                    vo.setJson(vobj);
                                    vo.setMarket_type(vobj.getString("market_type"));
                                    maket_non_cooperativeList.add(vo);
                                }
                                // The merged list is the cooperative list with page 1 of the
                                // non-cooperative stores appended; it is the adapter's list after
                                // page 1, so later pages are appended only to a copy below.
                                if (page == 1)
                                    market_cooperativeList.addAll(maket_non_cooperativeList);
                                // The adapter is still null here when message 1 did not create it
                                // (empty response, an error value other than "0", or a parse
                                // failure); the merged list then becomes its list.
                                if (non_cooperativeAdapter == null) {
                                    set_listview_adapter(market_cooperativeList);
                                } else {
                                    if (page == 1) {
                                        non_cooperativeAdapter.list = market_cooperativeList;
                                    } else {
                                        List<MarketActivityVO> plist = new ArrayList<MarketActivityVO>(
                                                non_cooperativeAdapter.list);
                                        plist.addAll(maket_non_cooperativeList);
                                        non_cooperativeAdapter.list = plist;
                                    }
                                    non_cooperativeAdapter.notifyDataSetChanged();
                                }
                                // An empty page shows the tips view and turns off auto fetch; a
                                // non-empty page hides the tips and sets the footer by comparing
                                // page with pageCount.
                                if (array.length() > 0) {
                                    textView_tips.setVisibility(View.GONE);
                                    // For example, page 2 of 3 keeps the footer and auto fetch,
                                    // while page 3 of 3 removes the footer and turns auto fetch
                                    // off.
                                    if (page < pageCount) {
                                        market_non_cooperative.setShowFooter();
                                        market_non_cooperative.addFootView();
                                        market_non_cooperative.enableAutoFetchMore(true, 1);
                                    } else {
                                        market_non_cooperative.removeFootView();
                                        market_non_cooperative.enableAutoFetchMore(false, 1);
                                    }
                                } else {
                                    textView_tips.setVisibility(View.VISIBLE);
                                    market_non_cooperative.removeFootView();
                                    market_non_cooperative.enableAutoFetchMore(false, 1);
                                    market_non_cooperative.notifyDidMore();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For any non-empty response, both the refresh and load-more states are
                        // closed, whether parsing succeeded or not.
                        market_non_cooperative.RefreshComplete();
                        market_non_cooperative.notifyDidMore();
                    }

                    // Half a second later, this repeats the scroll to the last store with
                    // is_attention "1", now over the merged list, for a refresh or the first load;
                    // a load-more (state "2") keeps the current position.
                    maket_cooperative.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            maket_cooperative.requestFocusFromTouch();
                            if (state.equals("1")) {

                                if (market_cooperativeList != null) {

                                    for (int i = 0; i < market_cooperativeList.size(); i++) {

                                        if (market_cooperativeList.get(i) != null) {
                                            MarketActivityVO vo = market_cooperativeList.get(i);
                                            if (vo.getIs_attention().equals("1")) {
                                                maket_cooperative.setSelection(i);
                                                non_cooperativeAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 500);
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_supermarket);
        // Injection must come after setContentView so the annotated fields find their views in
        // this layout.
        FinalActivity.initInjectedView(this);
        context = this;
        sp = new SpUtil(context);
        market_non_cooperative.setHideHeader();
        market_non_cooperative.setOnPullDownListener(this);
        market_non_cooperative.setShowHeader();

        // The pull-down view's inner list is used as the sticky-header list that shows the
        // adapter.
        maket_cooperative = (StickyListHeadersListView) market_non_cooperative.getListView();
        pop_layouts = (LinearLayout) findViewById(R.id.pop_layouts);
        // Tapping pop_layouts hides it and shows pop_layout; see onClick.
        pop_layouts.setOnClickListener(this);

        pop_layout = (LinearLayout) findViewById(R.id.pop_layout);
        maket_cooperative.setBackgroundColor(Color.WHITE);
        search = (CustomEiteTextView) findViewById(R.id.etSearchBarSearch);
        goserach = (Button) findViewById(R.id.gosearch);
        PushAgent.getInstance(context).onAppStart();
        search.addTextChangedListener(this);
        search.setOnKeyListener(this);
        search.setOnTouchListener(this);
        // Shows the loading dialog and starts the first cooperative-then-non-cooperative load.
        showloding();

        AppTools.getclick("9", context);

        // Shows the soft keyboard for the search box once, about a second after creation, from the
        // timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override//自动调出键盘
            public void run() {
                InputMethodManager inputManager =

                        (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(search, 0);
            }
        }, 998);

    }

    /**
     * view点击事件处理
     *
     * @param view
     */
    public void onClicks(View view) {

        switch (view.getId()) {
            case R.id.retbtn:
                hideIM(view);
                finish();
                break;
            case R.id.textView_canale:

                //实现搜索的功能;
                hideIM(view);
                // A search from the cancel text starts again at page 1, like the enter key and the
                // search button.
                keyword = search.getText().toString();
                page = 1;
                textView_canale.setVisibility(View.GONE);
                // Unlike the enter key and the search button, this path neither clears the current
                // rows nor shows the loading dialog; the rows are replaced when the page-1
                // response is merged.
                new Thread(shopThread).start();
                break;

        }
    }

    /*
     * showloading方法
     */
    public void showloding() {
        // The dialog is created on first use and shown again on later calls; every call also
        // starts a full load beginning with the cooperative request.
        if (cpd == null) {
            cpd = CustomProgressDialog.show(context, Constant.ConValue.LONDING, true, null);
        } else
            cpd.show();
        new Thread(shopThread).start();

    }

    // 获取合作商的json

    public void getJsonPost() {

        String url = Constant.ConValue.PATH + "getCooperateMarket";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each response cancels every other pending request tagged "actives",
                        // whichever of the two kinds it is.
                        MyVolley.getRequestQueue().cancelAll("actives");
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 1;
                        dataHandler.sendMessage(msg);
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the refresh state and loading dialog are closed and the
                        // chain stops here; the non-cooperative request is not started.
                        market_non_cooperative.RefreshComplete();
                        if (cpd != null && cpd.isShowing())
                            cpd.dismiss();
                        Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT)

                                .show();
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it sends the request, so it reads the stored values and
                // the keyword at that moment; everything travels as one JSON string in the form
                // field "json".
                Map<String, String> params = new HashMap<String, String>();

                JSONObject jsondata = new JSONObject();
                String currentpt = sp.getString("points");
                try {
                    // A stored member id is DES-encrypted before sending, and a missing or empty
                    // one is sent as an empty string; the city id gets the same empty fallback
                    // below, without encryption.
                    if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
                        jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
                    } else
                        jsondata.put("id_member", "");
                    jsondata.put("point", currentpt);


                    System.out.println(sp.getString("cityId") + "---------" + sp.getString("id_member") + "-----" + Constant.getLocaldeviceId(context) + "----" + currentpt);
                    if (sp.getString("cityId") != null && !sp.getString("cityId").equals(""))
                        jsondata.put("city_id", sp.getString("cityId"));
                    else
                        jsondata.put("city_id", "");


                    String uuid = Constant.getLocaldeviceId(context);
                    jsondata.put("serialno", uuid);


                    // The keyword is sent only when non-empty, so a request without a search term
                    // asks for the unfiltered list.
                    if (keyword != null && !keyword.equals("")) {
                        //提交搜索的内容
                        jsondata.put("keyword", keyword);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }

        };

        // The tag lets either response listener cancel pending requests; the retry policy uses the
        // shared timeout and retry constants.
        postRequest.setTag("actives");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
                Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng session and the "nearScreen" page, paired with the start calls in
        // onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("nearScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng session and the "nearScreen" page that onPause ends.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("nearScreen");
    }

    //获取非合作商的json

    public void getJsonPosts() {

        String url = Constant.ConValue.PATH + "getUnCooperateMarket";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyVolley.getRequestQueue().cancelAll("actives");

                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 2;
                        dataHandler.sendMessage(msg);
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Steps page back so the next onMore asks again for the page that failed.
                        // For example, a failed page 3 leaves page at 2, and the retry requests 3;
                        // page 1 is never lowered.
                        if (page > 1)
                            page--;
                        market_non_cooperative.notifyDidMore();
                        Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT)

                                .show();
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                JSONObject jsondata = new JSONObject();
                String currentpt = sp.getString("points");
                try {

                    if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
                        jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
                    } else
                        jsondata.put("id_member", "");


                    String uuid = Constant.getLocaldeviceId(context);

                    jsondata.put("serialno", uuid);
                    jsondata.put("point", currentpt);
                    // Unlike the cooperative request, this one carries page, so the server returns
                    // only that page of non-cooperative stores.
                    jsondata.put("page", page);


                    if (sp.getString("cityId") != null && !sp.getString("cityId").equals(""))
                        jsondata.put("city_id", sp.getString("cityId"));
                    else
                        jsondata.put("city_id", "");


                    if (keyword != null && !keyword.equals("")) {
                        //提交搜索的内容
                        jsondata.put("keyword", keyword);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }

        };

        postRequest.setTag("actives");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
                Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);

    }

    // listview的adapter代码

    private void set_listview_adapter(List<MarketActivityVO> list) {

        // Registers this activity as the adapter's listener, which routes its showpop calls here.
        non_cooperativeAdapter = new NearByAdapter(context, list);
        maket_cooperative.setAdapter(non_cooperativeAdapter);
        non_cooperativeAdapter.registerListener(this);
    }

    private void onLoad() {

    }

    /**
     * 隐藏输入法
     */
    private void hideIM(View edt) {
        // Any exception is swallowed, and the keyboard is hidden only while the view is attached
        // to a window (non-null token).
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
        //当检测到内容发生变化时做的操作


        if (s != null && s.length() > 0) {
            // The cancel text, which also starts a search, is shown only while the box holds text.
            textView_canale.setVisibility(View.VISIBLE);
        } else {
            textView_canale.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch still reaches the edit text and places the cursor as usual.
        textView_canale.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter starts a new search from page 1 only when the box holds text; the old rows are
        // cleared and redrawn at once, so the list stays empty until the new responses arrive.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            hideIM(v);
            market_non_cooperative.setHideFooter();
            textView_canale.setVisibility(View.GONE);
            page = 1;
            if (search.getText().toString() != null && !search.getText().toString().equals("")) {
                keyword = search.getText().toString();
                if (non_cooperativeAdapter != null) {
                    non_cooperativeAdapter.list.clear();
                    non_cooperativeAdapter.notifyDataSetChanged();
                }
                //请求搜索的
                showloding();
            }


            if (search.getText() != null && !search.getText().equals("")) {
                //统计关键字搜索
                keyword = search.getText().toString();
                // Reports the typed keyword to the search statistics.
                AppTools.getSearch(keyword, context);
            }

        }
        // Returning false lets the edit text handle the key as well.
        return false;
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (cpd != null && cpd.isShowing()) {
            cpd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_layouts:
                if (pop_layouts != null) {
                    pop_layouts.setVisibility(View.GONE);
                    // Swaps the two layouts: pop_layouts hides and pop_layout shows.
                    pop_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.gosearch:
                //实现搜索的功能;
                hideIM(v);
                // Works like the enter key without the statistics call: page 1, footer hidden, and
                // a new load only when the box holds text.
                page = 1;
                market_non_cooperative.setHideFooter();
                if (search.getText().toString() != null && !search.getText().toString().equals("")) {
                    //请求搜索的
                    keyword = search.getText().toString();
                    if (non_cooperativeAdapter != null)
                        non_cooperativeAdapter.list.clear();
                    showloding();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads both groups from page 1; state "1" makes the handler scroll to
        // attention stores again.
        state = "1";
        page = 1;
        new Thread(shopThread).start();

    }

    @Override
    public void onMore() {
        state = "2";
        // Load-more fetches only the next non-cooperative page; with no network, page stays as it
        // was, so the next try asks for the same page.
        if (!Utils.haveInternet(context)) {
            ToastUtil.show(context, "无法连接到网络，请稍后再试");
        } else {
            page = page + 1;
            new Thread(shopThreads).start();
        }
    }

    @Override
    public void showpop(String descrtion) {

        // The dialog is shown only for non-null text and only while the activity is not finishing.
        if (descrtion != null) {
            if (this != null && !isFinishing())
                exite(descrtion);
        }
    }


    /**
     * Shows a notice with the given text; its one button closes the dialog and also finishes this
     * activity.
     */
    public void exite(String descrtion) {
        CustomclearsDialogs.Builder builder = new CustomclearsDialogs.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(descrtion, "1");

        builder.setPositiveButton("知道了",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

}
