/*
 * Builds a bottom popup from the choose_carmara layout through the base class's protected
 * constructor, so btn_take_pic and btn_pick_xiangce both call the caller's listener while
 * btn_cancel dismisses it.
 */
package com.cytalin.pailifan.view;

import android.app.Activity;
import android.view.View;

import com.cytalin.pailifan.R;

/**
 * 底部弹窗：拍照或从相册选择
 */
public class SelectCarmarsPopupWindow extends SelectPicPopupWindow {

	public SelectCarmarsPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.choose_carmara, R.id.btn_take_pic, R.id.btn_pick_xiangce);
	}
}
