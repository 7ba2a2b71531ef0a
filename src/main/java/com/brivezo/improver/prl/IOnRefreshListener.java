package com.brivezo.improver.prl;

/**
 * Callbacks of the pull-to-refresh lists.
 */
public interface IOnRefreshListener {

	/** The list was pulled down and released: reload from the start. */
	void onRefresh();

	/** A paged list was scrolled to its end: load the next page. */
	void loadMore();
}
