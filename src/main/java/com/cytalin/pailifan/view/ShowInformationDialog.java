/*
 * Shows msg as a short toast centred on screen, with the toast's default view replaced by the
 * error_info layout, whose error_info TextView carries the text.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalin.pailifan.R;

/**
 * 简短提示（使用 error_info 布局的 toast）
 */
public class ShowInformationDialog {

	public static void showInformation(Context context, String msg) {
		// makeText only supplies a toast with the short duration here; its view is swapped out
		// below.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(R.layout.error_info, null);
		((TextView) view.findViewById(R.id.error_info)).setText(msg);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
