/*
 * Finds the device's current position and reports it to the server to learn the city the server
 * assigns to it. getGaodeLocation returns one shared instance, and goLocation must run on it
 * first, since it sets the context, the preference wrapper, the Volley queue and the location
 * client that the other methods use. A fix reaches onLocationChanged, which saves the point and
 * the province and city names to preferences and then starts a thread that runs getCityData.
 * getCityData posts the saved "localCity" and "POINT" values with device details to "get_my_city",
 * and the response stores the returned city id and icon url back in preferences.
 */
package com.cytalin.pailifan.position;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 高德定位
 */
public class GaodeLocation implements AMapLocationListener {
    /**
     * Created lazily by getGaodeLocation; the fields below hold whatever the latest goLocation
     * call passed in.
     */
    private static GaodeLocation instance;
    /**
     * Set by goLocation and used for preference writes, the request parameters and the error
     * toast.
     */
    public Context context;
    /**
     * Written by onLocationChanged and read back by getParams, so the "localCity" and "POINT" sent
     * to the server come from the last handled fix.
     */
    SpUtil sp;
    public static String CITY_ID = "";// 城市ID
    /**
     * Receives the bare city name on each fix that has a non-empty city.
     */
    public static String LOCAL_CITY = "";// 城市
    /**
     * Overwritten with "-2" each time getParams builds a request; the value is not sent.
     */
    public String cityId = null;
    public Boolean isalert = true;
    private Boolean iswrite = false;
    private Boolean isfunciry = false;

    /**
     * Created by goLocation; getCityData adds requests to it and the response handler cancels
     * those tagged "get_my_city".
     */
    private RequestQueue mQueue;

    /**
     * Synchronized so two threads calling at once still share one instance; no context is taken
     * here, so goLocation must follow before stop or a request.
     */
    public static synchronized GaodeLocation getGaodeLocation() {
        if (instance == null) {
            instance = new GaodeLocation();
        }
        return instance;
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Each call replaces the shared context, preference wrapper and queue and builds a new client,
     * so stop() acts on the client from the latest call.
     */
    public void goLocation(Context context) {
        this.context = context;
        sp = new SpUtil(context);
        mQueue = Volley.newRequestQueue(context);
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }


    /**
     * Needs a prior goLocation, or mLocationClient is null and this throws; after onDestroy a new
     * goLocation is needed to locate again.
     */
    public void stop() {
        mLocationClient.unRegisterLocationListener(this);// 注销掉监听
        mLocationClient.stopLocation(); // 停止定位
        mLocationClient.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Unregisters before anything else, so the handling below runs for the fix delivered first
        // rather than for every 2-second update.
        mLocationClient.unRegisterLocationListener(this);// 注销掉监听
        if (location != null) {
            try {
                // Longitude comes first: a longitude of 116.4 and latitude of 39.9 give
                // "116.4,39.9".
                String point = location.getLongitude() + "," + location.getLatitude();
                String city = location.getCity();
                // City and province are written only when a city name exists, but "POINT" and the
                // city request below happen for any non-null fix.
                if (!TextUtils.isEmpty(city)) {
                    String cityname = location.getCity().replace("市", "");
                    // A null province throws here, and the catch skips the rest, including "POINT"
                    // and the city request.
                    String province = location.getProvince().replace("省", "");
                    // Both keys get the same "province city" text, joined by one space.
                    SharedPreferencesUtils.putString(context, "cityname", province + " " + cityname);
                    SharedPreferencesUtils.putString(context, "address", province + " " + cityname);
                    LOCAL_CITY = cityname;
                    sp.putVal("point", point);

                    sp.putVal("points", point);
                    // This branch writes the same point again and commits early; the commit below
                    // persists both keys either way.
                    if (Constant.ConValue.IS_SAME_CITY) {
                        sp.putVal("points", point);
                        sp.commit();
                    }
                    sp.putVal("localCity", cityname);
                    sp.commit();
                }
                sp.putVal("POINT", point);
                // getCityData only queues the request; Volley delivers its callbacks on the main
                // thread, so the toast in the error handler can show.
                new Thread(cityThread).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Runnable cityThread = new Runnable() {
        @Override
        public void run() {
            getCityData();
        }
    };

    /**
     * 请求当前城市信息
     */
    public void getCityData() {
        // The endpoint name is also the tag used to cancel matching requests in onResponse.
        String url = Constant.ConValue.PATH + "get_my_city";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cancels any other "get_my_city" requests still pending, so duplicates
                        // queued by repeated fixes do not run again.
                        mQueue.cancelAll("get_my_city");
                        if (response != null) {
                            try {
                                JSONObject response_json = new JSONObject(response);
                                // Compared as a string: a JSON numeric 0 yields an Integer that
                                // does not equal "0", so that response takes the else branch.
                                if (response_json.get("error").equals("0")) {
                                    // The same id is saved under four keys so that readers of any
                                    // of them see the current city.
                                    sp.putVal("collectCityId", response_json.getString("id"));
                                    sp.putVal("category_id", response_json.getString("id"));
                                    sp.putVal("city_id", response_json.getString("id"));
                                    sp.putVal("cityId", response_json.getString("id"));
                                    // getString throws if "photo_icon_url" is missing; the catch
                                    // then only resets isfunciry, and the id writes above remain.
                                    String photo_icon_url = response_json.getString("photo_icon_url");
                                    if (photo_icon_url != null && !"".equals(photo_icon_url)) {
                                        SharedPreferencesUtils.putString(context, "photo_icon_url", photo_icon_url);
                                    }
                                } else {
                                    String photo_icon_url = response_json.getString("photo_icon_url");
                                    if (photo_icon_url != null && !"".equals(photo_icon_url)) {
                                        SharedPreferencesUtils.putString(context, "photo_icon_url", photo_icon_url);
                                    }
                                }
                            } catch (Exception e) {
                                isfunciry = false;
                            }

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
                SpUtil cookie = new SpUtil(context);
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    // getDeviceId needs the phone-state permission; without it a SecurityException
                    // lands in the catch and the request is sent with no "json" parameter.
                    TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    String ver = pi.versionName;
                    cityId = "-2";
                    // A null or empty saved city is sent as "" rather than left out.
                    if (sp.getString("localCity") != null && (!sp.getString("localCity").equals(""))) {
                        jsondata.put("city", sp.getString("localCity"));
                    } else {
                        jsondata.put("city", "");
                    }
                    jsondata.put("serialno", tel.getDeviceId());
                    jsondata.put("version", ver);
                    jsondata.put("platform", "android");
                    jsondata.put("point", sp.getString("POINT"));
                    // The registration id is included only when one has been saved.
                    String registrationID = cookie.getString("registrationID");
                    if (registrationID != null && !registrationID.equals("")) {
                        jsondata.put("registrationID", registrationID);
                    }
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    // Width in pixels picks the requested icon size: 1080 and up gives 240, 720 to
                    // 1079 gives 160, and below that 120, so a width of 900 sends "160".
                    int width = wm.getDefaultDisplay().getWidth();
                    if (width >= 1080) {
                        jsondata.put("width", "240");
                        jsondata.put("height", "240");
                    } else if (width >= 720) {
                        jsondata.put("width", "160");
                        jsondata.put("height", "160");
                    } else {
                        jsondata.put("width", "120");
                        jsondata.put("height", "120");
                    }
                    // The whole object goes as one form field named "json".
                    params.put("json", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        postRequest.setTag("get_my_city");

        // Starts with a 5000 ms timeout, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(postRequest);
    }

}
