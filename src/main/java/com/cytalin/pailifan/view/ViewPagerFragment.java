/*
 * Ignores every touch by returning false from both intercepting and touch handling, so pages
 * change only through setCurrentItem calls from code.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 只由代码翻页的向导 ViewPager：不能滑动 */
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
