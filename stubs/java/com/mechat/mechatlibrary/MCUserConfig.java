/* Stand-in for the MeChat SDK's user config: no-op, nothing is sent. */
package com.mechat.mechatlibrary;

import java.util.Map;

import android.content.Context;

import com.mechat.mechatlibrary.callback.OnInitCallback;

public class MCUserConfig {

	public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> extra, OnInitCallback callback) {
	}
}
