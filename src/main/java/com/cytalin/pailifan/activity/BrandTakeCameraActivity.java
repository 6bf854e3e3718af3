/*
 * Runs a receipt-photo screen that switches between a live camera preview and a review of the
 * shots taken so far, then either uploads the shots or hands them to another screen. A shutter tap
 * goes through BtnListeners to the camera. Its picture callback writes a JPEG to external storage
 * and passes the path to getpath, which appends it to listpath and flips the layout into review
 * mode. listpath is the shared state: the review list, the top strip built by initTopData, retake
 * (which drops the last path) and the upload all read it. The isPreview flag gates initCamera, so
 * a new camera and preview are built only after onPause or a button handler clears it.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.cytalin.pailifan.adapter.CameraAdapter;
import com.cytalin.pailifan.adapter.TopImageAdapter;
import com.cytalin.pailifan.camerainterface.BitmapCompressor;
import com.cytalin.pailifan.camerainterface.CameraPreview;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.UploadImage;
import com.cytalin.pailifan.view.CustomImageAlertDialog;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandTakeCameraActivity extends Activity implements View.OnClickListener {
    public static final int MEDIA_TYPE_IMAGE = 1;
    private Context mContext;
    private Camera mCamera;
    private CameraPreview preview;
    private FrameLayout mFrameLayout;
    private ImageButton mTackPic;
    private TextView camera_more;
    private TextView ticket_iv_reset;
    private TextView ticket_iv_finish;
    private TextView mCamera_sd;
    private CameraAdapter adapter;
    private TopImageAdapter mAdapter;
    private TextView ticket_tv_uptips;
    private TextView ticket_tv_downtips;
    private View footer_view;
    private ImageButton mTackPics;
    String ver;
    String path, pic;
    SpUtil sp;
    /**
     * Set in onCreate to the most recently created instance, so other code can reach this activity
     * statically.
     */
    public static BrandTakeCameraActivity instance;
    private WindowManager wm;
    private LinearLayout ticket_sl_preview;
    private ListView ticket_ll_preview;
    /**
     * Full display height in pixels, read once in onCreate; the top strip's header uses it as is,
     * while its rows and footer use four fifths of it.
     */
    private int imageHeight;
    private Display mDisplay;
    private ListView top;
    /**
     * Absolute paths of the captured JPEGs in shooting order; cleared on back or exit, trimmed by
     * one on retake, and each entry becomes its own upload field.
     */
    ArrayList<String> listpath = new ArrayList<String>();
    private ProgressWheelDialog mDialog;
    private String param;
    private String collect;
    private String id_active;
    Bitmap bimap;
    /**
     * Set true by getpath when a photo lands and false when the user returns to camera mode.
     */
    boolean flag = false;
    int count = 0;
    /**
     * True once initCamera has run; onPause and several buttons clear it so that the next
     * initCamera call opens a fresh camera.
     */
    boolean isPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_camera);
        mContext = this;
        // param is only parsed when collect equals "1"; otherwise id_active passes through to the
        // next screen unchanged.
        param = getIntent().getStringExtra("param");
        collect = getIntent().getStringExtra("collect");
        id_active = getIntent().getStringExtra("id_active");
        sp = new SpUtil(mContext);
        instance = this;
        findView();
        PushAgent.getInstance(mContext).onAppStart();
        mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
        mDialog.setPrompt("正在上传...");
        mDialog.setCanceledOnTouchOutside(false);
        wm = this.getWindowManager();
        mDisplay = wm.getDefaultDisplay();
        imageHeight = mDisplay.getHeight();
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private void findView() {
        camera_more = (TextView) findViewById(R.id.ticket_iv_left);
        ticket_iv_reset = (TextView) findViewById(R.id.ticket_iv_reset);
        ticket_iv_finish = (TextView) findViewById(R.id.ticket_iv_finish);
        mCamera_sd = (TextView) findViewById(R.id.ticket_iv_right);
        mFrameLayout = (FrameLayout) findViewById(R.id.surfaceView);
        top = (ListView) findViewById(R.id.top);
        top.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Autofocus fires only when the tapped row's position equals the number of
                // captured paths; taps on other rows do nothing.
                if (listpath != null && listpath.size() == position) {
                    if (mCamera != null)
                        mCamera.autoFocus(null);
                }

            }
        });
        mTackPic = (ImageButton) findViewById(R.id.ticket_iv_middle);
        mTackPics = (ImageButton) findViewById(R.id.ticket_iv_middles);
        ticket_tv_downtips = (TextView) findViewById(R.id.ticket_tv_downtips);
        ticket_sl_preview = (LinearLayout) findViewById(R.id.ticket_sl_preview);
        ticket_ll_preview = (ListView) findViewById(R.id.ticket_ll_preview);
        ticket_tv_uptips = (TextView) findViewById(R.id.ticket_tv_uptips);
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // ver stays null if the package lookup fails.
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        camera_more.setOnClickListener(this);
        mCamera_sd.setOnClickListener(this);
        ticket_iv_reset.setOnClickListener(this);
        ticket_iv_finish.setOnClickListener(this);
        mTackPic.setOnClickListener(new BtnListeners());
        mTackPics.setOnClickListener(this);
    }

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            // A null file means the storage folder could not be found or created, so the shot is
            // dropped and the user is told the SD card is unavailable.
            if (pictureFile == null) {
                Toast.makeText(mContext, "sd卡不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();
                int width = 720;
                int height = 1080;
                @SuppressWarnings("unused")
                Bitmap bitmaps = BitmapCompressor.decodeSampledBitmapFromFile(
                        pictureFile.getAbsolutePath(), width, height);
                // The path reaches getpath only after the bytes are fully written; an exception
                // while writing is printed and the screen stays in camera mode.
                getpath(pictureFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds IMG_<yyyyMMdd_HHmmss>.jpg under supermarket_photo on external storage, creating the
     * folder if needed; it returns null when the folder is unavailable or type is not
     * MEDIA_TYPE_IMAGE. Names resolve only to the second, so two captures in the same second map
     * to the same file name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory(), "supermarket_photo");
        File mediaFile = null;
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        }
        return mediaFile;
    }

    /**
     * True exactly when the device reports FEATURE_CAMERA.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Camera.open gives the first back-facing camera; any exception, such as the camera being held
     * elsewhere, is swallowed and null is returned, so callers must check for null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            Log.i("TAG", "myShutterCallback:onShutter...");
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Hands this activity to the application's request cancellation; this is the same object
        // goPrompt passes when it queues its request.
        SuperMarketApplication.getInstance().cancelPendingRequests(this);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // With shots already taken, this switches to the review layout without taking a new
            // picture; with none, it clears the list and exits.
            case R.id.ticket_iv_left:
                if (listpath != null && listpath.size() > 0) {
                    mFrameLayout.setVisibility(View.GONE);
                    if (preview != null) {
                        preview.setVisibility(View.GONE);
                    }
                    camera_more.setVisibility(View.GONE);
                    mCamera_sd.setVisibility(View.GONE);
                    ticket_iv_reset.setVisibility(View.VISIBLE);
                    ticket_iv_finish.setVisibility(View.VISIBLE);
                    mTackPic.setVisibility(View.GONE);
                    mTackPics.setVisibility(View.VISIBLE);
                    top.setVisibility(View.VISIBLE);
                    // Flag "1" makes initTopData drop the footer, so the strip ends at the last
                    // photo.
                    initTopData(imageHeight, "1");
                } else {
                    listpath.clear();
                    this.finish();
                }
                break;
            case R.id.ticket_iv_right:
                // Clearing isPreview lets the next onResume, after the help page closes, rebuild
                // the camera preview.
                isPreview = false;
                goPrompt();
                break;
            // "Shoot more": returns to camera mode with the preview pushed down so the strip of
            // earlier shots stays visible above it.
            case R.id.ticket_iv_middles:
                flag = false;
                camera_more.setVisibility(View.VISIBLE);
                mCamera_sd.setVisibility(View.VISIBLE);
                ticket_iv_reset.setVisibility(View.GONE);
                ticket_iv_finish.setVisibility(View.GONE);
                top.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Worked example: a 1920 px display with a 72 px status bar gives 1920 / 5 - 72 =
                // 312 px of top margin.
                params.topMargin = imageHeight / 5 - getStatusBarHeight();
                mFrameLayout.setLayoutParams(params);
                mFrameLayout.setVisibility(View.VISIBLE);
                isPreview = false;
                // initCamera checks the frame's visibility, so it must run after the frame is made
                // visible; isPreview was just cleared, so a new camera opens.
                initCamera();
                // Flag "2" keeps or re-adds the footer and scrolls the strip to its end.
                initTopData(imageHeight, "2");
                ticket_sl_preview.setVisibility(View.GONE);
                mTackPic.setVisibility(View.VISIBLE);
                mTackPics.setVisibility(View.GONE);
                // With photos present, the upper tip is hidden.
                if (listpath.size() > 0) {
                    if (listpath.size() == 0) {
                        ticket_tv_uptips.setVisibility(View.VISIBLE);
                        ticket_tv_downtips.setVisibility(View.VISIBLE);
                        ticket_tv_uptips.setText("对准小票超市名称");
                        ticket_tv_downtips.setText("小票太长？可以连续拍照多张上传");
                    } else {
                        ticket_tv_uptips.setVisibility(View.GONE);
                    }
                }
                break;
            // Retake: discards the most recent shot and returns to a full-screen camera.
            case R.id.ticket_iv_reset:
                flag = false;
                camera_more.setVisibility(View.VISIBLE);
                mCamera_sd.setVisibility(View.VISIBLE);
                ticket_iv_reset.setVisibility(View.GONE);
                ticket_iv_finish.setVisibility(View.GONE);
                ticket_sl_preview.setVisibility(View.GONE);
                // Full-size params with no top margin undo the offset set by the shoot-more
                // branch.
                android.widget.RelativeLayout.LayoutParams mparams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mFrameLayout.setLayoutParams(mparams);
                mFrameLayout.setVisibility(View.VISIBLE);

                isPreview = false;
                initCamera();
                mTackPic.setVisibility(View.VISIBLE);
                mTackPics.setVisibility(View.GONE);
                if (listpath.size() > 0) {
                    // Only the path is dropped; the JPEG already written stays on storage.
                    listpath.remove(listpath.size() - 1);
                    // If nothing is left, the first-shot tips return and the strip hides;
                    // otherwise the strip is refreshed, but its header, built earlier from the
                    // first photo, is not rebuilt.
                    if (listpath.size() == 0) {
                        ticket_tv_uptips.setVisibility(View.VISIBLE);
                        ticket_tv_downtips.setVisibility(View.VISIBLE);
                        ticket_tv_uptips.setText("对准小票超市名称");
                        top.setVisibility(View.GONE);
                        ticket_tv_downtips.setText("小票太长？可以连续拍照多张上传");
                    } else {
                        top.setVisibility(View.VISIBLE);
                        ticket_tv_uptips.setVisibility(View.GONE);
                    }
                    if (listpath.size() > 0) {
                        initTopData(imageHeight, "2");
                    }
                }
                break;
            case R.id.ticket_iv_finish:
                MobclickAgent.onEvent(BrandTakeCameraActivity.this,
                        "event_photo_success");
                // collect "1" uploads from here; any other value, null included, forwards the path
                // list and id_active to the selection screen and closes this one.
                if (collect != null && "1".equals(collect)) {
                    processUpload();
                } else {
                    Intent in = new Intent(this, SelectTakePhotosActivity.class);
                    in.putExtra("id_active", id_active);
                    in.putExtra("list", listpath);
                    startActivity(in);
                    finish();
                }
                break;
            case R.id.iv_back:
                // Back discards the in-memory list before closing; the files already written are
                // not touched.
                listpath.clear();
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Handles the main shutter button only; every other button goes through the activity's
     * onClick.
     */
    private class BtnListeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ticket_iv_middle:
                    boolean ishave = checkCameraHardware(mContext);
                    if (ishave != true) {
                        Toast.makeText(mContext, "您的手机不支持此项功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (top != null && listpath != null && listpath.size() > 0) {
                        // Scrolls the strip past the last photo before the capture starts.
                        top.setSelection(listpath.size());
                    }
                    try {
                        if (mCamera != null) {
                            // The camera stops its preview after takePicture, so the preview is
                            // restarted before every capture. Any Throwable from these calls shows
                            // the "taking photo" toast instead of crashing.
                            mCamera.startPreview();
                            mCamera.takePicture(null, null, mPicture);
                        }
                    } catch (Throwable t) {
                        Toast.makeText(mContext, "正在拍照中", Toast.LENGTH_SHORT).show();
                        t.printStackTrace();
                    }
                    break;
            }

        }

    }

    /**
     * Shows the spinner, builds a JSON body with the DES-encrypted member id and the activity id,
     * and posts it with every captured file as a multipart upload. param must be non-null here,
     * because the digit matcher runs on it.
     */
    private void processUpload() {
        if (mDialog != null) {
            mDialog.setPrompt("正在上传...");
            mDialog.show();
        }
        // The first run of digits in param replaces id_active; for example, "act=25&p=3" yields
        // "25". With no digits, the id_active from the intent is kept.
        String regEx = "\\d+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(param);
        if (m.find())
            id_active = m.group();
        JSONObject jsondata = new JSONObject();
        try {
            // Both keys sit in one try, so an encryption failure leaves the body without either
            // field.
            jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
            jsondata.put("id_active", id_active);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Constant.ConValue.PATH + "uploadTicket";
        RequestParams params = new RequestParams();
        params.addBodyParameter("json", jsondata.toString());
        // Files go out as image0, image1, … in shooting order.
        for (int i = 0; i < listpath.size(); i++) {
            params.addBodyParameter("image" + i, new File(listpath.get(i)));
        }
        UploadImage.uploadMethod(params, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String response_str = responseInfo.result;
                        if (response_str != null) {
                            JSONObject response;
                            try {
                                response = new JSONObject(response_str);
                                String description = response
                                        .getString("description");
                                if (mDialog != null && mDialog.isShowing())
                                    mDialog.dismiss();
                                // Success needs error to equal the string "0"; any other value,
                                // including a numeric 0, goes to shows. Both routes show the
                                // server's description.
                                if (response.get("error").equals("0")) {
                                    showDilog(description, "上传成功");
                                } else {
                                    shows(description, "2");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure dismisses the spinner and shows a timeout toast, but
                        // keeps the activity and listpath so the user can tap finish again.
                        if (mDialog != null && mDialog.isShowing())
                            mDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络超时,请重新上传", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Both buttons close this activity; the negative one opens MyReceiptsActivity first. Any
     * exception while the dialog is built is printed, and then no dialog appears.
     */
    public void showDilog(String msg, String title) {
        try {
            CustomImageAlertDialog.Builder builder = new CustomImageAlertDialog.Builder(this);
            builder.setCheckBoxState(false, null, null);
            builder.hideMideChoose();
            builder.setMessage(msg);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BrandTakeCameraActivity.this.finish();
                        }
                    });
            builder.setNegativeButton("查看任务",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mIntent = new Intent(
                                    getApplicationContext(),
                                    MyReceiptsActivity.class);
                            startActivity(mIntent);
                            BrandTakeCameraActivity.this.finish();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single acknowledge button dismisses the dialog and closes this activity.
     */
    public void shows(String Mess, String flag) {
        MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(
                this);
        builder.setMessage(Mess);
        builder.setPositiveButton("我知道了",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BrandTakeCameraActivity.this.finish();
                    }
                });
        builder.create().show();
    }

    /**
     * The header is built only once, from listpath.get(0), so at least one path must exist on the
     * first call, and the header keeps showing the first photo afterwards. Rows use four fifths of
     * height. The adapter wraps listpath itself, so later calls only notify it.
     */
    private void initTopData(int height, String flag) {
        if (top.getHeaderViewsCount() == 0) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    height);
            View head_image = View.inflate(mContext, R.layout.head_image, null);
            head_image.setLayoutParams(params);
            Bitmap mBitmap = BitmapFactory.decodeFile(listpath.get(0));
            head_image.setBackgroundDrawable(new BitmapDrawable(mBitmap));
            top.addHeaderView(head_image);

        }
        if (top.getFooterViewsCount() == 0) {
            AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (height * 4 / 5));
            footer_view = View.inflate(this, R.layout.topimageadapter, null);
            footer_view.setLayoutParams(params2);
            top.addFooterView(footer_view);
        }
        if (mAdapter == null) {
            mAdapter = new TopImageAdapter(listpath, this, (height * 4 / 5));
            top.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // After flag "1" removes the footer, a later "2" call finds no footer, inflates a new one
        // and reassigns footer_view. Flag "2" selects one past the adapter's count to scroll
        // toward the end.
        if ("1".equals(flag)) {
            top.removeFooterView(footer_view);
        } else {
            top.setSelection(mAdapter.getCount() + 1);
        }

    }

    /**
     * Posts the form field json = {"param":"3","platform":"android"} to getRebateExplain. On error
     * "0", it opens the returned url in CollectCouponWebActivity with back = "1" and the camera
     * animations. Any other error code does nothing, and malformed JSON is only printed.
     */
    private void goPrompt() {
        String url = Constant.ConValue.PATH + "getRebateExplain";
        // 新建一个请求对象
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject json = new JSONObject(arg0);
                            if (json.getString("error").equals("0")) {
                                Intent intent = new Intent();
                                intent.putExtra("url", json.getString("url"));
                                intent.setClass(BrandTakeCameraActivity.this,
                                        CollectCouponWebActivity.class);
                                intent.putExtra("back", "1");
                                BrandTakeCameraActivity.this
                                        .startActivity(intent);
                                BrandTakeCameraActivity.this
                                        .overridePendingTransition(R.anim.camera_in, R.anim.camera_out);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsondata = new JSONObject();
                Map<String, String> params = new HashMap<String, String>();
                try {
                    jsondata.put("param", "3");
                    jsondata.put("platform", "android");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }

        };
        stringRequest.setTag("tag");
        // The request gets a 5000 ms timeout and one retry; Volley grows the timeout by the
        // multiplier, so the retry waits 5000 + 5000 × 1.0 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0F));
        SuperMarketApplication.getInstance().addToRequestQueue(stringRequest,
                this);
    }

    /**
     * Appends the path and shows it in the review list, creating the adapter on first use and
     * refreshing it afterwards.
     */
    private void getImageView(String path) {
        listpath.add(path);
        if (adapter == null) {
            adapter = new CameraAdapter(mContext, listpath, 0);
            ticket_ll_preview.setAdapter(adapter);
        } else {
            // This reassigns the same list object the adapter already received at construction.
            adapter.list = listpath;
            adapter.notifyDataSetChanged();
        }
        int k = listpath.size();
        if (listpath.size() > 0) {
            // The first photo sets the upper tip to ask for a complete receipt; later photos keep
            // whatever text the tip already has.
            if (listpath.size() == 1) {
                ticket_tv_uptips.setVisibility(View.VISIBLE);
                ticket_tv_uptips.setText("请确保小票拍摄完整");
            } else {
                ticket_tv_uptips.setVisibility(View.VISIBLE);
            }
        }
        // Selects the newest row (index size − 1); System.gc is only a request to the runtime.
        ticket_ll_preview.setSelection(k - 1);
        System.gc();
    }

    /**
     * Switches the controls to review mode: camera buttons hidden, reset, finish and shoot-more
     * shown. If path is non-null, it also hides the camera and strip, shows the review list and
     * appends the path. A null path switches the controls but leaves the list unchanged.
     */
    public void getpath(String path) {
        flag = true;
        if (flag == true) {
            camera_more.setVisibility(View.GONE);
            mCamera_sd.setVisibility(View.GONE);
            ticket_iv_reset.setVisibility(View.VISIBLE);
            ticket_iv_finish.setVisibility(View.VISIBLE);
            mTackPic.setVisibility(View.GONE);
            mTackPics.setVisibility(View.VISIBLE);
            ticket_tv_uptips.setVisibility(View.VISIBLE);
            ticket_tv_downtips.setVisibility(View.VISIBLE);
            ticket_tv_downtips.setText("小票一次拍不全？没关系，继续拍吧！");
        }
        if (path != null) {
            top.setVisibility(View.GONE);
            if (preview != null)
                preview.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.GONE);
            ticket_sl_preview.setVisibility(View.VISIBLE);
            getImageView(path);
        }
    }

    /**
     * Reads the system status_bar_height dimension in pixels; it returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume but acts only when isPreview is false, which onPause guarantees.
        initCamera();
        MobclickAgent.onResume(BrandTakeCameraActivity.this);
        MobclickAgent.onPageStart("拍照");
    }

    /**
     * When isPreview is false and the frame is visible, opens the camera, wraps it in a
     * CameraPreview and replaces the frame's children with it. isPreview becomes true even when
     * the frame is hidden, so resuming during review opens no camera; the shoot-more and retake
     * branches clear it before calling here.
     */
    private void initCamera() {
        if (isPreview == false) {
            if (mFrameLayout.getVisibility() == View.VISIBLE) {
                mCamera = getCameraInstance();
                if (mCamera != null)
                    preview = new CameraPreview(this, mCamera);
                if (mFrameLayout.getChildCount() > 0) {
                    mFrameLayout.removeAllViews();
                }
                if (preview != null)
                    mFrameLayout.addView(preview);
            }
            isPreview = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isPreview here lets onResume rebuild the preview when the screen returns.
        isPreview = false;
        MobclickAgent.onPause(BrandTakeCameraActivity.this);
        MobclickAgent.onPageEnd("拍照");
    }
}
