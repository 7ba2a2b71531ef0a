package com.brivezo.improver.prl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivezo.util.ResourceUtil;

/**
 * A ListView that reloads when pulled down at its top (IOnRefreshListener.onRefresh), with a tip
 * below the rows for loading and for no data.
 */
public class PRListView extends ListView {

	final Refresher mRefresher;

	public PRListView(Context context) {
		this(context, null);
	}

	public PRListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PRListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mRefresher = new Refresher(this);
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

	/**
	 * Ends the pull-to-refresh and the loading tip.
	 */
	public void onRefreshComplete() {
		mRefresher.complete();
	}

	/**
	 * Ends the load; an empty list shows the no-data tip.
	 */
	public void onLoadOk() {
		mRefresher.loadOk();
	}

	/**
	 * Ends the load; an empty list shows msg (or the no-data tip).
	 */
	public void onLoadFailed(int code, String msg) {
		mRefresher.loadFailed(msg);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mRefresher.handleTouch(ev) || super.dispatchTouchEvent(ev);
	}

	/**
	 * The pull header, the tip footer and the touch handling, shared by the refreshable lists.
	 */
	static class Refresher {
		private static final int STATE_IDLE = 0;
		private static final int STATE_PULL = 1;
		private static final int STATE_RELEASE = 2;
		private static final int STATE_REFRESHING = 3;

		final ListView list;
		IOnRefreshListener listener;
		String loadingTip = "正在加载，请稍候...";
		String noDataTip = "暂无数据，下拉刷新试试吧～";

		private final TextView headerText;
		private final LinearLayout tipLayout;
		private final ProgressBar tipProgress;
		private final TextView tipText;
		private final int threshold;

		private int state = STATE_IDLE;
		/** A load is running (refresh, first load or next page). */
		boolean loading;
		private float lastY;
		private float startY;
		private float downY;
		private final int touchSlop;
		private int pullHeight;

		Refresher(ListView list) {
			this.list = list;
			Context context = list.getContext();
			threshold = ResourceUtil.dp2px(context, 60);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

			// header: a text whose height follows the pull
			LinearLayout header = new LinearLayout(context);
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			headerText = new TextView(context);
			headerText.setGravity(Gravity.CENTER);
			headerText.setVisibility(View.GONE);
			header.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			list.addHeaderView(header, null, false);

			// footer: progress and tip text, hidden while rows show
			LinearLayout footer = new LinearLayout(context);
			footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			int padding = ResourceUtil.dp2px(context, 16);
			tipLayout = new LinearLayout(context);
			tipLayout.setGravity(Gravity.CENTER);
			tipLayout.setPadding(padding, padding, padding, padding);
			tipProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			tipLayout.addView(tipProgress);
			tipText = new TextView(context);
			tipText.setGravity(Gravity.CENTER);
			tipText.setPadding(padding / 2, 0, 0, 0);
			tipLayout.addView(tipText);
			tipLayout.setVisibility(View.GONE);
			footer.addView(tipLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			list.addFooterView(footer, null, false);
		}

		void showLoading(String tip) {
			loading = true;
			showTip(tip, true);
		}

		void complete() {
			loading = false;
			state = STATE_IDLE;
			setPullHeight(0);
			tipLayout.setVisibility(View.GONE);
		}

		void loadOk() {
			complete();
			updateTip(isEmpty());
		}

		void loadFailed(String msg) {
			complete();
			if (isEmpty()) {
				showTip(TextUtils.isEmpty(msg) ? noDataTip : msg, false);
			}
		}

		/** The no-data tip for an empty list, no tip otherwise. */
		void updateTip(boolean empty) {
			if (empty) {
				showTip(noDataTip, false);
			} else if (!loading) {
				tipLayout.setVisibility(View.GONE);
			}
		}

		/** true when the adapter has no rows besides the headers and footers. */
		boolean isEmpty() {
			ListAdapter adapter = list.getAdapter();
			if (adapter == null) {
				return true;
			}
			return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() <= 0;
		}

		void showTip(String tip, boolean progress) {
			tipText.setText(tip);
			tipProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
		}

		/** Starts a refresh as if the list had been pulled and released. */
		void refresh() {
			state = STATE_REFRESHING;
			loading = true;
			setPullHeight(threshold);
			headerText.setText("正在刷新...");
			if (listener != null) {
				listener.onRefresh();
			} else {
				complete();
			}
		}

		/** Handles the pull (before the list and its rows see the event); true when used for it. */
		boolean handleTouch(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				lastY = downY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == STATE_PULL || state == STATE_RELEASE) {
					setPullHeight(Math.max(0, Math.min((int) ((ev.getY() - startY) / 2), threshold * 3)));
					if (pullHeight == 0) {
						state = STATE_IDLE;
						lastY = ev.getY();
					} else {
						state = pullHeight >= threshold ? STATE_RELEASE : STATE_PULL;
						headerText.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
					}
					return true;
				}
				float y = ev.getY();
				if (state == STATE_IDLE && !loading && y > lastY && y - downY > touchSlop && isAtTop()) {
					// the list and its rows stop their own scroll or click for this gesture
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					list.dispatchTouchEvent(cancel);
					cancel.recycle();
					state = STATE_PULL;
					startY = y;
					headerText.setText("下拉刷新");
					return true;
				}
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					refresh();
					return true;
				} else if (state == STATE_PULL) {
					state = STATE_IDLE;
					setPullHeight(0);
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}

		private boolean isAtTop() {
			if (list.getFirstVisiblePosition() != 0) {
				return false;
			}
			View first = list.getChildAt(0);
			return first == null || first.getTop() >= list.getListPaddingTop();
		}

		private void setPullHeight(int height) {
			pullHeight = height;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
			params.height = height;
			headerText.setLayoutParams(params);
			headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
