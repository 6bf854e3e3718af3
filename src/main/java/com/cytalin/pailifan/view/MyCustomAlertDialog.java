/*
 * Single-button alert whose builder inflates its own layout and produces a MyCustomAlertDialog.
 */
package com.cytalin.pailifan.view;

import android.content.Context;

import com.cytalin.pailifan.R;

/**
 * 单按钮提示框
 */
public class MyCustomAlertDialog extends CustomAlertDialog {

	public MyCustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomAlertDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.mydialog_alert_layout);
		}

		@Override
		protected CustomAlertDialog newDialog() {
			return new MyCustomAlertDialog(context, R.style.Dialog);
		}

		@Override
		public MyCustomAlertDialog create() {
			// The cast holds because newDialog() in this builder constructs a MyCustomAlertDialog.
			return (MyCustomAlertDialog) super.create();
		}
	}
}
