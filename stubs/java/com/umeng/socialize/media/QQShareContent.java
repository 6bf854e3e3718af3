/* Stand-in for the UMeng social SDK's QQShareContent. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
