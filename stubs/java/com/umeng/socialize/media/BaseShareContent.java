/* Stand-in for the UMeng social SDK's share content base: no-ops, nothing is sent. */
package com.umeng.socialize.media;

public class BaseShareContent {

	public void setShareContent(String content) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTitle(String title) {
	}
}
