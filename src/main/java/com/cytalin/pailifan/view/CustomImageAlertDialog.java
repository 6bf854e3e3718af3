/*
 * Builder on the image dialog layout that adds a top image, a coupon row that can be shown or
 * hidden, and a checkbox with two amount labels. The message text and the buttons go through the
 * base builder.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cytalin.pailifan.R;

/**
 * 顶部带图片的提示框，用于返利结果：可选的一行优惠券，用复选框在两个金额间选择
 */
public class CustomImageAlertDialog extends CustomAlertDialog {

	public CustomImageAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomAlertDialog.Builder {
		private final CheckBox checkBox;

		public Builder(Context context) {
			super(context, R.layout.dialog_image);
			// Looked up once here; getCheckBox() lets callers attach their own listener.
			checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
		}

		public void setDialogImage(int resId) {
			ImageView image = (ImageView) layout.findViewById(R.id.d_title);
			image.setImageResource(resId);
			image.setVisibility(View.VISIBLE);
		}

		public void showMideChoose() {
			layout.findViewById(R.id.hide_relayout).setVisibility(View.VISIBLE);
		}

		public void hideMideChoose() {
			layout.findViewById(R.id.hide_relayout).setVisibility(View.GONE);
		}

		public void setMideChooseContent(String content) {
			setText(R.id.content_txt, content);
		}

		public void changText(CharSequence text) {
			setMessage(text);
		}

		public void setCheckBoxState(boolean checked, String amount, String amountChecked) {
			checkBox.setChecked(checked);
			// The labels change only when both amounts are given; for example, "20" and "15" show
			// as ¥20 and ¥15. If either is null, only the check state changes.
			if (amount != null && amountChecked != null) {
				setText(R.id.nocheckshould, "不使用优惠券: ¥" + amount);
				setText(R.id.nocheckget, "使用优惠券: ¥" + amountChecked);
			}
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public boolean getCheckBoxState() {
			return checkBox.isChecked();
		}
	}
}
