package com.cytalin.pailifan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Wizard pager whose pages are changed only in code: swiping is off. */
public class ViewPagerFragment extends ViewPager {

	public ViewPagerFragment(Context context) {
		super(context);
	}

	public ViewPagerFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
