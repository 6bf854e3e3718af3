/*
 * Loading dialog with a message, tracked in a static field so that only the latest one is
 * remembered. show() first closes any tracked dialog, and promiss() dismisses it if it is still
 * showing and always clears the reference.
 */
package com.cytalin.pailifan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cytalin.pailifan.R;

/**
 * 加载对话框；{@link #promiss()} 关闭最后显示的一个
 */
public class CustomProgressDialog extends Dialog {
	private static CustomProgressDialog current;

	public CustomProgressDialog(Context context) {
		super(context, R.style.Custom_Progress);
		setContentView(R.layout.customprogressdialog);
	}

	public static CustomProgressDialog show(Context context, CharSequence msg,
			boolean cancelable, DialogInterface.OnCancelListener listener) {
		// Closing the tracked dialog first stops repeated show() calls from stacking loading
		// dialogs.
		promiss();
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(listener);
		dialog.show();
		current = dialog;
		return dialog;
	}

	public static void promiss() {
		if (current != null && current.isShowing()) {
			current.dismiss();
		}
		current = null;
	}
}
