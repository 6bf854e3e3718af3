/*
 * Builds a bottom popup on login_alert_dialog whose only forwarded button is R.id.sure; the base
 * constructor still needs a btn_cancel in that layout.
 */
package com.cytalin.pailifan.view;

import android.app.Activity;
import android.view.View;

import com.cytalin.pailifan.R;

/**
 * 确认退出登录的底部弹窗
 */
public class SelectLoginPicPopupWindow extends SelectPicPopupWindow {

	public SelectLoginPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.login_alert_dialog, R.id.sure);
	}
}
