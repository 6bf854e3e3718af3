/*
 * Grid that lays out every row at full height and draws a light grey line along the right and
 * bottom edge of each child after the children are drawn.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** 显示全部行、格子间画线的菜单网格 */
public class LineGridView extends GridView {

	private final Paint mPaint = new Paint();

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#E0E0E0"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large height makes the grid measure all rows instead of
		// scrolling; the value is shifted right by 2 because a MeasureSpec keeps its mode in the
		// top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			canvas.drawLine(c.getRight(), c.getTop(), c.getRight(), c.getBottom(), mPaint);
			canvas.drawLine(c.getLeft(), c.getBottom(), c.getRight(), c.getBottom(), mPaint);
		}
	}
}
