/*
 * Slides the first child left by the width of the second child to reveal it. Touches are handled
 * only in manage mode and only with at least two children: a horizontal move past the touch slop
 * is intercepted, the content follows the finger clamped to [-width, 0], and on release the row
 * opens if it was dragged past half the width. Open and close callbacks reach the listener through
 * a main-looper post, and only when the open state actually changes.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.cytalin.pailifan.R;

/**
 * 把第一个子 view（内容）左移、露出第二个子 view（右侧的删除按钮）的行。管理模式（show()）
 * 下显示 R.id.show_delete，可用 showdel() 或横向滑动打开该行；hide() 退出管理模式。
 * 监听器经 post 调用，调用方可在遍历各行时关闭它们
 */
public class SwipeLayout extends FrameLayout {

	public interface OnSwipeStateChangeListener {
		void onOpen(SwipeLayout swipeLayout);

		void onClose(SwipeLayout swipeLayout);
	}

	/**
	 * One handler for all rows, so listener calls run on the main thread after the current setOpen
	 * has returned.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private OnSwipeStateChangeListener mListener;
	private boolean mManage, mOpen, mDragging;
	private float mDownX, mDownY, mStartOffset;
	private final int mTouchSlop;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeStateChangeListener(OnSwipeStateChangeListener l) {
		mListener = l;
	}

	public void setisok(boolean ok) {
		// Sets only the flag: the offset follows on the next layout pass and the listener is not
		// called.
		mOpen = ok;
	}

	/** 管理模式，行关闭 */
	public void show() {
		setManage(true);
		setOpen(false);
	}

	/** 普通模式，行关闭 */
	public void hide() {
		setManage(false);
		setOpen(false);
	}

	/** 打开该行，露出删除按钮 */
	public void showdel() {
		setManage(true);
		setOpen(true);
	}

	private void setManage(boolean manage) {
		mManage = manage;
		View mark = findViewById(R.id.show_delete);
		if (mark != null) {
			mark.setVisibility(manage ? View.VISIBLE : View.GONE);
		}
	}

	private void setOpen(final boolean open) {
		if (getChildCount() < 2) {
			return;
		}
		// Example: a 120 px delete button gives an offset of -120 when open and 0 when closed.
		setOffset(open ? -getChildAt(1).getWidth() : 0);
		getChildAt(1).setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		// Comparing with mOpen stops repeated show() or hide() calls from notifying the listener
		// again.
		if (open != mOpen) {
			mOpen = open;
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						if (open) {
							mListener.onOpen(SwipeLayout.this);
						} else {
							mListener.onClose(SwipeLayout.this);
						}
					}
				}
			});
		}
	}

	private void setOffset(float x) {
		getChildAt(0).setTranslationX(x);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplies the offset after layout, because the second child's width is known only once
		// it has been measured; skipped mid-drag so the finger's position is not overwritten.
		if (getChildCount() >= 2 && !mDragging) {
			setOffset(mOpen ? -getChildAt(1).getWidth() : 0);
			getChildAt(1).setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mManage || getChildCount() < 2) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = getChildAt(0).getTranslationX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			// Intercepts only when the horizontal distance exceeds both the slop and the vertical
			// distance (for example dx 20, dy 5, slop 16), so vertical scrolling still reaches the
			// parent list.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				getChildAt(1).setVisibility(View.VISIBLE);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mManage || getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		int width = getChildAt(1).getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = getChildAt(0).getTranslationX();
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			getChildAt(1).setVisibility(View.VISIBLE);
			// Example: width 120, start offset 0, finger moved by -150 gives max(-120, min(0,
			// -150)) = -120.
			setOffset(Math.max(-width, Math.min(0, mStartOffset + ev.getX() - mDownX)));
			return true;
		default:
			// On release or cancel with width 120, an offset of -70 is past -60, so the row opens;
			// a touch that was never dragged keeps the current state.
			boolean open = mDragging ? getChildAt(0).getTranslationX() < -width / 2f : mOpen;
			mDragging = false;
			setOpen(open);
			return true;
		}
	}
}
