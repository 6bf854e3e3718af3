/*
 * Shows the login screen and signs a member in either with phone number and password or through
 * WeChat authorization. Two text watchers share the isnameEmpty and ispasswordEmpty flags so the
 * login button is enabled only while both fields hold non-blank text. A password login posts one
 * JSON string, in the form field "json", to the login endpoint through the application's Volley
 * queue. On success it copies the member fields into SharedPreferences, sets loginsucess, starts
 * MainActivity and exits the screens tracked by ScreenManagers. WeChat login runs Umeng OAuth,
 * fetches the platform user info and posts it with device and city data to wxLogin, opening
 * BindPhoneActivity when bind_status is "1"; requests queued with this activity are cancelled in
 * onStop.
 */
package com.cytalin.pailifan.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.BindPhoneActivity;
import com.cytalin.pailifan.activity.ForgetPasswordActivity;
import com.cytalin.pailifan.activity.MainActivity;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.ClearEditText;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.cytalin.pailifan.view.ShowInformationDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
        ClearEditText.ChangeLisenner {
    /**
     * gologin submits the password login and starts out disabled; loginwechat starts the WeChat
     * authorization flow.
     */
    private CustomButtonTextView gologin, loginwechat;
    private ClearEditText user_name, password;
    /**
     * True while the trimmed text of the matching field is empty. Each TextWatcher writes its own
     * flag and reads the other's, so the button enables only when both are false. Both start true
     * to match the disabled button.
     */
    boolean isnameEmpty = true, ispasswordEmpty = true;
    /**
     * Set by the first Enter press with an empty password, so the "password empty" dialog only
     * appears on a later Enter press; change() clears it again.
     */
    boolean isnull = false;

    private UMSocialService mController; // 友盟的登录

    /**
     * One toast reused by showToast, so a new message replaces the old text instead of stacking
     * another toast.
     */
    private Toast mToast;
    /**
     * Progress dialog shared by password login, WeChat authorization and wxLogin. It is created
     * lazily, and every network or auth callback dismisses it if it is showing.
     */
    private ProgressWheelDialog mDialog;
    private ShowInformationDialog infoDialog;// 提示信息Dialog
    /**
     * Holds this same activity; callbacks use it for the isFinishing check, for preference writes
     * and for toasts.
     */
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login);
        // Registers the WeChat handler with the Umeng social SDK so that the SHARE_MEDIA.WEIXIN
        // authorization in loginWeChat has a platform to use.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 获取对应的UMSocialService
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        // Resets the "isnotpageone" preference to false each time this screen is created.
        SharedPreferencesUtils.putBoolean(this, "isnotpageone", false);
        infoDialog = new ShowInformationDialog();// 提示信息Dialog
        // Must run after setContentView, because initView looks up views by id in that layout.
        initView();
    }

    private void initView() {
        loginwechat = (CustomButtonTextView) findViewById(R.id.loginwechat);
        loginwechat.setOnClickListener(this);
        user_name = (ClearEditText) findViewById(R.id.user_name);
        password = (ClearEditText) findViewById(R.id.password);
        gologin = (CustomButtonTextView) findViewById(R.id.gologin);
        // The button starts disabled with the wqh background. The watchers below switch it between
        // wqh (disabled) and qh (enabled), always together with setEnabled.
        gologin.setEnabled(false);
        gologin.setBackgroundResource(R.drawable.button_corn_wqh);
        gologin.setOnClickListener(this);
        CustomTextView retbtn = (CustomTextView) findViewById(R.id.retbtn);
        retbtn.setOnClickListener(this);
        CustomTextView regist = (CustomTextView) findViewById(R.id.regist);
        regist.setOnClickListener(this);
        CustomTextView forget_pass = (CustomTextView) findViewById(R.id.forget_pass);
        forget_pass.setOnClickListener(this);
        // Runs on every edit of the user name. The text is trimmed, so a whitespace-only name such
        // as "  " counts as empty and keeps the button disabled even when a password is present.
        user_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(user_name.getText().toString().trim())) {
                    isnameEmpty = false;
                    if (ispasswordEmpty) {
                        gologin.setEnabled(false);
                        gologin.setBackgroundResource(R.drawable.button_corn_wqh);
                    } else {
                        gologin.setEnabled(true);
                        gologin.setBackgroundResource(R.drawable.button_corn_qh);
                    }

                } else {
                    isnameEmpty = true;
                    gologin.setEnabled(false);
                    gologin.setBackgroundResource(R.drawable.button_corn_wqh);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mirror of the name watcher. Whichever field changes last, the button ends up enabled
        // only when both flags are false: name "138…" plus password "abc" enables it, and clearing
        // either field disables it.
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(password.getText().toString().trim())) {
                    ispasswordEmpty = false;
                    if (isnameEmpty) {
                        gologin.setEnabled(false);
                        gologin.setBackgroundResource(R.drawable.button_corn_wqh);
                    } else {
                        gologin.setEnabled(true);
                        gologin.setBackgroundResource(R.drawable.button_corn_qh);
                    }

                } else {
                    ispasswordEmpty = true;
                    gologin.setEnabled(false);
                    gologin.setBackgroundResource(R.drawable.button_corn_wqh);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepts release of the Enter key for the whole window so that Enter submits the form
        // like the login button.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!TextUtils.isEmpty(user_name.getText().toString().trim())) {
                        // The password is tested untrimmed here. A whitespace-only password passes
                        // this check and is then rejected by isNotEmpty, which shows its own
                        // dialog.
                        if (!TextUtils.isEmpty(password.getText().toString())) {
                            // Hides the keyboard before submitting so it does not cover the
                            // progress dialog.
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager.isActive()) {
                                inputMethodManager.hideSoftInputFromWindow(
                                        getCurrentFocus().getWindowToken(), 0);
                            }
                            // Re-checks both trimmed values. On failure isNotEmpty shows the
                            // matching dialog and no request is sent.
                            if (isNotEmpty()) {
                                goLogin();
                            }
                        } else {
                            // The first Enter with an empty password only sets isnull; a second
                            // Enter shows the dialog. Example: Enter, Enter gives one dialog, and
                            // after change() resets isnull the next Enter is silent again.
                            if (isnull) {
                                if (infoDialog != null)
                                    infoDialog.showInformation(LoginActivity.this,
                                            "登录密码不能为空");
                            } else {
                                isnull = true;
                            }

                        }
                    } else {
                        if (infoDialog != null)
                            infoDialog.showInformation(LoginActivity.this,
                                    "用户名不能为空");
                        // An empty user name consumes the event by returning true, so super never
                        // sees it; every other path falls through to the default dispatch.
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retbtn:
                // Hides the keyboard before closing so it does not stay open over the previous
                // screen.
                hideSoftKeyBoard();
                finish();
                break;
            case R.id.regist:// 注册
                Intent mIntent = new Intent(LoginActivity.this,
                        RegistersActivity.class);
                startActivity(mIntent);
                // Adds this activity to ScreenManagers, the same manager whose exit() runs after a
                // successful password login.
                ScreenManagers.getScreenManager().addActivity(this);
                break;
            case R.id.gologin:// 登录
                MobclickAgent.onEvent(LoginActivity.this, "event_login");
                // The analytics event is logged on every tap, even when the empty-field check then
                // blocks the request.
                if (isNotEmpty()) {
                    hideSoftKeyBoard();
                    goLogin();
                }
                break;
            case R.id.forget_pass:// 忘记密码
                MobclickAgent.onEvent(LoginActivity.this, "event_forget_password");
                ScreenManagers.getScreenManager().addActivity(this);
                Intent in = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
                in.putExtra("title", "忘记密码");
                // Passes the title and page_info "1" as string extras to ForgetPasswordActivity.
                in.putExtra("page_info", "1");
                startActivity(in);
                break;
            case R.id.loginwechat:// 微信授权登录
                MobclickAgent.onEvent(LoginActivity.this, "Weixinshouquan_Denglu,");
                loginWeChat();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard for the focused view's window. It does nothing when the input
     * service, the focused view or its window token is missing.
     */
    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {

            IBinder ib = getCurrentFocus().getWindowToken();
            if (ib == null)
                return;
            imm.hideSoftInputFromWindow(ib, 0);// 隐藏键盘
        }
    }

    /**
     * Lazily creates the shared progress dialog and shows it with the login prompt; show2Dialog
     * does the same with a loading prompt.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
        }
        mDialog.setPrompt("正在登录...");
        mDialog.show();
    }

    /**
     * 登录
     */
    private void goLogin() {
        // The dialog is shown before the request is queued, and both Volley listeners below
        // dismiss it when the request ends.
        showDialog();
        String url = Constant.ConValue.PATH + "login";
        // On success the raw response body goes to processLoginData after the dialog closes. The
        // error listener only dismisses the dialog, so a failed request ends without a message.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        processLoginData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                String uuid = Constant.getLocaldeviceId(LoginActivity.this);
                try {
                    jsondata.put("password", password.getText().toString()
                            .trim());
                    jsondata.put("serialno", uuid);
                    String cityId = SharedPreferencesUtils.getStringValue(LoginActivity.this, "cityId");
                    // A missing or empty stored cityId is still sent, as city "", so the key is
                    // always present.
                    if (cityId != null && !cityId.equals("")) {
                        jsondata.put("city", cityId);
                    } else {
                        jsondata.put("city", "");
                    }
                    PackageManager pm = getPackageManager();
                    PackageInfo pi;
                    // getPackageInfo can throw NameNotFoundException. The generic catch below
                    // swallows it, and because "json" is put last, params is then returned empty.
                    pi = pm.getPackageInfo(getPackageName(), 0);
                    String ver = pi.versionName;
                    jsondata.put("platform", "android");
                    jsondata.put("version", ver);
                    jsondata.put("phone", user_name.getText().toString().trim());
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setTag("login");
        // 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued with this activity, which onStop passes to cancelPendingRequests.
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    /**
     * Shows the message centred in the shared toast. Each call posts its own cancel runnable on a
     * Handler bound to the calling thread's looper.
     */
    public void showToast(String message) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(message);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
        // 0.5秒后自动销毁Toast
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mToast != null)
                    mToast.cancel();
            }
        }, 500);
    }

    protected void processLoginData(String response) {
        // A null or empty response is ignored, with no message to the user.
        if (!TextUtils.isEmpty(response)) {
            JSONObject mJsonObject = null;
            try {
                mJsonObject = new JSONObject(response);
                // "error" equal to "0" means success; any other value shows the server's
                // "description". A missing key throws JSONException, which is only logged.
                String error = mJsonObject.getString("error");
                if ("0".equals(error)) {
                    // All nine getString calls are evaluated before saveInfo runs. If any key is
                    // missing, nothing is saved and loginsucess stays unset.
                    JSONObject login_infos = mJsonObject
                            .getJSONObject("memberlist");
                    saveInfo(login_infos.getString("sex"),
                            login_infos.getString("name"),
                            login_infos.getString("phone"),
                            login_infos.getString("age"),
                            login_infos.getString("address"),
                            login_infos.getString("head"),
                            login_infos.getString("id_member"),
                            login_infos.getString("bind_status"),
                            login_infos.getString("birthday"));
                    // 会员信息保存成功后再记为已登录
                    SharedPreferencesUtils.putBoolean(LoginActivity.this,
                            "loginsucess", true);
                    showToast("登录成功");
                    // MainActivity is started before exit() and finish(), so the new screen is
                    // already launched when the tracked screens close.
                    Intent in = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(in);
                    ScreenManagers.getScreenManager().exit();//登录成功之后，将所有的界面全部退出
                    finish();
                } else {
                    Toast.makeText(this, mJsonObject.getString("description"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登陆成功后的逻辑处理
     */

    private void saveInfo(String sex, String name, String phone, String age,
                          String address, String head, String id_member, String bind_status,String birthday) {
        // Stores each member field under a key equal to its parameter name. LoginActivity.this and
        // mContext are the same instance here.
        SharedPreferencesUtils.putString(LoginActivity.this, "sex", sex);
        SharedPreferencesUtils.putString(LoginActivity.this, "name", name);
        SharedPreferencesUtils.putString(LoginActivity.this, "phone", phone);
        SharedPreferencesUtils.putString(LoginActivity.this, "age", age);
        SharedPreferencesUtils.putString(LoginActivity.this, "address", address);
        SharedPreferencesUtils.putString(LoginActivity.this, "head", head);
        SharedPreferencesUtils.putString(LoginActivity.this, "id_member", id_member);
        SharedPreferencesUtils.putString(mContext, "bind_status",bind_status);
        SharedPreferencesUtils.putString(mContext, "birthday", birthday);
    }

    /**
     * Checks the trimmed name before the password, so at most one dialog appears. It returns true
     * only when both trimmed values are non-empty.
     */
    private boolean isNotEmpty() {
        String username = user_name.getText().toString().trim();
        String pass = password.getText().toString().trim();
        boolean isNotEmpty = false;
        if (username == null || "".equals(username)) {
            if (infoDialog != null)
                infoDialog.showInformation(LoginActivity.this, "用户名不能为空");
        } else if (pass == null || "".equals(pass)) {
            if (infoDialog != null)
                infoDialog.showInformation(LoginActivity.this, "密码不能为空");
        } else {
            isNotEmpty = true;
        }
        return isNotEmpty;
    }

    /**
     * Callback from ClearEditText.ChangeLisenner; it clears isnull, so the next Enter with an
     * empty password is silent again and the one after shows the dialog.
     */
    @Override
    public void change() {
        isnull = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same "登录" name, so the analytics pair
        // matches.
        MobclickAgent.onPageStart("登录"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录"); // 统计页面
        MobclickAgent.onPause(this);
    }

    public void show2Dialog() {
        if (mDialog == null) {
            mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
        }
        mDialog.setPrompt("正在加载...");
        mDialog.show();
    }

    /**
     * Shows the loading dialog and starts Umeng OAuth for WEIXIN. On success it fetches the
     * platform user info and hands it to getLoginData; onError and onCancel only dismiss the
     * dialog.
     */
    public void loginWeChat() {
        show2Dialog();
        mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {// 授权成功时调用
                        // The dialog is dismissed only while the activity is not finishing. The
                        // info fetch below is started either way.
                        if (!mContext.isFinishing()) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                        // 获取相关授权信息
                        mController.getPlatformInfo(LoginActivity.this,
                                SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onComplete(int status,
                                                           Map<String, Object> info) {
                                        // Only status 200 with non-null info continues to the
                                        // server login. Any other result is only logged, and the
                                        // user sees nothing.
                                        if (status == 200 && info != null) {
                                            getLoginData(info);
                                        } else {
                                            Log.d("TestData",
                                                    "发生错误："
                                                            + status);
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

    /**
     * Shows the dialog again, because the authorization callback dismissed it before the user info
     * was fetched.
     */
    public void getLoginData(final Map<String, Object> info) {
        if (mDialog == null) {
            mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
        }
        mDialog.setPrompt("正在加载...");
        mDialog.show();
        String url = Constant.ConValue.PATH + "wxLogin";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        processWXLoginData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "网络出现异常", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Builds the wxLogin body the same way as the password login: one JSON string in
                // the form field "json", carrying the device serial, the city and the WeChat info.
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                String uuid = Constant.getLocaldeviceId(LoginActivity.this);
                try {
                    jsondata.put("serialno", uuid);
                    String cityId = SharedPreferencesUtils.getStringValue(LoginActivity.this, "cityId");
                    if (cityId != null && !cityId.equals("")) {
                        jsondata.put("city", cityId);
                    } else {
                        jsondata.put("city", "");
                    }
                    String id_member = SharedPreferencesUtils.getStringValue(LoginActivity.this, "id_member");
                    // An id_member already stored on the device is sent encrypted with
                    // Des.encryptDES; otherwise an empty string is sent.
                    if (id_member != null && !id_member.equals("")) {
                        jsondata.put("id_member", Des.encryptDES(id_member));
                    } else {
                        jsondata.put("id_member", "");
                    }
                    // Copies every platform info entry in as a string under its own key. A key
                    // named serialno, city or id_member would overwrite the value set above. A
                    // null value makes toString throw, which the catch swallows, leaving params
                    // without "json".
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        jsondata.put(key, info.get(key).toString());
                    }
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setTag("wxLogin");
        // Same 5000 ms timeout and default retry settings as the password login.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    protected void processWXLoginData(String response) {
        if (!TextUtils.isEmpty(response)) {
            // Logs the raw wxLogin response under the "test" tag before parsing.
            Log.i("test", response);
            try {
                JSONObject mJsonObject = new JSONObject(response);
                String error = mJsonObject.getString("error");
                if ("0".equals(error)) {
                    // member_info fields are written one by one. A missing key throws partway
                    // through, so the keys written before it stay saved while the later ones and
                    // the navigation are skipped.
                    JSONObject memberlist = mJsonObject.getJSONObject("member_info");
                    SharedPreferencesUtils.putString(mContext,"id_member", memberlist.getString("id_member"));
                    SharedPreferencesUtils.putString(mContext,"head", memberlist.getString("head"));
                    SharedPreferencesUtils.putString(mContext,"id_member_info", memberlist.getString("id_member_info"));
                    SharedPreferencesUtils.putString(mContext,"name", memberlist.getString("name"));
                    SharedPreferencesUtils.putString(mContext,"age", memberlist.getString("age"));
                    SharedPreferencesUtils.putString(mContext,"address", memberlist.getString("address"));
                    SharedPreferencesUtils.putString(mContext,"bind_status", memberlist.getString("bind_status"));
                    SharedPreferencesUtils.putString(mContext,"sex", memberlist.getString("sex"));
                    SharedPreferencesUtils.putString(mContext,"birthday", memberlist.getString("birthday"));
                    // bind_status "1" opens BindPhoneActivity with isshow "1" and a custom
                    // transition. Only the other branch stores the phone and shows the success
                    // toast.
                    if ("1".equals(memberlist.getString("bind_status"))) {
                        Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                        intent.putExtra("isshow", "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    } else {
                        showToast("登录成功");
                        SharedPreferencesUtils.putString(mContext,"phone", memberlist.getString("phone"));
                    }
                    // Both success branches close this screen. With bind_status "1",
                    // BindPhoneActivity has already been started above.
                    finish();
                } else {
                    Toast.makeText(mContext, mJsonObject.getString("description"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        // Runs whenever the activity stops being visible, for example when BindPhoneActivity or
        // another screen opens on top. Requests still queued with this activity are cancelled at
        // that point.
        super.onStop();
        SuperMarketApplication.getInstance().cancelPendingRequests(this);
    }
}
