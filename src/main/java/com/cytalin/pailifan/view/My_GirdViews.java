package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 显示全部行的 GridView（用在可滚动的列表中） */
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
