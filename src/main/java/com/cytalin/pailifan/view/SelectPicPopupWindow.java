/*
 * Inflates a layout into a full-width, wrap-height bottom popup. Each button id given to the
 * protected constructor forwards its clicks to the caller's listener, and btn_cancel in the layout
 * dismisses the window. The public constructor uses the gender layout, and subclasses pass their
 * own layout and ids through the varargs constructor.
 */
package com.cytalin.pailifan.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cytalin.pailifan.R;

/**
 * 选择性别的底部弹窗；其他底部选择弹窗的基类。选项按钮调用调用方的监听器，
 * 取消按钮关闭弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.alert_dialog, R.id.btn_take_man, R.id.btn_pick_wowman);
	}

	protected SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			int layoutRes, int... buttonIds) {
		super(context);
		// Inflating with a null parent drops the layout root's own size params; the width and
		// height set below take their place.
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		for (int id : buttonIds) {
			// findViewById returns null for an id that is not in the layout, so every id passed
			// must exist there or this line throws.
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		// On older platform versions a PopupWindow needs a background drawable before an outside
		// touch can dismiss it; a transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
