/* Stand-in for the UMeng social SDK's WeiXinShareContent. */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
