/*
 * Wraps an ExpandableListView around the shared PRListView.Refresher, which adds the pull header
 * and the tip footer and handles touches. The setters write straight into the refresher's fields,
 * and ListViewHelper ends each load through mRefresher.
 */
package com.brivezo.improver.prl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that reloads when pulled down, with the tips of PRListView.
 */
public class PRExpandableListView extends ExpandableListView {

	final PRListView.Refresher mRefresher;

	public PRExpandableListView(Context context) {
		this(context, null);
	}

	public PRExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public PRExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Built after super because the refresher adds its header and footer views to this list.
		mRefresher = new PRListView.Refresher(this);
	}

	public void setLoadingTip(String tip) {
		mRefresher.loadingTip = tip;
	}

	public void setNoDataTip(String tip) {
		mRefresher.noDataTip = tip;
	}

	public void setIOnRefreshListener(IOnRefreshListener listener) {
		mRefresher.listener = listener;
	}

	/**
	 * Shows the loading tip; the caller starts the load itself.
	 */
	public void showLoadingProgress() {
		mRefresher.showLoading(mRefresher.loadingTip);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The refresher sees each event first; when it claims one for a pull, the list's own
		// handling is skipped.
		return mRefresher.handleTouch(ev) || super.dispatchTouchEvent(ev);
	}
}
