/* Stand-in for the UMeng social SDK's QZoneShareContent. */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
