/* Stand-in for the MeChat customer-service SDK: init succeeds at once; the chat screen is only a Toast, nothing is sent. */
package com.mechat.mechatlibrary;

import android.content.Context;
import android.widget.Toast;

import com.mechat.mechatlibrary.callback.OnInitCallback;

public class MCClient {
	private static final MCClient INSTANCE = new MCClient();
	private Context context;

	public static void init(Context context, String appKey, OnInitCallback callback) {
		INSTANCE.context = context.getApplicationContext();
		if (callback != null) {
			callback.onSuccess("local");
		}
	}

	public static MCClient getInstance() {
		return INSTANCE;
	}

	public void startMCConversationActivity(MCOnlineConfig config) {
		if (context != null) {
			Toast.makeText(context, "客服", Toast.LENGTH_SHORT).show();
		}
	}
}
