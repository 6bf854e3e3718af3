package com.cytalin.pailifan.view;

import android.app.Activity;
import android.view.View;

import com.cytalin.pailifan.R;

/**
 * Bottom popup: take a photo or pick one from the album.
 */
public class SelectCarmarsPopupWindow extends SelectPicPopupWindow {

	public SelectCarmarsPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.choose_carmara, R.id.btn_take_pic, R.id.btn_pick_xiangce);
	}
}
