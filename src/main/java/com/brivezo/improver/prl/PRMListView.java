package com.brivezo.improver.prl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A paged PRListView. getPageNo() is the page to load next (pages start at 1); when the list is
 * scrolled to its last row and more pages may follow, IOnRefreshListener.loadMore is called.
 * ListViewHelper.handlePagedResult advances the page.
 */
public class PRMListView extends PRListView {

	static final int FIRST_PAGE = 1;

	private int mPageNo = FIRST_PAGE;
	private boolean mHasMore = true;
	private AbsListView.OnScrollListener mOnScrollListener;

	public PRMListView(Context context) {
		this(context, null);
	}

	public PRMListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PRMListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMoreIfPossible();
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	public int getPageNo() {
		return mPageNo;
	}

	/**
	 * Back to the first page; more pages may follow again.
	 */
	public void resetPageNo() {
		mPageNo = FIRST_PAGE;
		mHasMore = true;
	}

	void setPageNo(int pageNo) {
		mPageNo = pageNo;
	}

	void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

	private void loadMoreIfPossible() {
		if (mHasMore && !mRefresher.loading && mRefresher.listener != null && !mRefresher.isEmpty()) {
			mRefresher.loading = true;
			// started after the layout pass that reported the end
			post(new Runnable() {
				@Override
				public void run() {
					mRefresher.showLoading("正在加载更多...");
					mRefresher.listener.loadMore();
				}
			});
		}
	}
}
