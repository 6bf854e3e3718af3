/*
 * Lists the user's saved withdrawal cards, with an optional WeChat-wallet header row and a footer
 * for adding a card or wallet. onResume calls updateData, which reads the stored bind_status to
 * decide whether the wallet header and the add-wallet row appear, and then requestMyBanks, whose
 * response processBankData turns into BrankVO objects in myBanks for MyBrankAdapter. The manage
 * button flips flag between a normal mode, where rows open withdrawal, and an edit mode, where a
 * swipe reveals delete; a delete removes the row locally and posts the removal to the server.
 * Adding a wallet runs WeChat OAuth through the Umeng SDK, posts the profile to the wxLogin
 * endpoint, saves the returned member fields and may offer an account merge. Every request is
 * queued with this activity, and onStop cancels them with that same object.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.BrankVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.cytalin.pailifan.view.SwipeLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMoneyActivity extends Activity implements View.OnClickListener {

    private CustomTextView             back;
    /**
     * Hidden by processBankData when a card list arrives and by updateData for status "0"; made
     * visible only when no header row is present and either the server sent no list or the last
     * card was deleted.
     */
    private CustomTextView             points;
    private ListView                   select_bank;
    private CustomTextView             take_money;
    /**
     * Footer row that opens GiveMoneyActivity to add a bank card.
     */
    LinearLayout                       add;
    /**
     * Null until the first bank response arrives; processBankData replaces it with a new list each
     * time, and MyBrankAdapter reads this field directly instead of keeping its own copy.
     */
    List<BrankVO>                      myBanks;
    Context                            context;
    private ProgressWheelDialog        mDialog;
    /**
     * Copy of the stored status taken by updateData; onClick checks it to decide whether to
     * restore the wallet header when leaving edit mode.
     */
    private String                     bind_status;
    /**
     * Footer row that starts loginWeChat; updateData hides it for status "0" and shows it for "2",
     * and any other value leaves its visibility as it was.
     */
    private RelativeLayout             wechatadd;
    /**
     * Wallet row used as the list header; it is added without selection for status "0" and removed
     * while in edit mode.
     */
    private View                       wechatmoney;
    private RelativeLayout             click_wechat;
    CustomTextView                     tv;
    /**
     * True means normal mode, where rows are clickable and swipe rows get hide(). False means edit
     * mode, where rows are not clickable and get show(). getView reads it each time a row is
     * bound.
     */
    boolean                            flag   = true;
    SpUtil                             sp;
    /**
     * App version name sent with the card requests; it stays null if the package lookup fails.
     */
    String                             ver;
    boolean                            isEdit;
    /**
     * Created once, on the first response that carries a list, and reused after that.
     */
    MyBrankAdapter                     adapter;
    LayoutInflater                     inflater;

    /**
     * Set when the WeChat profile arrives; combineAcount, which can only start from the login
     * response's dialog, sends it.
     */
    String                             openid;
    private static final int           STATE1 = 1;
    /**
     * Footer view holding the add-card, add-wallet and withdraw rows; hidden as a whole in edit
     * mode.
     */
    View                               views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_give);
        // Registers the WeChat handler with the Umeng social SDK; the later doOauthVerify call for
        // SHARE_MEDIA.WEIXIN goes through this registration.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();

        mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
        back = (CustomTextView) findViewById(R.id.retbtn);
        tv = (CustomTextView) findViewById(R.id.delete);
        points = (CustomTextView) findViewById(R.id.points);
        sp = new SpUtil(context);
        inflater = LayoutInflater.from(context);
        // Inflated without a parent so it can be handed to addFooterView as a standalone row.
        views = inflater.inflate(R.layout.bank_footer_view, null);
        wechatadd = (RelativeLayout) views.findViewById(R.id.wechatadd);
        wechatadd.setOnClickListener(this);
        wechatmoney = inflater.inflate(R.layout.wechat_item, null);
        click_wechat = (RelativeLayout) wechatmoney.findViewById(R.id.click_wechat);
        click_wechat.setOnClickListener(this);
        take_money = (CustomTextView) views.findViewById(R.id.givebankmoney);
        add = (LinearLayout) views.findViewById(R.id.add);
        add.setOnClickListener(this);
        select_bank = (ListView) findViewById(R.id.select_bank);
        select_bank.addFooterView(views);

        // A null adapter set after the footer lets the list show the footer rows on their own
        // until processBankData supplies MyBrankAdapter.
        select_bank.setAdapter(null);
        tv.setOnClickListener(this);
        back.setOnClickListener(this);
        take_money.setOnClickListener(this);

        PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
        PackageInfo pi;
        try {
            // If the lookup throws NameNotFoundException, ver stays null, and a null put into
            // org.json removes the key, so "version" is left out of the requests.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ScreenManagers.getScreenManager().addActivity(this);
        select_bank.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the list, calls show() on every row recorded as
                // open in swipeLayouts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// SCROLL_STATE_TOUCH_SCROLL=1
                    for (SwipeLayout swipeLayout : swipeLayouts) {
                        swipeLayout.show();

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. The back, add-card, add-wallet and wallet-row cases navigate or
        // log, and the delete-ID case toggles edit mode.
        switch (v.getId()) {
            case R.id.retbtn:
                finish();
                break;
            case R.id.delete:
                // The toggle does nothing until at least one card is loaded. adapter is non-null
                // here, because myBanks only gains entries in the branch of processBankData that
                // creates it.
                if (myBanks != null && myBanks.size() > 0) {
                    if (flag == true) {
                        // Entering edit mode removes the wallet header, hides the footer and
                        // rebinds the rows so getView sees flag as false.
                        if (select_bank.getHeaderViewsCount() > 0) {
                            select_bank.removeHeaderView(wechatmoney);
                        }
                        views.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        tv.setText("完成");
                        flag = false;

                    } else {
                        // Leaving edit mode restores the header only for status "0", the same rule
                        // updateData uses; the header-count check keeps it from being added twice.
                        if ("0".equals(bind_status)) {
                            if (select_bank.getHeaderViewsCount() <= 0) {
                                // isSelectable false keeps the header from acting as a list item;
                                // its clicks reach click_wechat's own listener.
                                select_bank.addHeaderView(wechatmoney, "", false);// 如果已绑定,不显示
                            }
                        }

                        views.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        tv.setText("管理");
                        flag = true;
                    }

                }
                break;
            case R.id.givebankmoney:
                Intent bank = new Intent(this, GiveMoneyActivity.class);
                startActivity(bank);
                break;
            case R.id.wechatadd:
                MobclickAgent.onEvent(this, "Tianjiaweixinqianbao_Yinhangkaliebiao");
                loginWeChat();
                break;
            case R.id.add:
                MobclickAgent.onEvent(this, "Tianjiayinhangka_Yinhangkaliebiao");
                Intent banks = new Intent(this, GiveMoneyActivity.class);
                startActivity(banks);
                break;
            // The wallet row opens TakeBrankMoneyActivity with an empty account id and type "2",
            // while bank rows pass their own id_account and type "1".
            case R.id.click_wechat:
                MobclickAgent.onEvent(this, "Weixinqianbao_Yinhangkaliebiao");

                Intent mIntent = new Intent(context, TakeBrankMoneyActivity.class);
                mIntent.putExtra("id_account", "");
                mIntent.putExtra("type", "2");// 1：银行卡 2:微信钱包
                startActivity(mIntent);

                break;
        }

    }

    /**
     * Shows the progress dialog and runs OAuth. On success it dismisses the dialog and fetches the
     * WeChat profile, and a 200 status with non-null info is posted through getLoginData. An OAuth
     * error dismisses the dialog and shows a toast, and a cancel only dismisses. The dialog is
     * already gone before the server call starts.
     */
    public void loginWeChat() {
        if (mDialog != null) {
            mDialog.setPrompt("正在加载...");
            mDialog.show();
        }
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                e.printStackTrace();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // 获取微信平台的授权信息
                mController.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {

                        // Any other status, or null info, is only logged; the user sees no
                        // message.
                        if (status == 200 && info != null) {
                            getLoginData(info);
                            openid = (String) info.get("openid");
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                        }
                    }

                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

            }
        });
    }

    public void getLoginData(final Map<String, Object> info) {
        // Posts one form field, "json", to PATH + "wxLogin". The payload holds the device serial,
        // the city id, the DES-encrypted member id and every WeChat profile entry. The response
        // goes to processWXLoginData.
        String url = Constant.ConValue.PATH + "wxLogin";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processWXLoginData(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                String uuid = Constant.getLocaldeviceId(context);
                try {
                    jsondata.put("serialno", uuid);
                    String cityId = SharedPreferencesUtils.getStringValue(context, "cityId");// 获取定位城市的id

                    // A missing or empty cityId is sent as "" so the key is always present.
                    if (cityId != null && !cityId.equals("")) {
                        jsondata.put("city", cityId);// 如果cityId为null传空
                    } else {
                        jsondata.put("city", "");
                    }

                    String id_member = SharedPreferencesUtils.getStringValue(context, "id_member");
                    if (id_member != null && !id_member.equals("")) {
                        // A stored member id is DES-encrypted before sending; with no member, ""
                        // is sent instead.
                        jsondata.put("id_member", Des.encryptDES(id_member));// 如果id_member为null传空
                    } else {
                        jsondata.put("id_member", "");
                    }

                    // Copies each profile entry as a string after the fixed fields, so a profile
                    // key with the same name replaces them. An exception anywhere in this try,
                    // such as a null profile value, skips params.put, and the request then goes
                    // out without a "json" field.
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        jsondata.put(key, info.get(key).toString() + "");
                    }

                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        postRequest.setTag("wxLogin");
        // 5000 ms initial timeout with Volley's default retry count. A backoff multiplier of 1.0
        // doubles the timeout on each retry, so a retry waits 10000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Queued with this activity, the same object onStop passes to cancelPendingRequests.
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    /**
     * An empty response is ignored. For error "0", the member fields in member_info (if present)
     * are saved, then confirm "1" opens the two-button merge dialog and any other value opens the
     * one-button notice. Any other error code shows its description. A missing "confirm" or
     * "description" throws JSONException, which is only logged, so no dialog appears.
     */
    protected void processWXLoginData(String response) {
        if (!TextUtils.isEmpty(response)) {
            Log.i("test", response);
            // 服务器标识0成功，
            // description 描述
            try {
                JSONObject mJsonObject = new JSONObject(response);
                String error = mJsonObject.getString("error");
                if ("0".equals(error)) {
                    if (mJsonObject.has("member_info")) {// 登陆成功，保存用户信息
                        JSONObject memberlist = mJsonObject.getJSONObject("member_info");
                        // Replaces the stored profile, including bind_status, which updateData
                        // reads when the dialog closes.
                        SharedPreferencesUtils.putString(context, "id_member", memberlist.getString("id_member"));
                        SharedPreferencesUtils.putString(context, "head", memberlist.getString("head"));
                        SharedPreferencesUtils.putString(context, "id_member_info", memberlist.getString("id_member_info"));
                        SharedPreferencesUtils.putString(context, "name", memberlist.getString("name"));
                        SharedPreferencesUtils.putString(context, "age", memberlist.getString("age"));
                        SharedPreferencesUtils.putString(context, "address", memberlist.getString("address"));
                        SharedPreferencesUtils.putString(context, "bind_status", memberlist.getString("bind_status"));
                        SharedPreferencesUtils.putString(context, "sex", memberlist.getString("sex"));
                        SharedPreferencesUtils.putString(context, "birthday", memberlist.getString("birthday"));

                    }

                    String confirm = mJsonObject.getString("confirm");
                    String description = mJsonObject.getString("description");
                    if ("1".equals(confirm)) {// 显示：暂不合并，立即合并，（有合并通知）
                        // Both dialog paths end in updateData: directly when the user declines the
                        // merge, or through combineAcount after a successful merge.
                        show2DialogInfo(description);
                    } else {// 弹出提示框，关闭后根据绑定状态值刷新界面
                        showDialogInfo(description);
                    }
                } else { // 添加失败，显示文案
                    String description = mJsonObject.getString("description");
                    Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-button notice; the button closes it and calls updateData so the header and footer follow
     * the newly saved status.
     */
    private void showDialogInfo(String description) {
        MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(description);

        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateData();// 更新绑定状态
            }
        });

        builder.create().show();
    }

    /**
     * The positive button only refreshes through updateData; the negative button starts
     * combineAcount.
     */
    private void show2DialogInfo(String description) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(description);
        builder.setPositiveButton("暂不合并", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateData();// 更新绑定状态
            }
        });
        builder.setNegativeButton("立即合并", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                combineAcount();
            }

        });
        builder.create().show();
    }

    /**
     * Reuses the same progress dialog as loginWeChat, with the merge prompt.
     */
    public void showDialog() {
        if (mDialog != null) {
            mDialog.setPrompt("正在合并...");
            mDialog.show();
        }
    }

    protected void combineAcount() {
        showDialog();
        // Posts openid, the stored bind_status and the encrypted member id to PATH +
        // "mergeMember". On error "0", the returned member_info, including phone, is saved through
        // saveInfo and then updateData runs. The description is shown as a toast for both
        // outcomes.
        String url = Constant.ConValue.PATH + "mergeMember";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String respone) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                try {
                    JSONObject mJsonObject = new JSONObject(respone);
                    String error = mJsonObject.getString("error");
                    String description = mJsonObject.getString("description");
                    if ("0".equals(error)) {
                        Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();

                        // 获取信息
                        JSONObject id_member_infos = mJsonObject.getJSONObject("member_info");
                        saveInfo(id_member_infos.getString("id_member"),
                                id_member_infos.getString("id_member_info"),
                                id_member_infos.getString("sex"),
                                id_member_infos.getString("name"),
                                id_member_infos.getString("phone"),
                                id_member_infos.getString("age"),
                                id_member_infos.getString("address"),
                                id_member_infos.getString("bind_status"),
                                id_member_infos.getString("head"),
                                id_member_infos.getString("birthday"));

                        updateData();// 更新绑定状态

                    } else {
                        Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {// 数据解析异常
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsondata = new JSONObject();
                Map<String, String> params = new HashMap<String, String>();
                try {
                    jsondata.put("openid", openid);

                    String bind_status = SharedPreferencesUtils.getStringValue(context, "bind_status");
                    jsondata.put("bind_status", bind_status);// 绑定状态
                    jsondata.put("id_member", Des.encryptDES(SharedPreferencesUtils.getStringValue(context, "id_member")));// 会员id加密

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // params.put sits outside the try, so a failure inside still sends whatever fields
                // were added before it.
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("register");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    /**
     * Writes all ten member fields, including phone, which processWXLoginData does not store.
     */
    private void saveInfo(String id_member, String id_member_info, String sex, String name, String phone, String age, String address, String bind_status, String head, String birthday) {
        SharedPreferencesUtils.putString(context, "sex", sex);
        SharedPreferencesUtils.putString(context, "name", name);
        SharedPreferencesUtils.putString(context, "phone", phone);
        SharedPreferencesUtils.putString(context, "age", age);
        SharedPreferencesUtils.putString(context, "address", address);
        SharedPreferencesUtils.putString(context, "head", head);
        SharedPreferencesUtils.putString(context, "id_member", id_member);
        SharedPreferencesUtils.putString(context, "id_member_info", id_member_info);
        SharedPreferencesUtils.putString(context, "bind_status", bind_status);
        SharedPreferencesUtils.putString(context, "birthday", birthday);
    }

    /**
     * Sends the delete and ignores the response body. The caller has already removed the row
     * locally, so a network failure shows only a toast, and the card is missing from the list
     * until the next requestMyBanks.
     */
    public void resquestDelete(final String id_account) {
        String url = Constant.ConValue.PATH + "deleteBindBank";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                JSONObject jsondata = new JSONObject();
                try {
                    // When no member id is stored, the key is left out entirely, whereas wxLogin
                    // sends "" in that case.
                    if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
                        jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
                    }
                    jsondata.put("id_account", id_account);
                    jsondata.put("platform", "android");
                    jsondata.put("version", ver);
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        postRequest.setTag("deleteBindBank");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every request queued with this activity, so no response arrives after the screen
        // stops; onResume requests the cards again.
        SuperMarketApplication.getInstance().cancelPendingRequests(SelectMoneyActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("提现");
        MobclickAgent.onResume(this);

        // Runs before requestMyBanks so the header count is settled by the time processBankData
        // decides whether points is visible.
        updateData();// 根据绑定状态更新页面显示

        requestMyBanks();
    }

    /**
     * Status "0" hides the add-wallet row and points and adds the wallet header once. Status "2"
     * shows the add-wallet row. Any other value, including null, changes nothing. The header is
     * never removed here, only by the edit-mode toggle.
     */
    public void updateData() {
        bind_status = sp.getString("bind_status");// 0未绑定 1已绑定 2
                                                  // 零钱不够，未绑定微信钱

        if ("0".equals(bind_status)) {
            wechatadd.setVisibility(View.GONE);
            points.setVisibility(View.GONE);
            if (select_bank.getHeaderViewsCount() < 1) {
                select_bank.addHeaderView(wechatmoney, "", false);// 如果已绑定,不显示
            }

        } else if ("2".equals(bind_status)) {
            wechatadd.setVisibility(View.VISIBLE);
        }
    }

    public void requestMyBanks() {

        // Posts the encrypted member id (left out when none is stored), the platform and the
        // version to PATH + "getMyBank"; the response goes to processBankData.
        String url = Constant.ConValue.PATH + "getMyBank";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processBankData(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                JSONObject jsondata = new JSONObject();
                try {
                    if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
                        jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
                    }
                    jsondata.put("platform", "android");
                    jsondata.put("version", ver);
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setTag("getMyBank");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, SelectMoneyActivity.this);
    }

    protected void processBankData(String respone) {
        // Starts from an empty list, so an empty response, a non-"0" error or a parse failure
        // leaves no rows once the final notify runs. For example, a reply with error "1" shows
        // zero cards even if cards were listed before.
        myBanks = new ArrayList<BrankVO>();
        if (!TextUtils.isEmpty(respone)) {
            try {
                JSONObject response = new JSONObject(respone);
                // get() returns the raw value, and equals compares it with the string "0", so
                // error must arrive as a JSON string.
                if (response.get("error").equals("0")) {

                    if (response.has("list")) {
                        points.setVisibility(View.GONE);
                        JSONArray array = response.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            // A card missing any of the ten fields throws JSONException, which
                            // ends the loop. Cards parsed before it stay in myBanks, setAdapter is
                            // skipped, and the notify below still runs.
                            JSONObject vobj = array.getJSONObject(i);
                            BrankVO vo = new BrankVO();
                            vo.setBank_branch(vobj.getString("bank_branch"));
                            vo.setBank_cardno(vobj.getString("bank_cardno"));
                            vo.setBank_name(vobj.getString("bank_name"));
                            vo.setId_account(vobj.getString("id_account"));
                            vo.setId_bank(vobj.getString("id_bank"));
                            vo.setRealname(vobj.getString("realname"));
                            vo.setPhone(vobj.getString("phone"));
                            vo.setLogo(vobj.getString("logo"));
                            vo.setBg_color(vobj.getString("bg_color"));
                            vo.setBg_logo(vobj.getString("bg_logo"));
                            myBanks.add(vo);
                        }
                        if (adapter == null) {
                            adapter = new MyBrankAdapter();
                        }
                        // Set again on every response so the list rewraps the adapter together
                        // with its current header and footer.
                        select_bank.setAdapter(adapter);
                    }
                    else{
                        if(select_bank.getHeaderViewsCount()>0){
                            points.setVisibility(View.GONE);
                        }else{
                            points.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Needed when the list shrinks to empty or parsing fails, because setAdapter only runs in
        // the success branch.
        if (adapter != null) {// 列表已换，通知适配器
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles STATE1 messages whose obj is a JSON string with a "list" array; an empty string
     * returns early, and other codes fall through the switch.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE1:
                    String response_str = (String) msg.obj;
                    System.out.println(response_str);
                    if (TextUtils.isEmpty(response_str)) {
                        return;
                    }
                    try {
                        JSONArray array = new JSONObject(response_str).getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject vobj = array.getJSONObject(i);
                            BrankVO vo = new BrankVO();
                            vo.setBank_branch(vobj.getString("bank_branch"));
                            vo.setBank_cardno(vobj.getString("bank_cardno"));
                            vo.setBank_name(vobj.getString("bank_name"));
                            vo.setId_account(vobj.getString("id_account"));
                            vo.setId_bank(vobj.getString("id_bank"));
                            vo.setRealname(vobj.getString("realname"));
                            vo.setPhone(vobj.getString("phone"));
                            vo.setLogo(vobj.getString("logo"));
                            vo.setBg_color(vobj.getString("bg_color"));
                            vo.setBg_logo(vobj.getString("bg_logo"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

    };

    /**
     * Caches a row's subviews in the row's tag so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        public SwipeLayout      swipeLayout;
        public ImageView        logoImage;
        public ImageView        bgImage;
        public CustomTextView   brankname;
        public CustomTextView   brankno;
        public ImageView        bg_co;
        public RelativeLayout   show_delete;
        public TextView         tv_delete;
        public RelativeLayout   rl_click;

        public ViewHolder(View convertView) {
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipeLayout);
            logoImage = (ImageView) convertView.findViewById(R.id.bankitem);
            bgImage = (ImageView) convertView.findViewById(R.id.brank_bg_item);
            brankname = (CustomTextView) convertView.findViewById(R.id.brank_name);
            brankno = (CustomTextView) convertView.findViewById(R.id.brank_number);
            bg_co = (ImageView) convertView.findViewById(R.id.bg_co);
            show_delete = (RelativeLayout) convertView.findViewById(R.id.show_delete);
            tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            rl_click = (RelativeLayout) convertView.findViewById(R.id.rl_click);
        }

        /**
         * Returns the holder stored in the tag, creating and attaching one the first time a view
         * is seen.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }
    }

    /**
     * Counts and binds straight from myBanks. It exists only after processBankData has assigned
     * that field, so getCount never sees a null list.
     */
    public class MyBrankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myBanks.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 赋值操作
            if (convertView == null) {
                // A new row is inflated only when the list has no recycled view to hand back.
                convertView = View.inflate(context, R.layout.brank_item_view, null);
            }
            final ViewHolder holder = ViewHolder.getHolder(convertView);

            BrankVO vo = myBanks.get(position);
            // The name is set only when bank_branch is non-empty, and the number only when
            // bank_cardno is non-empty; otherwise the row keeps the text of its recycled view.
            if (vo.getBank_branch() != null && !vo.getBank_branch().equals("")) {
                holder.brankname.setText(vo.getBank_name());
            }

            String photo = vo.getLogo();

            if (photo != null && !photo.equals("")) {
                MyImageLoader.instance().listLoaderImages(photo, holder.logoImage, 0);
            }

            String bg_photo = vo.getBg_logo();
            // The background logo is passed on without the empty check the logo gets.
            MyImageLoader.instance().listLoaderImages(bg_photo, holder.bgImage, 0);
            if (vo.getBank_cardno() != null && !vo.getBank_cardno().equals("")) {
                holder.brankno.setText(vo.getBank_cardno());
            }

            if (vo.getBg_color() != null && !vo.getBg_color().equals("")) {
                // Skipped for an empty color. A non-empty value that Color.parseColor cannot read
                // throws from getView.
                chageview(vo.getBg_color(), holder.bg_co);
            }

            // Calls show() on every open row first, then showdel() on this row's SwipeLayout.
            holder.show_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    for (SwipeLayout swipeLayout : swipeLayouts) {
                        swipeLayout.show();

                    }
                    holder.swipeLayout.showdel();
                }
            });

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // position was captured when the row was bound. The delete is sent with that
                    // card's id before the entry is removed, and notifyDataSetChanged then rebinds
                    // every row. For example, deleting position 1 of 3 moves the third card to
                    // position 1 with a new listener.
                    resquestDelete(myBanks.get(position).getId_account());
                    myBanks.remove(position);
                    // After the last card goes, edit mode ends, the footer comes back and
                    // updateData may restore the header; points then shows only if no header is
                    // present.
                    if (myBanks.size() == 0) {// 数组没数据了，点完成还原状态点
                        views.setVisibility(View.VISIBLE);
                        tv.setText("管理");
                        flag = true;
                        updateData();
                        if (select_bank.getHeaderViewsCount() == 0) {
                            points.setVisibility(View.VISIBLE);
                        }else{
                            points.setVisibility(View.GONE);
                        }

                    } else {
                        tv.setClickable(true);
                    }

                    notifyDataSetChanged();
                }
            });

            // Keeps swipeLayouts in step with the open rows: onOpen adds the layout and onClose
            // removes it, and each also sets the row's setisok flag.
            holder.swipeLayout.setOnSwipeStateChangeListener(new SwipeLayout.OnSwipeStateChangeListener() {
                public void onOpen(SwipeLayout swipeLayout) {
                    holder.swipeLayout.setisok(true);
                    swipeLayouts.add(swipeLayout);
                }

                public void onClose(SwipeLayout swipeLayout) {
                    holder.swipeLayout.setisok(false);
                    swipeLayouts.remove(swipeLayout);
                }
            });
            holder.rl_click.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SelectMoneyActivity.this, "Yinhangka_Yinhangkaliebiao");
                    // Opens withdrawal for this card's id_account with type "1".
                    Intent in = new Intent(SelectMoneyActivity.this, TakeBrankMoneyActivity.class);
                    in.putExtra("id_account", myBanks.get(position).getId_account());
                    in.putExtra("type", "1");// 1：银行卡 2:微信钱包
                    startActivity(in);

                }
            });
            // Applies the current mode to every row as it binds, which is why the toggle calls
            // notifyDataSetChanged.
            if (flag) {
                holder.rl_click.setClickable(true);
                holder.swipeLayout.hide();
            } else {
                holder.rl_click.setClickable(false);
                holder.swipeLayout.show();

            }

            return convertView;
        }

    }

    /**
     * Open swipe rows, shared by the scroll listener, the show_delete handler and the swipe
     * callbacks.
     */
    private ArrayList<SwipeLayout> swipeLayouts = new ArrayList<SwipeLayout>();

    /** 改变每个条目的颜色 */
    public void chageview(String color, ImageView view) {
        // Builds a rounded rectangle filled with the given color and outlined by a 3-pixel white
        // stroke.
        int strokeWidth = 3;
        int strokeColor = Color.parseColor("#ffffffff");
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a color name, and throws
        // IllegalArgumentException for anything else.
        int fillColor = Color.parseColor(color);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        // Eight values hold an x and a y radius for each of the four corners, so every corner is
        // rounded by 15 pixels.
        gd.setCornerRadii(new float[] { 15, 15, 15, 15, 15, 15, 15, 15 });
        gd.setStroke(strokeWidth, strokeColor);
        view.setBackgroundDrawable(gd);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume opened under the same name.
        MobclickAgent.onPageEnd("提现");
        MobclickAgent.onPause(this);
    }
}
