/*
 * A vertical picker whose whole scroll state is one pixel offset. Drags change the offset
 * directly. A release either flings through a Scroller or settles at once onto the nearest item
 * boundary, and computeScroll moves from fling to settle to idle. The listener is called only when
 * a settle animation ends. Cyclic mode wraps item indexes with floorMod, while non-cyclic mode
 * clamps the offset to the item range.
 */
package com.cytalin.pailifan.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cytalin.pailifan.pickerview.adapter.WheelAdapter;
import com.cytalin.pailifan.pickerview.listener.OnItemSelectedListener;

/**
 * 竖直滚轮：绘制适配器的各项，可触摸滚动和快速滑动，停在最近的一项并通知
 * OnItemSelectedListener
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 7;
	/**
	 * FLING always hands over to SETTLE. Jumps made through setCurrentItem set IDLE and therefore
	 * never call the listener.
	 */
	private static final int IDLE = 0, FLING = 1, SETTLE = 2;

	private WheelAdapter<?> adapter;
	private OnItemSelectedListener listener;
	private String label;
	private boolean cyclic = true;
	private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 36 dp in pixels, for example 72 px at density 2. All offsets are multiples of this once a
	 * scroll settles.
	 */
	private final int itemHeight;
	private final Scroller scroller;
	private VelocityTracker tracker;
	// offset == i * itemHeight 时第 i 项在中间
	private int offset;
	/**
	 * Holds the finger position already applied to the offset. The fractional part of a move
	 * carries over to the next event.
	 */
	private float lastY;
	private int state = IDLE;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		outPaint.setTextAlign(Paint.Align.CENTER);
		outPaint.setTextSize(16 * scaled);
		outPaint.setColor(0xffa8a8a8);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(18 * scaled);
		centerPaint.setColor(0xff2a2a2a);
		linePaint.setColor(0xffd5d5d5);
		itemHeight = (int) (36 * density);
		scroller = new Scroller(context);
	}

	public final void setAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Re-applies the current offset so that it is clamped to the new adapter's range.
		setOffset(offset);
	}

	public final WheelAdapter<?> getAdapter() {
		return adapter;
	}

	public final void setCyclic(boolean cyclic) {
		// Snaps to the current item's exact offset before the mode changes. In cyclic mode with 12
		// items of 72 px, offset -72 maps to item 11 and becomes 792.
		offset = getCurrentItem() * itemHeight;
		this.cyclic = cyclic;
		invalidate();
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public final void setCurrentItem(int index) {
		// Stops any running fling or settle, which would otherwise overwrite the offset set here.
		scroller.forceFinished(true);
		state = IDLE;
		setOffset(index * itemHeight);
	}

	public final int getCurrentItem() {
		int n = count();
		if (n == 0) {
			return 0;
		}
		// Rounds to the nearest item. With 72 px items, offset 100 gives 1.39, which rounds to
		// item 1.
		int i = Math.round((float) offset / itemHeight);
		return cyclic ? Math.floorMod(i, n) : Math.max(0, Math.min(n - 1, i));
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void setOffset(int value) {
		// The upper bound is (count-1)*itemHeight. With no items it is negative, and max(0, …)
		// forces the offset to 0.
		offset = cyclic ? value : Math.max(0, Math.min((count() - 1) * itemHeight, value));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for seven rows, for example 504 px with 72 px items, unless the parent constrains
		// the height.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		int cx = getWidth() / 2, cy = getHeight() / 2;
		if (n > 0) {
			// Draws ten rows, from four above the centre item to five below, so partly visible
			// rows at both edges are covered. With offset 100 and 72 px items, rows -3 to 6 are
			// drawn.
			int first = Math.floorDiv(offset, itemHeight) - VISIBLE_ITEMS / 2 - 1;
			for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
				if (!cyclic && (i < 0 || i >= n)) {
					continue;
				}
				// Item i has its centre at cy + i*itemHeight - offset, so when offset equals
				// i*itemHeight that item sits on the centre line.
				int y = cy + i * itemHeight - offset;
				// Only a row within half an item of the centre uses the larger, darker paint and
				// gets the label appended.
				boolean center = Math.abs(y - cy) < itemHeight / 2;
				Paint p = center ? centerPaint : outPaint;
				String text = String.valueOf(adapter.getItem(Math.floorMod(i, n)));
				if (center && label != null) {
					text += label;
				}
				// ascent is negative, so subtracting half of ascent+descent centres the text
				// vertically on y.
				canvas.drawText(text, cx, y - (p.ascent() + p.descent()) / 2, p);
			}
		}
		// The two lines frame the centre slot, one item high.
		canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, linePaint);
		canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			state = IDLE;
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up gives a positive dy, which raises the offset and brings later
			// items to the centre.
			int dy = (int) (lastY - event.getY());
			lastY -= dy;
			setOffset(offset + dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			// Velocity is in pixels per second. It is negated in fling because the offset moves
			// against the finger.
			int velocity = (int) tracker.getYVelocity();
			tracker.recycle();
			// The tracker is recycled at the end of every gesture. The next event obtains a fresh
			// one.
			tracker = null;
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				state = FLING;
				// In cyclic mode the bounds are set very wide, so a fling is effectively
				// unlimited. Otherwise it is kept within the first and last item.
				int max = cyclic ? Integer.MAX_VALUE / 4 : (count() - 1) * itemHeight;
				scroller.fling(0, offset, 0, -velocity, 0, 0, cyclic ? -max : 0, max);
				invalidate();
			} else {
				// A slow release snaps straight to the nearest item.
				settle();
			}
			break;
		}
		return true;
	}

	private void settle() {
		state = SETTLE;
		// Scrolls to the nearest multiple of itemHeight over 200 ms. An offset of 100 with 72 px
		// items moves by -28.
		int target = Math.round((float) offset / itemHeight) * itemHeight;
		scroller.startScroll(0, offset, 0, target - offset, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each animation step goes through setOffset, so non-cyclic clamping still applies.
			setOffset(scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (state == FLING) {
			// A finished fling rarely ends on an item boundary, so it is followed by a settle.
			settle();
		} else if (state == SETTLE) {
			state = IDLE;
			if (listener != null) {
				listener.onItemSelected(getCurrentItem());
			}
		}
	}
}
