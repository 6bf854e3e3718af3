/* Stand-in for the UMeng social SDK's platform names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
