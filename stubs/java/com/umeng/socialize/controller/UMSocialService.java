/* Stand-in for the UMeng social SDK service: nothing is sent; shares answer 200, WeChat sign-in answers a local profile (openid kept per install; an openid set empty makes the authorization fail), on the main thread. */
package com.umeng.socialize.controller;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	public void setShareContent(String content) {
	}

	public void setShareMedia(Object media) {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		// Unlike the UMeng SDK, which opens a board of platforms for the user to pick from, no
		// board appears here: the share goes straight to the first platform set in the config.
		postShare(activity, getConfig().getPlatforms()[0], listener);
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener l) {
		post(new Runnable() {
			@Override
			public void run() {
				l.onStart();
				l.onComplete(platform, 200, new SocializeEntity());
			}
		});
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener l) {
		final String openid = openid(context);
		post(new Runnable() {
			@Override
			public void run() {
				l.onStart(platform);
				if (openid.isEmpty()) {
					l.onError(new SocializeException("授权失败"), platform);
					return;
				}
				Bundle b = new Bundle();
				b.putString("uid", openid);
				b.putString("openid", openid);
				l.onComplete(b, platform);
			}
		});
	}

	/**
	 * The platform argument is ignored and the profile is built on the device rather than fetched
	 * from the platform, with a nickname ending in the openid's last four characters.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener l) {
		final Map<String, Object> info = new LinkedHashMap<String, Object>();
		String openid = openid(context);
		info.put("openid", openid);
		info.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
		info.put("sex", "1");
		info.put("headimgurl", "");
		info.put("unionid", "u" + openid.substring(1));
		info.put("province", "上海");
		info.put("city", "上海");
		info.put("country", "中国");
		info.put("language", "zh_CN");
		post(new Runnable() {
			@Override
			public void run() {
				l.onStart();
				l.onComplete(200, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener l) {
		post(new Runnable() {
			@Override
			public void run() {
				l.onStart();
				l.onComplete(200, null);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** A WeChat-style openid made once per install and kept in the app's own preferences. */
	private static String openid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("umeng_stub", Context.MODE_PRIVATE);
		String id = sp.getString("openid", null);
		if (id == null) {
			id = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
			sp.edit().putString("openid", id).commit();
		}
		return id;
	}
}
