/*
 * Alert dialog whose builder inflates the left-aligned layout; everything else, including the
 * button wiring and create(), comes from CustomAlertDialog.Builder.
 */
package com.cytalin.pailifan.view;

import android.content.Context;

import com.cytalin.pailifan.R;

/**
 * 内容左对齐的 CustomAlertDialog
 */
public class CustomAlertDialogLeft extends CustomAlertDialog {

	public CustomAlertDialogLeft(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomAlertDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.dialog_alert_layout_left);
		}
	}
}
