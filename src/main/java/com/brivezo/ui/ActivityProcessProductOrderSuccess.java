/*
 * Waits for a paid product order to finish processing by polling its status with a detail query.
 * Each resume reads the order from the intent and schedules the first query two seconds later;
 * each reply schedules the next in three seconds while the status is 1 or 3 or the query failed,
 * and opens the success or failure screen otherwise. Polls travel as message 1 through a handler
 * holding the activity weakly, and pausing removes them. The retry button runs a query at once.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query.ProductQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;

import java.lang.ref.WeakReference;

public class ActivityProcessProductOrderSuccess extends
		ActivityBaseCommonTitle implements View.OnClickListener {

	private TextView serviceTelText;
	private Button retryButton;

	private ProductOrder order;
	/**
	 * Created with the activity; only what == 1 is acted on.
	 */
	private Handler handler = new InternalHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_product_order_success);

		initViews();
	}

	private void initViews() {
		serviceTelText = (TextView) findViewById(R.id.service_tel);
		serviceTelText.setText("客服电话：" + MovieApp.sServiceTel);

		retryButton = (Button) findViewById(R.id.retry);
		retryButton.setOnClickListener(this);
		// The back button is hidden so the user waits on this screen.
		layTitleBar.hideBackButton();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// order is re-read on every resume, and each resume schedules the status query two seconds
		// later; onPause drops it, so one poll runs at a time.
		order = (ProductOrder) getIntent().getSerializableExtra("extra_data");

		// 延迟两秒查询
		handler.sendEmptyMessageDelayed(1, 2 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A removed poll is scheduled again by the next onResume.
		handler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
		// Manual retry shows progress, which handleOrderStatus dismisses on either outcome. It
		// takes the place of the poll scheduled.
		handler.removeMessages(1);
		Progress.showProgress(mContext);
		queryOrderStatus();
	}

	/**
	 * Both outcomes go through handleOrderStatus, which decides whether to poll again.
	 */
	final void queryOrderStatus() {
		ProductQuery.detail(mContext, order.getOrderId(),
				new SimpleRespondListener<ProductOrder>() {

					@Override
					public void onSuccess(ProductOrder result) {
						handleOrderStatus(result);
					}

					@Override
					public void onFailure(int errorCode, String message,
							HttpResult result) {
						handleOrderStatus(null);
					}

				});
	}

	/**
	 * The parameter shadows the order field, so the success screen gets the fresh result, not the
	 * intent's copy.
	 */
	private void handleOrderStatus(ProductOrder order) {
		Progress.dismissProgress();
		// Each reply schedules the one next poll, in place of any other
		handler.removeMessages(1);
		if (order != null) {
			String status = order.getOrderStatus();
			// A null or unlisted status falls to the failure branch, as "1".equals(null) is false.
			if ("3".equals(status) || "1".equals(status)) {
				// processing
				handler.sendEmptyMessageDelayed(1, 3 * 1000);
			} else if ("4".equals(status)) {
				// ok,success
				ActivityCtrl.gotoProductOrderSuccess(mContext, order);
			} else {
				// failure
				ActivityCtrl.gotoProductOrderFailure(mContext);
			}
		} else {
			// retry after 3 seconds
			handler.sendEmptyMessageDelayed(1, 3 * 1000);
		}
	}

	/**
	 * Holds the activity only weakly, so a pending delayed message does not keep a closed screen
	 * alive.
	 */
	static class InternalHandler extends Handler {
		private WeakReference<ActivityProcessProductOrderSuccess> activityRef;

		public InternalHandler(ActivityProcessProductOrderSuccess activity) {
			activityRef = new WeakReference<ActivityProcessProductOrderSuccess>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			ActivityProcessProductOrderSuccess activity = activityRef.get();
			// A poll arriving after finish() is dropped, so no query or navigation starts from a
			// closing screen.
			if (activity.isFinishing()) {
				return;
			}
			if (msg.what == 1) {
				activity.queryOrderStatus();
			}
		}

	}
}
