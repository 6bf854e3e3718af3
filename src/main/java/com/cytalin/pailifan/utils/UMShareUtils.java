/*
 * Opens a share panel and, after a successful share, tells the server about it and shows its
 * reply. goShare stores the activity and the param string, sets the share text and image,
 * registers a handler for each target platform, and opens the panel with the listener below. When
 * the listener gets status 200 it posts param to "shareGame" and shows the returned description in
 * a dialog whose button calls the RefreshListener. setRefreshListener must be called before that
 * button is pressed for the refresh to happen.
 */
package com.cytalin.pailifan.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 友盟分享
 */
public class UMShareUtils {
    private UMSocialService mController;
    /**
     * Set by goShare and later used by the callback to build the queue, the dialog and the toast.
     */
    private Activity mActivity;
    /**
     * May stay null; the dialog button checks before calling it.
     */
    private RefreshListener mListener;
    /**
     * Sent unchanged as the "json" form field of the shareGame request.
     */
    private String param;

    boolean flag = false;

    public UMShareUtils() {
        super();
    }

    public void goShare(Activity mActivity, String url, String title, String pic, String description, String param) {
        this.mActivity = mActivity;
        this.param = param;
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Description wins over title; if both are null or empty, no text is set by this call.
        if (description != null && !"".equals(description)) {
            mController.setShareContent(description);
        } else if (title != null && !"".equals(title)) {
            mController.setShareContent(title);
        }
        if (pic != null && !"".equals(pic)) {
            mController.setShareMedia(new UMImage(mActivity, pic));// 设置分享图片
        }
        // Limits the panel to these four targets, in this order.
        mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN);

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTitle(title);
        qqSsoHandler.setTargetUrl(url);
        // addToSocialSDK registers each handler with the SDK so its platform can be used from the
        // panel.
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        QZoneShareContent qqZoneShareContent = new QZoneShareContent();
        qqZoneShareContent.setTitle(title);
        qqZoneShareContent.setShareContent(description);
        qqZoneShareContent.setTargetUrl(url);
        qqZoneShareContent.setShareImage(new UMImage(mActivity, pic));
        mController.setShareMedia(qqZoneShareContent);
        qZoneSsoHandler.addToSocialSDK();

        UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.setTitle(title);
        wxHandler.setTargetUrl(url);
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setTitle(title);
        wxCircleHandler.setTargetUrl(url);
        // The second handler targets the circle feed, while the first targets chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        mController.openShare(mActivity, listener);
    }

    //注册回调监听
    SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            // Clears the listeners held by the global config before handling this result.
            SocializeConfig.getSocializeConfig().cleanListeners();
            Log.i("NUMBER", "" + stCode);
            // Only status 200 counts as success; any other code ends here with no request.
            if (stCode == 200) {
                String url = Constant.ConValue.PATH + "shareGame";

                // A new request queue is made for each successful share.
                final RequestQueue mRequestQueue = Volley.newRequestQueue(mActivity);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("NUMBER", "true");
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // A response without "description" throws and is caught, so no
                                    // dialog appears.
                                    String description = json.getString("description");
                                    // Returns if the activity is gone or finishing, since a dialog
                                    // cannot be shown on a window that is closing.
                                    if (mActivity == null) {
                                        return;
                                    }
                                    if (mActivity.isFinishing()) {
                                        return;
                                    }

                                    MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(mActivity);
                                    builder.setTitle("提示");
                                    builder.setMessage(description);
                                    builder.setPositiveButton("我知道了",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Dismisses first, then lets the caller refresh its
                                                    // data.
                                                    dialog.dismiss();
                                                    if (mListener != null) {
                                                        mListener.refresh();
                                                    }
                                                }
                                            });
                                    MyCustomAlertDialog dialog = builder.create();
                                    dialog.show();
                                    dialog = null;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("NUMBER", "false");
                        Toast.makeText(mActivity, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The map holds a single entry, param as given to goShare.
                        params.put("json", param);
                        return params;
                    }
                };
                mRequestQueue.add(postRequest);
            }
        }
    };

    // 回调函数
    public interface RefreshListener {
        void refresh();
    }

    public void setRefreshListener(RefreshListener mListener) {
        this.mListener = mListener;
    }
}
