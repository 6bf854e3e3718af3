package com.cytalin.pailifan.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cytalin.pailifan.R;

/**
 * Bottom popup choosing the sex; the base of the other bottom choice popups. The choice buttons
 * call the caller's listener, the cancel button closes the popup.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.alert_dialog, R.id.btn_take_man, R.id.btn_pick_wowman);
	}

	protected SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			int layoutRes, int... buttonIds) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		for (int id : buttonIds) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
