/* Stand-in for the SlidingMenu library (small working replacement): a behind (menu) view under a content view that slides aside. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View content, menu;
	private int behindOffset;
	private boolean showing, swiped;
	private float x0, y0;
	private final int slop;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, params);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		view.setVisibility(showing ? VISIBLE : INVISIBLE);
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBehindOffset(behindOffset);
	}

	/**
	 * Ignored: the menu always sits on the left, while the library also supports the right side
	 * and both sides.
	 */
	public void setMode(int mode) {
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
			menu.requestLayout();
		}
		place();
	}

	/**
	 * Ignored: a horizontal drag anywhere always works, while the library also has margin-only and
	 * no-touch modes.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenListener(OnOpenListener l) {
		openListener = l;
	}

	public void setOnCloseListener(OnCloseListener l) {
		closeListener = l;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (!showing) {
			showing = true;
			place();
			if (openListener != null) {
				openListener.onOpen();
			}
		}
	}

	public void showContent() {
		if (showing) {
			showing = false;
			place();
			if (closeListener != null) {
				closeListener.onClose();
			}
		}
	}

	private void place() {
		if (menu != null) {
			menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		}
		if (content != null) {
			// The content jumps aside at once with no slide animation, unlike the library, which
			// scrolls it across by default.
			content.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			x0 = e.getX();
			y0 = e.getY();
			swiped = false;
			return showing && content != null && x0 >= content.getTranslationX();
		}
		return e.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			swipe(e);
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP && showing && !swiped) {
			showContent();
		}
		return true;
	}

	/** A horizontal drag anywhere (TOUCHMODE_FULLSCREEN) opens (rightwards) or closes (leftwards) the menu. */
	private boolean swipe(MotionEvent e) {
		float dx = e.getX() - x0;
		if (swiped || Math.abs(dx) < slop || Math.abs(dx) < Math.abs(e.getY() - y0)) {
			return false;
		}
		if (!showing && dx > 0) {
			showMenu();
		} else if (showing && dx < 0) {
			showContent();
		} else {
			return false;
		}
		swiped = true;
		return true;
	}
}
