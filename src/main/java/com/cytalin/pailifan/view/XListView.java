/*
 * Gives the list a single header that stacks the pull-to-refresh area over a hidden attendance
 * list, plus a load-more footer. onTouchEvent tracks vertical raw-Y movement: at the top it grows
 * the header height, and at the last row it grows the footer's bottom margin, both by finger
 * travel divided by 1.8. On release it starts a refresh or a load when the stretch exceeded the
 * header content's natural height, and the caller ends them with stopRefresh and stopLoadMore. The
 * footer is added on the first setAdapter call.
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;

/**
 * 带下拉刷新（头部）和上拉 / 点击加载更多（底部）的 ListView。它的头部还有签到列表区域，
 * 由 ActivityFragment 通过 getListview() 填充
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Divisor applied to finger travel: a 90 px drag changes the header height or the footer
	 * margin by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private IXListViewListener mListener;
	private View mHeaderPull, mHeaderContent, mArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterView, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private View mAttendView;
	private ListView mAttendList;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true, mPullRefreshing, mEnablePullLoad, mPullLoading, mFooterReady;
	/**
	 * -1 marks that no gesture is in progress; it is reset on release so the next move measures
	 * from its own starting point.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHeaderPull = View.inflate(context, R.layout.xlistview_header, null);
		// The pull area starts at height 0, so it shows nothing until dragged; its height holds
		// the drag state.
		header.addView(mHeaderPull, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderPull.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderPull.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderPull.findViewById(R.id.xlistview_header_time);
		mArrow = mHeaderPull.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderPull.findViewById(R.id.xlistview_header_progressbar);
		// Read from the content's layout params, so the layout must give it a fixed pixel height;
		// this is the threshold for release-to-refresh and is also reused for release-to-load.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		mAttendView = View.inflate(context, R.layout.attend_layout, null);
		mAttendList = (ListView) mAttendView.findViewById(R.id.attend_list);
		mAttendView.setVisibility(View.GONE);
		header.addView(mAttendView);
		addHeaderView(header);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterReady) {
			mFooterReady = true;
			// Added once, before the adapter is set, and not selectable; the flag keeps a later
			// adapter from adding it again.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning loading on or off also ends any load in progress and resets the footer text.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(0);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Collapsing to 0 after clearing mPullRefreshing puts the arrow and hint back to the
			// idle pull state.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 隐藏签到列表区域 */
	public void hide() {
		mAttendView.setVisibility(View.GONE);
	}

	/** 显示签到列表区域 */
	public void show() {
		mAttendView.setVisibility(View.VISIBLE);
	}

	/** 签到区域的列表 */
	public ListView getListview() {
		return mAttendList;
	}

	private int headerHeight() {
		return mHeaderPull.getLayoutParams().height;
	}

	// 0 正常，1 松开刷新，2 正在刷新
	private void setHeaderHeight(int h) {
		mHeaderPull.getLayoutParams().height = Math.max(h, 0);
		mHeaderPull.requestLayout();
		// Example: with a natural height of 60, a height of 80 shows release-to-refresh with the
		// arrow turned 180°, and 40 shows the plain pull hint; during a refresh the progress bar
		// replaces the arrow.
		int state = mPullRefreshing ? 2 : h > mHeaderHeight ? 1 : 0;
		mArrow.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		mArrow.setRotation(state == 1 ? 180 : 0);
		mHeaderProgress.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == 2 ? "正在加载..." : state == 1 ? "松开刷新数据" : "下拉刷新");
	}

	// 0 正常，1 松开加载，2 正在加载
	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == 1 ? "松开载入更多" : "查看更多");
	}

	private int footerMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int m) {
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = Math.max(m, 0);
		mFooterContent.requestLayout();
		if (!mPullLoading) {
			// While loading, the footer keeps its progress state; otherwise a margin above the
			// header's natural height switches the hint to release-to-load.
			setFooterState(m > mHeaderHeight ? 1 : 0);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// Holding the header at its natural height keeps the progress visible until stopRefresh
		// collapses it.
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops both the footer click and the release path from starting a second load while one
		// is running, or when loading is disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(2);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pull-down applies only while the first row is visible and the header is already
			// stretched or the move is downward, so an upward move shrinks an open header before
			// the list scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight() + dy / OFFSET_RADIO));
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin() > 0 || dy < 0)) {
				// At the last row, an upward drag (negative dy) grows the footer margin: dy -36
				// adds 20 px.
				setFooterMargin((int) (footerMargin() - dy / OFFSET_RADIO));
			}
			break;
		default:
			mLastY = -1;
			// On release or cancel, a stretched header starts a refresh if it is taller than the
			// natural height; otherwise it snaps back to 0.
			if (!mPullRefreshing && headerHeight() > 0) {
				if (mEnablePullRefresh && headerHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (footerMargin() > 0) {
				// The decision is taken before the reset, because setFooterMargin(0) erases the
				// stretch it depends on.
				boolean load = footerMargin() > mHeaderHeight;
				setFooterMargin(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Always passed on, so the ListView still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}

	/** 头部中不滚动的列表：显示所有行 */
	public static class AttendListView extends ListView {
		public AttendListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with an effectively unlimited height makes the list measure every
			// row at full height, so it does not scroll inside the outer list.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
