/*
 * A CustomTextView subclass that only forwards the three standard view constructors and adds no
 * behaviour of its own.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomButtonTextView extends CustomTextView {

	public CustomButtonTextView(Context context) {
		super(context);
	}

	public CustomButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButtonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
