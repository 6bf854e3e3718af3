/* Stand-in for the UMeng social SDK's platform handler base: no-ops, no platform is contacted. */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMSsoHandler {

	public UMSsoHandler(Context context, String appId, String appKey) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void addToSocialSDK() {
	}
}
