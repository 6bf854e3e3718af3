/*
 * Passes the measured width and height to an optional listener after every measure pass.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 把测量出的大小告诉监听器的 ImageView */
public class CaImageView extends ImageView {

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	private OnMeasureListener mListener;

	public CaImageView(Context context) {
		super(context);
	}

	public CaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener l) {
		mListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This runs after super.onMeasure, so getMeasuredWidth and getMeasuredHeight hold this
		// pass's values. Measuring can happen several times per layout, so the listener may be
		// called repeatedly.
		if (mListener != null) {
			mListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
