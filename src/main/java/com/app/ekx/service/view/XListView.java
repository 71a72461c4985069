/*
 * ListView that adds a collapsible header for pull-down refresh and a tappable footer for loading
 * more, and reports both to one IXListViewListener. The header height, changed as the finger
 * drags, drives the state: released above the threshold it starts a refresh, otherwise it
 * collapses. mRefreshing and mLoading block repeat requests until the listener calls stopRefresh
 * or stopLoadMore.
 */
package com.app.ekx.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.ekx.service.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

	/** 下拉超过这个高度(dp)松手就刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;

	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mRefreshing, mLoading;
	private float mLastY;
	private int mRefreshHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold in pixels; for example, 60 dp at density 2.0 gives 120.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed and is added as a non-selectable row, so data positions
		// start at 1.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a load runs; only stopLoadMore clears mLoading.
				if (mPullLoadEnable && !mLoading && mListener != null) {
					mLoading = true;
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterHint.setVisibility(View.GONE);
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Must follow every onRefresh, otherwise mRefreshing stays true and later pulls are ignored.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
		params.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// This delta runs between successive moves, not from the press.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// Pulling works only at the top of the list and outside a refresh. Half the finger
			// distance is added, so a 40 px move grows the header by 20 px, and an upward move
			// shrinks an open header.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / 2));
				mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mRefreshHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at the top and consumes the move so the list does not
				// scroll.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release past the threshold, the header settles at the threshold height while
			// refreshing. A release during a refresh leaves the header as it is.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > mRefreshHeight && mListener != null) {
				mRefreshing = true;
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				setHeaderHeight(mRefreshHeight);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
