/*
 * Stacks a pull-to-refresh header of zero height above a sticky-header list and adds an optional
 * load-more footer to that list. Touches are taken over only for a downward drag while the list
 * sits at its top; the header then grows with the finger, and a release past the content height
 * starts a refresh that lasts until RefreshComplete(). Loading more starts from a footer tap or,
 * with auto fetch on, from the scroll listener near the end, and stays locked until
 * notifyDidMore().
 */
package com.cytalin.pailifan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 竖直容器：下拉刷新头部，下面是分组头悬停的列表，列表底部加载更多（点击，或开启
 * 自动加载时滑到末尾）
 */
public class PullDownView2 extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private OnPullDownListener mListener;
	private View mHeader, mArrow, mProgress;
	private TextView mTips, mLastUpdated;
	private int mContentHeight;
	private ListView mListView;
	private View mFooter, mFooterContent, mFooterLoading;
	private TextView mFooterText;
	private boolean mHeaderEnabled = true, mRefreshing, mLoadingMore, mFooterAdded, mAutoFetch, mDragging;
	private int mAutoIndex = 1;
	private float mDownY;
	private final int mTouchSlop;

	public PullDownView2(Context context) {
		this(context, null);
	}

	public PullDownView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = View.inflate(context, R.layout.pull_down_head, null);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The content layout's fixed height is both the release threshold and the height held
		// during a refresh.
		mContentHeight = mHeader.findViewById(R.id.head_contentLayout).getLayoutParams().height;
		mArrow = mHeader.findViewById(R.id.head_arrowImageView);
		mProgress = mHeader.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mLastUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		mListView = new StickyListHeadersListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mListView.setOnScrollListener(this);
		mFooter = View.inflate(context, R.layout.pulldown_footer, null);
		mFooterContent = ((LinearLayout) mFooter).getChildAt(0);
		mFooterText = (TextView) mFooter.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = mFooter.findViewById(R.id.pulldown_footer_loading);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMore();
			}
		});
	}

	public void setOnPullDownListener(OnPullDownListener l) {
		mListener = l;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setHideHeader() {
		mHeaderEnabled = false;
		setHeaderHeight(0);
	}

	public void setShowHeader() {
		mHeaderEnabled = true;
	}

	public void setShowFooter() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

	public void setHideFooter() {
		mFooterContent.setVisibility(View.GONE);
	}

	public void addFootView() {
		if (!mFooterAdded) {
			mFooterAdded = true;
			mListView.addFooterView(mFooter, null, false);
		}
	}

	public void removeFootView() {
		if (mFooterAdded) {
			mFooterAdded = false;
			mListView.removeFooterView(mFooter);
		}
	}

	/** index：距末尾还有几行时开始加载更多 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetch = enable;
		mAutoIndex = index;
	}

	public void notifyDidMore() {
		mLoadingMore = false;
		mFooterLoading.setVisibility(View.GONE);
		mFooterText.setText("更多");
	}

	public void RefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			// The timestamp changes only when a refresh was actually running; the header collapses
			// either way.
			mLastUpdated.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		setHeaderHeight(0);
	}

	private void startMore() {
		// Requests are ignored while loading more or refreshing, so a tap and an auto fetch cannot
		// both call onMore before notifyDidMore().
		if (mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		mFooterLoading.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		if (mListener != null) {
			mListener.onMore();
		}
	}

	private void setHeaderHeight(int h) {
		mHeader.getLayoutParams().height = Math.max(h, 0);
		mHeader.requestLayout();
		// Past the content height the arrow flips 180° and the tip asks for release; during a
		// refresh the progress bar replaces the arrow.
		boolean ready = h > mContentHeight;
		mArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		mArrow.setRotation(ready ? 180 : 0);
		mProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mTips.setText(mRefreshing ? "正在刷新..." : ready ? "松开刷新" : "下拉刷新");
	}

	private boolean listAtTop() {
		// && binds before ||, so an empty list counts as at the top; otherwise the first row must
		// be position 0 with its top not above the top padding.
		return mListView.getChildCount() == 0 || mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mHeaderEnabled && !mRefreshing
				&& ev.getRawY() - mDownY > mTouchSlop && listAtTop()) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			// Reached when no child took the down event; the gesture is claimed only if a pull is
			// allowed.
			return mHeaderEnabled && !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (mHeaderEnabled && !mRefreshing) {
				mDragging = true;
				// The header height is the drag distance divided by 1.8, so a 180 px pull gives
				// 100 px; an upward drag clamps to 0.
				setHeaderHeight((int) ((ev.getRawY() - mDownY) / 1.8f));
			}
			return true;
		default:
			// Any other action, such as up or cancel, ends the pull. Past the threshold it starts
			// a refresh and holds the header at the content height; otherwise the header collapses
			// unless a refresh is running.
			if (mDragging && mHeader.getLayoutParams().height > mContentHeight) {
				mRefreshing = true;
				setHeaderHeight(mContentHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			mDragging = false;
			return true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mAutoFetch && mFooterAdded
				&& view.getLastVisiblePosition() >= view.getCount() - mAutoIndex) {
			startMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
