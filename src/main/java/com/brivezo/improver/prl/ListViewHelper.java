package com.brivezo.improver.prl;

import android.content.Context;

import com.brivezo.widget.adapter.AdapterBase;
import com.brivezo.widget.adapter.ExpandableAdapterBase;

import java.util.List;

/**
 * Puts a load result into a refreshable list: the data into the adapter, then the tip and the
 * refresh state. A null result is a failed load and counts as no data (the no-data tip asks for a
 * pull refresh); only a failed next page keeps the pages shown.
 */
public class ListViewHelper {

	public static <T> void handleResult(Context context, PRListView listView, AdapterBase<T> adapter, List<T> data) {
		adapter.setListData(data);
		listView.mRefresher.loadOk();
	}

	public static <G> void handleResult(Context context, PRExpandableListView listView,
			ExpandableAdapterBase<G, ?> adapter, List<G> data) {
		adapter.setData(data);
		listView.mRefresher.loadOk();
	}

	/**
	 * pageNo is the page that was loaded: the first page replaces the rows, a later one appends;
	 * the list then asks for pageNo + 1, and only a full page (pageSize rows) lets more follow.
	 */
	public static <T> void handlePagedResult(Context context, PRMListView listView, AdapterBase<T> adapter,
			List<T> data, int pageNo, int pageSize) {
		if (data != null) {
			listView.setPageNo(pageNo + 1);
			listView.setHasMore(data.size() >= pageSize);
		} else {
			// no automatic retry; a pull refresh starts again from the first page
			listView.setHasMore(false);
		}
		if (pageNo <= PRMListView.FIRST_PAGE) {
			adapter.setListData(data);
		} else {
			adapter.appendList(data);
		}
		listView.mRefresher.loadOk();
	}

	/**
	 * Shows the no-data tip when the adapter is empty, hides it otherwise.
	 */
	public static void handleNoDataTip(Context context, PRMListView listView, AdapterBase<?> adapter) {
		listView.mRefresher.updateTip(adapter.isEmpty());
	}
}
