/*
 * ClearEditText subclass that only forwards the three standard view constructors and keeps the
 * clear-icon behaviour unchanged.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyClearEditText extends ClearEditText {

	public MyClearEditText(Context context) {
		super(context);
	}

	public MyClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
