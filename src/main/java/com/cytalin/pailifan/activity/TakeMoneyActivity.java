/*
 * Shows the member's wallet: each time the screen resumes it posts to the "myWallet" endpoint,
 * fills in the balance, the total cashed out and a numbered list of cash-out rules, and keeps the
 * balance and phone-binding status for later taps. The withdraw button either asks the user to
 * bind a phone or opens SelectMoneyActivity, and the record link fetches a page URL from
 * "getRebateExplain" and opens it in CollectCouponWebActivity. myHandler turns a bank-account list
 * response into extras for SelectMoneyActivity, or opens GiveMoneyActivity when the response has
 * no list. Requests are queued through SuperMarketApplication with this activity, and
 * cancelPendingRequests(this) runs in onStop.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeMoneyActivity extends Activity implements View.OnClickListener {
    private CustomTextView back;
    private Toast mToast;
    Context context;
    private CustomButtonTextView take_money;
    private CustomTextView cashouts;
    /**
     * tv is the text view inside the custom toast built in onCreate, not a rule line;
     * ProcessWalletData declares its own local tv for each rule.
     */
    CustomTextView tv, show_guizeone, show_guizetwo, show_guizethree, show_guizefour, show_guizefive;
    CustomTextView give_record;
    Toast toast;
    String ver;
    /**
     * Balance string from the last successful myWallet response, null before that; myHandler
     * passes it on as the "show" extra.
     */
    String show;
    private ProgressWheelDialog mDialog;
    /**
     * Null until a successful wallet response arrives; onClick treats only "0" as unbound, so a
     * tap before the response opens SelectMoneyActivity directly.
     */
    private String bind_phone_status;
    private LinearLayout market_take_money;
    /**
     * Rebuilt from scratch on every handled message, so bank accounts from an earlier response
     * never carry over.
     */
    List<BrankVO> brank_list;
    CustomTextView show_money;
    SpUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_takemoney);

        back = (CustomTextView) findViewById(R.id.retbtn);
        sp = new SpUtil(context);

        take_money = (CustomButtonTextView) findViewById(R.id.btn_take_money);
        show_money = (CustomTextView) findViewById(R.id.show_money);
        market_take_money = (LinearLayout) findViewById(R.id.market_take_money);
        cashouts = (CustomTextView) findViewById(R.id.desc);
        give_record = (CustomTextView) findViewById(R.id.give_record);
        give_record.setOnClickListener(this);
        back.setOnClickListener(this);
        take_money.setOnClickListener(this);

        // Builds a centred toast from the toastbg layout; its text goes through tv rather than
        // through Toast.makeText.
        View toastRoot = getLayoutInflater().inflate(R.layout.toastbg, null);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        tv = (CustomTextView) toastRoot.findViewById(R.id.TextViewInfo);
        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails, the stack trace is printed and ver stays null.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registers this screen with ScreenManagers so it can be tracked alongside the app's other
        // activities.
        ScreenManagers.getScreenManager().addActivity(this);

    }

    public void show() {
        // One dialog is created and then reused, so repeated calls from onResume show the same
        // dialog again instead of stacking new ones.
        if (mDialog == null) {
            mDialog = new ProgressWheelDialog(this
                    , R.style.Custom_Progress);
        }
        mDialog.setPrompt("正在加载...");
        mDialog.show();
    }

    /**
     * Shows the loading dialog, then queues the wallet request; the dialog is closed on success,
     * on an error response and on a network failure.
     */
    public void getWalletData() {
        show();

        String url = Constant.ConValue.PATH + "myWallet";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        // A missing "error", "amount", "cashout_rule", "cashout" or
                        // "bind_phone_status" key makes getString throw, and the catch below shows
                        // the network-error toast.
                        String error = mJsonObject.getString("error");
                        // Fields are read only when error is "0"; any other value shows its
                        // description.
                        if ("0".equals(error)) {
                            String amount = mJsonObject.getString("amount");
                            show = amount;
                            String cashout_rule = mJsonObject.getString("cashout_rule");
                            String cashout = mJsonObject.getString("cashout");
                            bind_phone_status = mJsonObject.getString("bind_phone_status");
                            // show and bind_phone_status are assigned before the views are filled,
                            // so they are already current if the user taps while the list is being
                            // built.
                            ProcessWalletData(amount, cashout_rule, cashout);
                        } else {
                            Toast.makeText(TakeMoneyActivity.this, mJsonObject.getString("description"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(TakeMoneyActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
                    }

                }
                // Runs even for an empty response body, so the dialog never stays up when there is
                // nothing to parse.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(TakeMoneyActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                try {
                    String id_member = SharedPreferencesUtils.getStringValue(TakeMoneyActivity.this, "id_member");
                    // Without a stored member id the key is left out and the server receives "{}".
                    if (id_member != null && !"".equals(id_member)) {
                        jsondata.put("id_member", Des.encryptDES(id_member));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server reads a single form field named "json" that holds the whole JSON
                // payload as a string.
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("myWallet");
        // 5000 ms initial timeout, at most one retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    /**
     * Rebuilds the rule list, then writes the cash-out total and balance; amount and cashout are
     * shown as the server sent them, with no number parsing.
     */
    protected void ProcessWalletData(String amount, String cashout_rule, String cashout) {

        if (cashout_rule != null) {
            // Clears the previous rules first, because this runs on every resume and would
            // otherwise append duplicates.
            market_take_money.removeAllViews();
            LinearLayout.LayoutParams params = null;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 参数根据父容器所需要的来设定
            //参数一为宽度,参数二为高度
            params.topMargin = 30; // 设置以像素为单位
            // Html.fromHtml drops the markup, so only the visible text is split and numbered.
            String text = Html.fromHtml(cashout_rule).toString().trim();

            // The empty check comes first so charAt(0) cannot throw; text that does not start with
            // '1' is shown as one unnumbered block.
            if (text.isEmpty() || text.charAt(0) != '1') {

                CustomTextView tv = new CustomTextView(context);
                tv.setLayoutParams(params);
                tv.setText(text);
                tv.setLineSpacing(12, 1);
                market_take_money.addView(tv);
            } else {

                // Splits on every run of one to three digits followed by a dot, e.g. "1.Min 10
                // 2.Once a day" gives ["", "Min 10 ", "Once a day"]; a decimal such as "2.5"
                // inside a rule is also a split point.
                String[] arr = text.split("\\d{1,3}\\.");

                // Length 1 means no number-dot pattern matched, e.g. "1 rule only", so the whole
                // text is shown once as "1.1 rule only".
                if (arr.length == 1) {
                    CustomTextView tv = new CustomTextView(context);
                    tv.setLayoutParams(params);
                    tv.setTextColor(Color.rgb(51, 51, 51));
                    tv.setText("1." + arr[0].trim());
                    tv.setLineSpacing(12, 1);
                    market_take_money.addView(tv);

                } else {

                    // Starts at 1 because the text begins with the first number, which leaves an
                    // empty arr[0]; items are renumbered by position rather than by the server's
                    // digits.
                    for (int i = 1; i < arr.length; i++) {
                        CustomTextView tv = new CustomTextView(context);
                        tv.setLayoutParams(params);
                        tv.setTextColor(Color.rgb(51, 51, 51));
                        tv.setText(i + "." + arr[i].trim());
                        tv.setLineSpacing(12, 1);
                        market_take_money.addView(tv);
                    }
                }
            }

        }
        cashouts.setText("您已累计提现: " + cashout + "元");
        show_money.setText(amount);
        // getWalletData's listener dismisses the dialog again after this returns; the isShowing
        // check makes the second call do nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("我的钱包");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from BindPhoneActivity or SelectMoneyActivity
        // refreshes the balance and the binding status.
        getWalletData();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("我的钱包");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.retbtn:
                finish();
                break;
            case R.id.give_record:
                MobclickAgent.onEvent(this, "Shouzhimingxi_Qianbao");
                getrebateAddress();
                break;
            case R.id.btn_take_money:
                MobclickAgent.onEvent(this, "Tixian_Qianbao");
                // Only the string "0" blocks withdrawal; any other value, including null, goes
                // straight to SelectMoneyActivity with no extras.
                if ("0".equals(bind_phone_status)) {
                    showDialog();
                } else {
                    Intent mIntent = new Intent(context, SelectMoneyActivity.class);
                    startActivity(mIntent);
                }

                break;
        }
    }

    /**
     * Acts only on messages with what == 1, whose obj must be a response string from a
     * bank-account list request.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    brank_list = new ArrayList<BrankVO>();
                    String response_str = (String) msg.obj;
                    if (!TextUtils.isEmpty(response_str)) {
                        try {

                            JSONObject response = new JSONObject(response_str);
                            // Any other error value is ignored with no message, but the dialog is
                            // still dismissed below.
                            if (response.get("error").equals("0")) {

                                // If "list" is present, even as an empty array,
                                // SelectMoneyActivity opens; without it the user is sent to
                                // GiveMoneyActivity.
                                if (response.has("list")) {

                                    JSONArray array = response.getJSONArray("list");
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
                                        brank_list.add(vo);

                                    }
                                    Bundle bundle = new Bundle();
                                    Intent bank = new Intent(TakeMoneyActivity.this, SelectMoneyActivity.class);
                                    // The list is cast to Serializable so it can travel in the
                                    // bundle under "mybanklist".
                                    bundle.putSerializable("mybanklist", (Serializable) brank_list);
                                    bank.putExtra("show", show);
                                    bank.putExtras(bundle);
                                    // A missing "account_time" throws here, after the list is
                                    // built, so no screen opens and the exception is only printed.
                                    bank.putExtra("account_time", response.getString("account_time"));
                                    startActivity(bank);
                                } else {
                                    Intent bank = new Intent(TakeMoneyActivity.this, GiveMoneyActivity.class);
                                    bank.putExtra("show", show);
                                    startActivity(bank);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed only when the response was non-empty; an empty message leaves
                        // any showing dialog up.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Shown when the account has no bound phone; the user either leaves the wallet or goes to
     * BindPhoneActivity, and onResume refreshes the status on return.
     */
    private void showDialog() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("为了保证您的账户安全,需要绑定验证过的手机号才可以提现,是否现在立即绑定手机号码?");
        // The positive button is "不绑定" (don't bind) and closes the whole wallet screen, not only
        // the dialog.
        builder.setPositiveButton("不绑定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Starts BindPhoneActivity but keeps this screen on the stack so the user comes back to a
        // refreshed wallet.
        builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent in = new Intent(getApplicationContext(), BindPhoneActivity.class);
                startActivity(in);
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    /**
     * Fetches the URL of the income-and-expense page and opens it in CollectCouponWebActivity
     * titled "收支明细"; no loading dialog is shown for this request.
     */
    public void getrebateAddress() {
        String url = Constant.ConValue.PATH + "getRebateExplain";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("error").equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("url", json.getString("url"));
                        intent.putExtra("name", "收支明细");
                        intent.setClass(TakeMoneyActivity.this, CollectCouponWebActivity.class);
                        startActivity(intent);
                    } else {
                        // A server-side failure is only printed, so the tap gives the user no
                        // visible result.
                        System.out.println(json.getString("description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsondata = new JSONObject();
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // Unlike getWalletData, the member id is sent without a null check; if
                    // encryption or the put throws, the exception is caught and the request still
                    // goes out with whatever keys were added before it.
                    jsondata.put("id_member", Des.encryptDES(SharedPreferencesUtils.getStringValue(TakeMoneyActivity.this, "id_member")));
                    jsondata.put("param", "5");
                    jsondata.put("platform", "android");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("getRebateExplain");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    /**
     * Maps the ideographic space 12288 to an ASCII space and shifts full-width forms down by
     * 65248, e.g. 65313 becomes 65 ('A'); all other characters are copied unchanged.
     */
    public static String ToDbc(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // The open range 65281..65374 lands on 33..126, the printable ASCII characters other
            // than space.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * The reverse of ToDbc: a space becomes 12288 and every other char below 127 is shifted up by
     * 65248, e.g. 'A' (65) becomes 65313; chars 127 and above are unchanged.
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the wallet and rebate requests queued with this activity, so their callbacks do
        // not open screens or show toasts once it is no longer visible.
        SuperMarketApplication.getInstance().cancelPendingRequests(this);
    }
}
