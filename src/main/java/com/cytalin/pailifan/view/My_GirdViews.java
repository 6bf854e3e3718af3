package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that shows all its rows (for use inside a scrolling list). */
public class My_GirdViews extends GridView {

	public My_GirdViews(Context context) {
		super(context);
	}

	public My_GirdViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public My_GirdViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
