/*
 * Alert dialog whose builder inflates the clear-style layout.
 */
package com.cytalin.pailifan.view;

import android.content.Context;

import com.cytalin.pailifan.R;

/**
 * "清除"样式的提示框
 */
public class CustomclearsDialogs extends CustomAlertDialog {

	public CustomclearsDialogs(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomAlertDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.dialog_clear);
		}

		public Builder setMessage(String message, String flag) {
			// Forwards message to the base CharSequence overload and returns this builder for
			// chaining.
			setMessage(message);
			return this;
		}
	}
}
