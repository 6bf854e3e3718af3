/*
 * Lets the user withdraw money from their balance to an account picked on the previous screen,
 * identified by the id_account and type intent extras. On creation it posts a cashOut request, and
 * the reply fills in the destination text, the expected arrival time and the available balance,
 * which is kept in amount. A text watcher on the amount field tidies what is typed and enables the
 * withdraw button only for values of at least 5 that do not exceed amount. Tapping the button
 * posts doCashOut with the entered amount. A success reply opens a full-screen popup whose confirm
 * button starts TakeMoneyActivity and closes this one.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeBrankMoneyActivity extends Activity implements OnClickListener {

    private CustomEiteTextView input_money;
    private CustomButtonTextView gocashout;// 立刻提现
    private CustomTextView cashout;// 全部提现
    private CustomTextView tv_where;// 提现到哪里的文字描述
    private CustomTextView tv_bankname;// 银行卡的信息
    private CustomTextView desc;
    private RelativeLayout ishide;
    private CustomTextView time;// 预计到了时间
    private CustomTextView money;// 我的余额
    /**
     * Account id from the intent extra, sent unchanged in both the cashOut and doCashOut requests.
     */
    private String id_account;
    /**
     * Also read from the intent. "1" shows the bank-name line here and in the success popup, and
     * any other value (or null) hides it.
     */
    private String type; // 1 银行卡提现
    /**
     * These three are filled from the cashOut reply in processData. The success popup shows the
     * doCashOut reply's own values instead.
     */
    private String title;
    private String content;
    private String account_time;
    /**
     * Available balance as text from the cashOut reply. It stays null until that reply is parsed,
     * and the text watcher, onClick and allcashout all compare against it.
     */
    private String amount;
    /**
     * Created anew on each successful withdrawal. The confirm listener checks it for null before
     * dismissing.
     */
    private PopupWindow mPopupWindow;
    /**
     * Root layout, used only as the anchor view when the success popup is shown.
     */
    private LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takebrankmoney);

        // Both extras are read once here and reused by every request and by the visibility checks
        // on type.
        id_account = getIntent().getStringExtra("id_account");
        type = getIntent().getStringExtra("type");
        initView();
    }

    public void back(View v) {
        hideSoftKeyBoard();
        finish();
    }

    // 隐藏虚拟软键盘
    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view holds focus, and the window token can also be
        // null, so the hide call is skipped in either case.
        if (imm != null && getCurrentFocus() != null) {
            IBinder ib = getCurrentFocus().getWindowToken();
            if (ib != null) {
                imm.hideSoftInputFromWindow(ib, 0);
            }
        }
    }

    /**
     * 初始化view以及网络数据
     */
    private void initView() {
        parent = (LinearLayout) findViewById(R.id.parent);
        cashout = (CustomTextView) findViewById(R.id.cashout);
        tv_where = (CustomTextView) findViewById(R.id.tv_where);
        tv_bankname = (CustomTextView) findViewById(R.id.tv_bankname);
        desc = (CustomTextView) findViewById(R.id.desc);
        ishide = (RelativeLayout) findViewById(R.id.ishide);
        time = (CustomTextView) findViewById(R.id.time);
        money = (CustomTextView) findViewById(R.id.money);
        input_money = (CustomEiteTextView) findViewById(R.id.input_money);
        gocashout = (CustomButtonTextView) findViewById(R.id.gocashout);
        // The button starts unclickable. The text watcher turns it on only once the typed amount
        // passes its checks.
        gocashout.setOnClickListener(this);
        gocashout.setClickable(false);
        // All validation runs in onTextChanged. Any setText below fires this watcher again with
        // the rewritten text, so the checks are repeated on the corrected value.
        input_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is captured before any rewrite, and the numeric checks further down
                // parse this captured value.
                String text = s.toString();
                // An empty field restores the neutral state: the "withdraw all" link is active
                // again, the withdraw button is off, and the time/balance row replaces the error
                // line.
                if ("".equals(input_money.getText().toString().trim())) {// 如果文本框为空！
                    cashout.setText("全部提现");
                    cashout.setTextColor(Color.rgb(89, 107, 150));
                    cashout.setClickable(true);

                    gocashout.setBackgroundResource(R.drawable.button_corn_d);
                    gocashout.setClickable(false);// 设置不可点击

                    // 隐藏描述DESC
                    ishide.setVisibility(View.VISIBLE);
                    desc.setVisibility(View.GONE);

                } else if (".".equals(text)) {// 当前输入的是点儿"."的情况
                    // A lone dot becomes "0." with the cursor at the end. The watcher then re-runs
                    // on "0." and takes the leading-zero path.
                    input_money.setText("0.");
                    input_money.setSelection(input_money.getText().toString().length());
                } else {
                    if (s.toString().contains(".")) {
                        // Keeps at most two decimals. For example, "12.345" has the dot at index
                        // 2, and 6 - 1 - 2 = 3 > 2, so it is cut to subSequence(0, 5) = "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {// 当.以后小数点输入的位数超过两位的情况下
                            s = s.toString()
                                    .subSequence(
                                            0,
                                            s.toString().indexOf(".") + 3);
                            input_money.setText(s);
                            input_money.setSelection(s.length());
                        }
                    }
                    if (s.toString().trim().substring(0).equals(".")) {
                        // 当文本被读到第一个字符为点儿的时候
                        s = "0" + s;
                        input_money.setText(s);
                        input_money.setSelection(2);
                    }

                    // A leading zero may only be followed by a dot. For example, "05" has "5" at
                    // index 1, so the field is reset to "0" with the cursor after it.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            input_money.setText(s.subSequence(0, 1));
                            input_money.setSelection(1);
                        } else {
                            // Any value of the form "0." or "0.xx" parses below 1, so it lands in
                            // the under-5 state with the button off and the minimum-amount warning
                            // in red.
                            if (Float.parseFloat(text) < 5) {
                                // 判断输入的金额是否小于5
                                gocashout
                                        .setBackgroundResource(R.drawable.button_corn_d);// 设置不可提现按钮背景
                                gocashout.setClickable(false);// 设置不可点击
                                cashout.setText("提现金额不能小于5元");
                                cashout.setTextColor(Color.rgb(240, 76, 66));
                                cashout.setClickable(false);

                            } else {
                                gocashout
                                        .setBackgroundResource(R.drawable.button_corn_qh);// 设置可提现按钮背景
                                gocashout.setClickable(true);// 设置可点击

                                cashout.setText("全部提现");
                                cashout.setTextColor(Color.rgb(89, 107, 150));
                                cashout.setClickable(true);

                                if (Float.parseFloat(text) > Float
                                        .parseFloat(amount)) {
                                    // 判断输入的金额是否超过可提现金额
                                    gocashout
                                            .setBackgroundResource(R.drawable.button_corn_d);// 设置不可提现按钮背景
                                    gocashout.setClickable(false);// 设置不可点击
                                    ishide.setVisibility(View.GONE);
                                    desc.setVisibility(View.VISIBLE);
                                    desc.setText("你输入的金额超过了当前金额");
                                } else {
                                    gocashout.setBackgroundResource(R.drawable.button_corn_qh);// 设置可提现按钮背景
                                    gocashout.setClickable(true);// 设置可点击
                                    ishide.setVisibility(View.VISIBLE);
                                    desc.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        // This covers text without a leading zero. For example, "3" or "4.99"
                        // gives the under-5 state, while "20" passes on to the balance comparison.
                        if (Float.parseFloat(text) < 5) {
                            // 判断输入的金额是否小于5
                            gocashout
                                    .setBackgroundResource(R.drawable.button_corn_d);// 设置不可提现按钮背景
                            gocashout.setClickable(false);// 设置不可点击

                            cashout.setText("提现金额不能小于5元");
                            cashout.setTextColor(Color.rgb(240, 76, 66));
                            cashout.setClickable(false);
                        } else {
                            gocashout
                                    .setBackgroundResource(R.drawable.button_corn_qh);// 设置可提现按钮背景
                            gocashout.setClickable(true);// 设置可点击

                            cashout.setText("全部提现");
                            cashout.setTextColor(Color.rgb(89, 107, 150));
                            cashout.setClickable(true);
                            // A null amount means the balance has not arrived yet, so any amount
                            // is treated as too large and the button stays off until it loads.
                            if (amount == null || Float.parseFloat(text) > Float.parseFloat(amount)) {
                                // 判断输入的金额是否超过可提现金额
                                gocashout
                                        .setBackgroundResource(R.drawable.button_corn_d);// 设置不可提现按钮背景
                                gocashout.setClickable(false);// 设置不可点击
                                ishide.setVisibility(View.GONE);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText("你输入的金额超过了当前金额");
                            } else {
                                gocashout.setBackgroundResource(R.drawable.button_corn_qh);// 设置可提现按钮背景
                                gocashout.setClickable(true);// 设置可点击
                                ishide.setVisibility(View.VISIBLE);
                                desc.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            // Left empty, since all the work happens in onTextChanged.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Called after every view is bound, because processData writes the reply straight into
        // them.
        getData();
    }

    // 获取网络数据
    private void getData() {
        String url = Constant.ConValue.PATH + "cashOut";
        // 创建StringRequest对象
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        processData(response);
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "网络出现异常", Toast.LENGTH_SHORT)
                        .show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The server reads one form field, "json", holding the DES-encrypted member id
                // from shared preferences, id_account and type. If building it throws, the trace
                // is printed and an empty map is returned, since the put into params is the last
                // step.
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                try {
                    jsondata.put("id_member", Des
                            .encryptDES(SharedPreferencesUtils
                                    .getStringValue(TakeBrankMoneyActivity.this,
                                            "id_member")));
                    jsondata.put("id_account", id_account);
                    jsondata.put("type", type);
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // 设置标志
        postRequest.setTag("cashOut");

        // 设置请求的重试机制
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        // 把StringRequest对象压入队列中
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
                this);
    }

    // 处理网络数据
    protected void processData(String response) {
        try {
            // getString and getJSONObject throw on a missing key, landing in the catch below.
            // Fields assigned before the failure keep their new values, and the rest keep their
            // old ones.
            JSONObject mJsonObject = new JSONObject(response);
            String error = mJsonObject.getString("error");
            // The error value "0" marks success. Any other value shows the server's description as
            // a toast.
            if ("0".equals(error)) {
                JSONObject list = mJsonObject.getJSONObject("list");
                title = list.getString("title");
                content = list.getString("content");
                account_time = list.getString("account_time");
                amount = list.getString("amount");
                // 展示网络数据

                tv_where.setText(title);
                time.setText("预计" + account_time + "前到账");
                // The balance is shown with a trailing comma, followed by the layout's next text.
                money.setText(amount + " ,");
                tv_bankname.setText(content);

                // The bank-name line is shown only for type "1".
                if ("1".equals(type)) {
                    tv_bankname.setVisibility(View.VISIBLE);
                } else {
                    tv_bankname.setVisibility(View.GONE);
                }

            } else {
                String description = mJsonObject.getString("description");
                Toast.makeText(TakeBrankMoneyActivity.this, description,
                        Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the withdraw button is wired to this listener. The "withdraw all" link goes through
        // allcashout instead.
        switch (v.getId()) {
            case R.id.gocashout:
                // Records an analytics event for the withdraw tap before anything else.
                MobclickAgent.onEvent(this, "Lijitixian_Tixianjiemian");
                hideSoftKeyBoard();
                // An empty field sends nothing.
                String cashmoney = input_money.getText().toString().trim();
                if (!"".equals(cashmoney)) {
                    if (cashmoney.endsWith(".")) {
                        // A trailing dot is completed before parsing and sending. For example,
                        // "12." becomes "12.00".
                        cashmoney = cashmoney + "00";
                    }
                    // 再次判断一次提现金额是否满足条件
                    if (Float.parseFloat(cashmoney) > Float.parseFloat(amount)) {
                        // 判断输入的金额是否超过可提现金额
                        ishide.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);
                        desc.setText("你输入的金额超过了当前金额");
                    } else {
                        getMoney(cashmoney);
                    }
                }
                break;
        }
    }

    /**
     * 获得提现金额
     *
     * @param cashmoney
     */
    private void getMoney(final String cashmoney) {

        // Performs the actual withdrawal of cashmoney, which is captured as final so getParams can
        // read it when Volley builds the body.
        String url = Constant.ConValue.PATH + "doCashOut";
        // 创建StringRequest对象
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // 处理数据
                        processCashoutData(response);
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "网络出现异常", Toast.LENGTH_SHORT)
                        .show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same body as cashOut, plus cash_amount holding the text exactly as it was after
                // the dot completion in onClick.
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                try {
                    jsondata.put("id_member", Des
                            .encryptDES(SharedPreferencesUtils
                                    .getStringValue(TakeBrankMoneyActivity.this,
                                            "id_member")));
                    jsondata.put("id_account", id_account);
                    jsondata.put("type", type);
                    jsondata.put("cash_amount", cashmoney);

                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // 设置标志
        postRequest.setTag("cashOut");

        // 设置请求的重试机制（提现不可重发）
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, 1.0f));
        // 把StringRequest对象压入队列中
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
                this);

    }

    /**
     * 处理网络提现返回的数据
     *
     * @param response
     */
    protected void processCashoutData(String response) {
        try {
            // A reply without the error key, or a successful one missing a list field, is caught
            // and only printed, so no popup appears.
            JSONObject mJsonObject = new JSONObject(response);
            String error = mJsonObject.getString("error");
            if ("0".equals(error)) {
                JSONObject mObject = mJsonObject.getJSONObject("list");
                // These locals hide the fields of the same names, so the popup shows what
                // doCashOut returned.
                String title = mObject.getString("title");
                String content = mObject.getString("content");
                String cash_amount = mObject.getString("cash_amount");
                String account_time = mObject.getString("account_time");
                showPopupWindow(title, content, cash_amount, account_time);
            } else {
                String description = mJsonObject.getString("description");
                Toast.makeText(getApplicationContext(), description,
                        Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示提现成功的提示信息
     */
    private void showPopupWindow(String title, String content,
                                 String cash_amount, String account_time) {
        // Builds the success popup from its own layout. Its money view is separate from the
        // activity's money field.
        View contentView = View.inflate(this, R.layout.cashout_sucess, null);
        TextView cashout_times = (TextView) contentView
                .findViewById(R.id.cashout_time);
        TextView cashout_bank = (TextView) contentView
                .findViewById(R.id.cashout_bank);
        TextView titles = (TextView) contentView.findViewById(R.id.title);
        TextView money = (TextView) contentView.findViewById(R.id.money);

        CustomTextView confirm = (CustomTextView) contentView
                .findViewById(R.id.confirm);

        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the popup, then moves on to TakeMoneyActivity and finishes this screen
                // so back does not return to it.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    Intent take = new Intent();
                    take.setClass(TakeBrankMoneyActivity.this,
                            TakeMoneyActivity.class);
                    startActivity(take);
                    finish();
                }
            }
        });

        // 显示金额时后边补零儿
        if (cash_amount.contains(".")) {
            if (cash_amount.matches("\\d+.\\d")) {
                money.setText(cash_amount + "0");
            } else {
                money.setText(cash_amount);
            }

        } else {
            money.setText(cash_amount + ".00");
        }
        cashout_times.setText("预计到" + account_time + "前到帐");// 到帐时间
        // As on the main screen, only type "1" shows the bank line. The title is set in both
        // branches.
        if ("1".equals(type)) {
            // 这是银行卡提现
            titles.setText(title);
            cashout_bank.setVisibility(View.VISIBLE);
            cashout_bank.setText(content);

        } else {
            // 非银行卡提现
            cashout_bank.setVisibility(View.GONE);
            titles.setText(title);

        }

        // Fills the whole window and is focusable, so touches go to the popup until it is
        // dismissed.
        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        // The ARGB value is black with alpha 0xb0, which dims the screen behind the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Centred over the root layout. The anchor only supplies the window token.
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 全部提现
     */
    public void allcashout(View v) {
        // Records an analytics event for the "withdraw all" tap.
        MobclickAgent.onEvent(this, "Quanbutixian_Tixianjiemian");
        hideSoftKeyBoard();
        // Does nothing until processData has stored the balance.
        if (amount == null) {// 余额还没取到
            return;
        }
        if (gocashout != null) {
            // This is provisional. The setText below triggers the watcher, which may turn the
            // button off again; a balance of "3.2", for example, fails the minimum of 5.
            gocashout.setClickable(true);
        }
        if (input_money != null) {
            input_money.setText(amount);
            // Puts the cursor after the copied balance so further typing appends to it.
            input_money.setSelection(amount.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the application to cancel pending requests queued with this activity, so no reply
        // handler touches views after it is destroyed.
        SuperMarketApplication.getInstance().cancelPendingRequests(this);
    }
}
