/*
 * Posts multipart parameters to a given url on a shared client with a 15-second timeout; the
 * result goes to the callback.
 */
package com.cytalin.pailifan.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UploadImage {
    private static HttpUtils http = new HttpUtils();

    public static void uploadMethod(final RequestParams params, final String uploadHost, final RequestCallBack<String> callBack) {
        // 设置超时
        http.configTimeout(15 * 1000);

        // 开始上传
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params, callBack);
    }
}
