/*
 * Keeps a clear icon in the right compound drawable slot while the field has focus and text, and
 * updates it on every focus change and text change. A release inside the icon's strip empties the
 * field, which in turn hides the icon. The left, top and bottom drawables are passed through
 * unchanged.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.cytalin.pailifan.R;

/**
 * 有焦点且有文字时右侧显示清除图标的 EditText。点图标清空输入框，所在 context 是
 * ChangeLisenner 时调用其 change()
 */
public class ClearEditText extends CustomEiteTextView {

	public interface ChangeLisenner {
		void change();
	}

	private Drawable mClear;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClear = getCompoundDrawables()[2];
		if (mClear == null) {
			mClear = getResources().getDrawable(R.drawable.search_clear_normal);
		}
		// setCompoundDrawables draws with each drawable's own bounds, so they are set to the
		// intrinsic size here.
		mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
		updateClear();
	}

	private void updateClear() {
		// Text and focus callbacks can arrive before init() has assigned mClear.
		if (mClear == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? mClear : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClear();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit zone lies between the right padding and the total right padding. For example,
		// width 300, paddingRight 10 and totalPaddingRight 50 accept x between 250 and 290.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			if (getContext() instanceof ChangeLisenner) {
				((ChangeLisenner) getContext()).change();
			}
		}
		return super.onTouchEvent(event);
	}

	/** 左右晃动输入框，如内容为空时 */
	public void setShakeAnimation() {
		// Moves up to 10 px along x; CycleInterpolator(5) makes five back-and-forth cycles in 1000
		// ms.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
