/*
 * Records where each touch starts. Once a move is more horizontal than vertical, it asks the
 * parent to stop intercepting for the rest of the gesture.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 广告轮播；在上面横向滑动时不被外层列表拦截 */
public class AdViewPager extends ViewPager {

	private float mDownX, mDownY;

	public AdViewPager(Context context) {
		super(context);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			// For example, a move of 30 px sideways and 10 px down keeps the swipe in the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
