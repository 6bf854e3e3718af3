/*
 * Lists the images for one task: onCreate reads the id_task and activ_type extras and shows a
 * loading dialog, then a worker thread queues a POST to "getTaskImg/". The response string goes to
 * dataHandler, which flattens the nested image_list into one PicVO per logo and binds the result
 * to the ListView through UploadPicAdapter. The dialog is dismissed after each handled response,
 * on a network error and in onDestroy.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.adapter.UploadPicAdapter;
import com.cytalin.pailifan.bean.PicVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.ProgressWheelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPicActivity extends Activity implements View.OnClickListener {

    Context context;
    ListView pull;
    List<PicVO> uploadList;
    List<PicVO> lists;
    UploadPicAdapter adapter;
    private CustomTextView retbtn;
    SpUtil sp;
    private ProgressWheelDialog mDialog;
    String ver;
    /**
     * Task id from the launching intent; getParams sends it only when it is non-null.
     */
    String id_task;
    /**
     * Copied onto every PicVO built from the response, so the adapter sees the same type for every
     * row.
     */
    String activ_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        context = this;

        retbtn = (CustomTextView) findViewById(R.id.retbtn);
        retbtn.setOnClickListener(this);
        pull = (ListView)findViewById(R.id.upload_list);
        id_task = getIntent().getStringExtra("id_task");
        activ_type = getIntent().getStringExtra("activ_type");
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Loading starts once, from onCreate; there is no reload on resume.
        showloding();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.retbtn:
                finish();
                break;
        }
    }

    /**
     * Reuses one dialog across calls, then starts a new thread each time, so every call sends a
     * new request.
     */
    public void showloding() {
        //有前后台交互的时候调用此方法
        //显示菊花
        if (mDialog == null) {
            mDialog = new ProgressWheelDialog(this
                    , R.style.Custom_Progress);
        }
        mDialog.setPrompt("正在加载...");
        mDialog.show();
        //开始线程访问网络请求数据
        new Thread(shopThread).start();
    }

    /**
     * The thread only builds and enqueues the request; the response reaches the UI through
     * dataHandler, not through this thread.
     */
    Runnable shopThread = new Runnable() {
        public void run() {
            getUploadPic();
        }
    };

    public void getUploadPic() {

        String url = Constant.ConValue.PATH + "getTaskImg/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // what is left at 0, which is fine because dataHandler does not check it.
                Message msg = new Message();
                msg.obj = response;
                dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(context, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject jsondata = new JSONObject();
                try {
                    // Sends the app version name read in onCreate together with the fixed platform
                    // "android".
                    jsondata.put("version", ver);
                    jsondata.put("platform", "android");
                    if (id_task != null) {
                        jsondata.put("id_task", id_task);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }
        };

        postRequest.setTag("getTaskImg");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
    }

    /**
     * Created by a field initializer while the activity is being constructed, so it is bound to
     * the main thread and can safely touch the ListView and the adapter.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response_strss = (String) msg.obj;
            // Both lists are replaced on every response, so old rows disappear even when parsing
            // fails partway.
            uploadList = new ArrayList<>();
            lists = new ArrayList<>();
            if (!TextUtils.isEmpty(response_strss)) {
                JSONObject response = null;
                try {
                    response = new JSONObject(response_strss);
                    // With any error value other than "0" the list is left unchanged and only the
                    // dialog is closed.
                    if (response.get("error").equals("0")) {
                        JSONArray showArray = response.getJSONArray("image_list");
                        for(int i = 0 ; i < showArray.length() ; i++){
                            JSONObject obj = showArray.getJSONObject(i);
                            PicVO vo = new PicVO();
                            vo.setPic_num(obj.getString("num"));
                            // Each group's "num" is copied into every logo row it contains, e.g.
                            // groups {num "1", 2 logos} and {num "2", 1 logo} produce 3 rows
                            // numbered 1, 1, 2.
                            JSONArray showArrays = obj.getJSONArray("logolist");
                            for(int j = 0 ; j < showArrays.length() ; j++){
                                JSONObject objs = showArrays.getJSONObject(j);
                                PicVO vos = new PicVO();
                                vos.setPic_num(vo.getPic_num());
                                vos.setActiv_type(activ_type);
                                vos.setSavepath(objs.getString("logo"));
                                vos.setWidth(objs.getString("width"));
                                vos.setHeight(objs.getString("height"));
                                uploadList.add(vos);
                            }
                        }
                        // The adapter is created only on the first response; after that its list
                        // field is swapped and notifyDataSetChanged redraws the rows.
                        if(adapter == null){
                            adapter = new UploadPicAdapter(context,uploadList);
                            pull.setAdapter(adapter);
                        }else{
                            adapter.list = uploadList;
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    // Catches any exception, including a missing key or a wrong type, so a bad
                    // response leaves the rows as they were and the method still closes the
                    // dialog.
                    e.printStackTrace();
                }

            }
            // Runs for empty and failed responses too, so the dialog never stays open after an
            // answer arrives.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };



    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Drops pending getTaskImg requests so their callbacks do not run after the screen is gone.
        SuperMarketApplication.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }
}
