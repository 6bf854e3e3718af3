/*
 * An EditText subclass that only forwards the three standard view constructors; ClearEditText
 * builds on it.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEiteTextView extends EditText {

	public CustomEiteTextView(Context context) {
		super(context);
	}

	public CustomEiteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEiteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
