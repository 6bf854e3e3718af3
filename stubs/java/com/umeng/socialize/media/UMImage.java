/* Stand-in for the UMeng social SDK's share image (the url may be null or empty): nothing is loaded or sent. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
