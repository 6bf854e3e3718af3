/*
 * Loading dialog that sets its layout in the constructor and lets callers change the prompt line.
 */
package com.cytalin.pailifan.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cytalin.pailifan.R;

/**
 * 带一行提示的加载对话框
 */
public class ProgressWheelDialog extends Dialog {
	private TextView prompt;

	public ProgressWheelDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.progress_wheel_dialog);
		// This must follow setContentView, because findViewById searches the content that was just
		// set.
		prompt = (TextView) findViewById(R.id.prompt);
	}

	public void setPrompt(String text) {
		prompt.setText(text);
	}
}
