/*
 * Shows the signed-in member's invite QR code and lets them share an invite link to WeChat
 * friends, WeChat Moments, QQ friends or QZone. onCreate binds the views and then posts a request
 * whose response loads the QR image and fills the url, title, pic, description and param fields.
 * Each of the four share methods reads those fields, and the completion status of a share goes to
 * shareSucess. On status 200, shareSucess posts the saved param back to the server and shows the
 * server's description in a dialog.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends Activity implements View.OnClickListener{
	private Activity mContext;
	private ImageView qrcode;
	private String qrcode_path;
	/**
	 * Raw string taken from the QR-code response and later sent unchanged as the "json" form field
	 * in shareSucess; it stays null until a successful response arrives.
	 */
	private String param;
	/**
	 * Description, title, pic and url stay null until processMemberQRcodeData succeeds; each share
	 * method checks them with TextUtils.isEmpty and skips any that are null or empty.
	 */
	private String description;
	private String title;
	private String pic;
	private String data;
	private String url;
	/**
	 * One Umeng service is shared by all four share paths, so each path sets its own media on it
	 * just before posting.
	 */
	private UMSocialService mController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_platem);
		mContext=this;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		initView();
		// Runs after initView so the qrcode ImageView already exists when the response handler
		// loads the image into it.
		getShareData();
	}

	/**
	 * 请求获取分享的二维码和分享内容
	 * 
	 */
	private void getShareData() {
		// This local url shadows the field url, which only ever holds the share link parsed from
		// the response.
		String url = Constant.ConValue.PATH + "getMemberQRcode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						processMemberQRcodeData(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast	.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();

					String id_member = SharedPreferencesUtils
							.getStringValue(mContext, "id_member");
					// With no stored member id the login screen is opened, but the request is
					// still sent, just without id_member.
					if (null != id_member && !id_member.equals("")) {
						jsondata.put("id_member", Des.encryptDES(id_member));
					}else{
						Intent ins = new Intent();
						ins.setClass(mContext, LoginActivity.class);
						startActivity(ins);
					}
					
					String city=SharedPreferencesUtils.getStringValue(mContext, "collectCityId");
					if(city!=null&&!"".equals(city)){
						jsondata.put("city",city);
					}else{
						jsondata.put("city","");
					}
					jsondata.put("city",city);
					jsondata.put("tag","3");
					JSONObject datas = new JSONObject();
					datas.put("id_active", "853");
					// The nested object carries the plain, unencrypted id along with fixed values.
					// It is serialized with toString, so the server receives it as a JSON string
					// inside "param", e.g. "{\"id_active\":\"853\",...}".
					datas.put("id_member",id_member);
					datas.put("param", "5");
					datas.put("tag", "3");
					jsondata.put("param", datas.toString());
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("commission");
		// 超时时间5秒 1次重试
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				1,
				1.0F));
		// This activity is passed along with the request, and onStop later passes the same object
		// to cancelPendingRequests.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * The fields are filled only when "error" is "0"; any other value leaves them null.
	 * qrcode_path and param are read before "list", so a response missing "list" still shows the
	 * QR image and sets param, then throws JSONException, which is caught and leaves the four
	 * share fields null.
	 */
	protected void processMemberQRcodeData(String response) {
		try {
			JSONObject mJsonObject = new JSONObject(response);
			String error = mJsonObject.getString("error");
			if ("0".equals(error)) {
				qrcode_path = mJsonObject.getString("qrcode_path");
				// The image loads asynchronously with the caching options from getOptions.
				ImageLoader.getInstance().displayImage(qrcode_path, qrcode,getOptions());
				
				param = mJsonObject.getString("param");
				JSONObject list=mJsonObject.getJSONObject("list");
				url=list.getString("url");
				title=list.getString("title");
				pic=list.getString("pic");
				description=list.getString("description");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
     * 二维码图片的显示选项
     *
     * @return
     */
    private DisplayImageOptions getOptions() {
        // Caching in memory and on disk lets a reopened screen reuse the QR image, and
        // considerExifParams applies the image's EXIF orientation when decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return options;
    }
	
	
	
	
	
	/**
	 * The four share buttons and the back view only need listeners, so they stay local; qrcode is
	 * kept as a field because the response handler fills it later.
	 */
	private void initView() {
		CustomButtonTextView weixin=(CustomButtonTextView)findViewById(R.id.weixin);
		CustomButtonTextView pengyouquan=(CustomButtonTextView)findViewById(R.id.pengyouquan);
		CustomButtonTextView qqkongjian=(CustomButtonTextView)findViewById(R.id.qqkongjian);
		CustomButtonTextView qqs=(CustomButtonTextView)findViewById(R.id.qqs);
		qrcode=(ImageView)findViewById(R.id.qrcode);
		CustomTextView re_bate=(CustomTextView)findViewById(R.id.retbtn);
		re_bate.setOnClickListener(this);
		weixin.setOnClickListener(this);
		pengyouquan.setOnClickListener(this);
		qqkongjian.setOnClickListener(this);
		qqs.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each share button logs a named analytics event before starting its share.
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;

		case R.id.weixin:
			MobclickAgent.onEvent(InviteFriendsActivity.this, "Weixin_Yaoqinghaoyou");
			weixinShare();
			break;
			
		case R.id.pengyouquan:
			MobclickAgent.onEvent(InviteFriendsActivity.this, "Pengyouquan_Yaoqinghaoyou");
			pengyouquanShare();
			break;
		case R.id.qqs:
			MobclickAgent.onEvent(InviteFriendsActivity.this, "Qqhaoyou_Yaoqinghaoyou");
			qqsShare();
			break;
		case R.id.qqkongjian:
			MobclickAgent.onEvent(InviteFriendsActivity.this, "Qqkongjian_Yaoqinghaoyou");
			qqkongjianShare();
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Registers the QQ SSO handler, builds content from only the non-empty share fields, sets it
	 * on the shared controller and posts. If pressed before the share data arrives, the content
	 * goes out with nothing set on it.
	 */
	private void qqsShare() { 
		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext,
		"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		QQShareContent qqShareContent = new QQShareContent();
		if(!TextUtils.isEmpty(description)){
			qqShareContent.setShareContent(description);
		}
		if(!TextUtils.isEmpty(url)){
			qqShareContent.setTargetUrl(url);
		}
		if(!TextUtils.isEmpty(pic)){
			qqShareContent.setShareImage(new UMImage(mContext, pic));
		}
		if(!TextUtils.isEmpty(title)){
			qqShareContent.setTitle(title);
		}
		// Must come before postShare so the post carries this content rather than whatever the
		// last share set on the shared controller.
		mController.setShareMedia(qqShareContent);
		qqSsoHandler.addToSocialSDK();
		mController.postShare(mContext, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
		SocializeEntity entity) {
			// The platform's status code is passed on; shareSucess reports to the server only when
			// it is 200.
			shareSucess(stCode);
		}
		});
	}
	
	
	/**
	 * Same sequence as qqsShare, but with the QZone handler and content type posted to
	 * SHARE_MEDIA.QZONE.
	 */
	private void qqkongjianShare() { 
		 // qq空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
		mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		QZoneShareContent qzone = new QZoneShareContent();
		if(!TextUtils.isEmpty(description)){
			qzone.setShareContent(description);
		}
		if(!TextUtils.isEmpty(url)){
			qzone.setTargetUrl(url);
		}
		if(!TextUtils.isEmpty(pic)){
			qzone.setShareImage(new UMImage(mContext, pic));
		}
		if(!TextUtils.isEmpty(title)){
			qzone.setTitle(title);
		}
		mController.setShareMedia(qzone);
		 qZoneSsoHandler.addToSocialSDK();
		 mController.postShare(mContext, SHARE_MEDIA.QZONE, new
		SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
		SocializeEntity entity) {
			shareSucess(stCode);
		}
		});
	}
	
	private void pengyouquanShare() {
		
			// 微信
			String appID = "YOUR_WEIXIN_APP_ID";
			String appSecret = "YOUR_WEIXIN_APP_SECRET";
			// 添加微信平台
			UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID, appSecret);
			// Setting this flag sends the WeChat handler to Moments instead of a friend chat,
			// which is the only difference from weixinShare's handler.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 设置微信朋友圈分享内容
			CircleShareContent circleMedia = new CircleShareContent();
			if(!TextUtils.isEmpty(description)){
				circleMedia.setShareContent(description);
			}
			if(!TextUtils.isEmpty(url)){
				circleMedia.setTargetUrl(url);
			}
			if(!TextUtils.isEmpty(pic)){
				circleMedia.setShareImage(new UMImage(mContext, pic));
			}
			if(!TextUtils.isEmpty(title)){
				circleMedia.setTitle(title);
			}
			mController.setShareMedia(circleMedia);
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA share_media, int stCode,
						SocializeEntity socializeEntity) {
					shareSucess(stCode);
				}
			});
		
	}
	/**
	 * Same sequence as pengyouquanShare, but the handler is not set to Moments and
	 * WeiXinShareContent is posted to SHARE_MEDIA.WEIXIN.
	 */
	private void weixinShare() {
			// 微信
			String appID = "YOUR_WEIXIN_APP_ID";
			String appSecret = "YOUR_WEIXIN_APP_SECRET";
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(mContext, appID, appSecret);
			wxHandler.addToSocialSDK();
			// 设置微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			if(!TextUtils.isEmpty(description)){
				weixinContent.setShareContent(description);
			}
			if(!TextUtils.isEmpty(url)){
				weixinContent.setTargetUrl(url);
			}
			if(!TextUtils.isEmpty(pic)){
				weixinContent.setShareImage(new UMImage(mContext, pic));
			}
			if(!TextUtils.isEmpty(title)){
				weixinContent.setTitle(title);
			}
			mController.setShareMedia(weixinContent);
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA share_media, int stCode,
						SocializeEntity socializeEntity) {
					shareSucess(stCode);
				}
			});
	}
	
	
	
	
	public void shareSucess(int stCode) {
		// Listeners registered by the share call are cleared on every completion, before the
		// status is checked, so successful and failed shares both clean up.
		SocializeConfig.getSocializeConfig().cleanListeners();
		if (stCode == 200) {
			String url = Constant.ConValue.PATH + "shareGame";
			// This request goes straight into the queue without this activity attached, as
			// getShareData does, and it uses Volley's default retry policy.
			RequestQueue mRequestQueue = SuperMarketApplication.getInstance().getRequestQueue();
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							String description;
							try {
								JSONObject mJsonObject = new JSONObject(response);
								description = mJsonObject.getString("description");
								// The dialog is skipped while the activity is finishing, because
								// its window may already be gone and showing a dialog there would
								// fail.
								if (!mContext.isFinishing()) {
									MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(
											mContext);
									builder.setTitle("提示");
									builder.setMessage(description);
									builder.setPositiveButton("我知道了",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
						}

					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					// Sends the param string from the QR-code response back unchanged. If no share
					// data has loaded yet, param is still null at this point.
					params.put("json", param);
					return params;
				}
			};
			mRequestQueue.add(postRequest);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics session and the named page are tracked only while
		// this screen is in the foreground.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("邀请好友");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("邀请好友"); 
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Drops pending requests passed with this activity once the screen is no longer visible,
		// so their handlers don't run against a stopped activity.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}
}
