/*
 * Lists ticket orders in a paged pull-to-refresh list, 10 per page, fetched through
 * HengDianQuery.tickets. It opens login when signed out and finishes if that login returns
 * RESULT_CANCELED. onResume reloads from page one when the list is empty, when
 * MovieApp.sRefreshOrderList is set, or when any loaded order is pending, clearing the list first
 * in that last case. Tapping an order opens payment only for a status "1" order created less than
 * 900000 ms ago, and the detail screen otherwise.
 */
package com.brivezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brivezo.adapter.AdapterTicketOrder;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UserManager;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRMListView;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;

import java.util.List;

/**
 * 订单管理
 * 
 */
public class ActivityTicketOrderManager extends ActivityBaseCommonTitle implements
		OnItemClickListener, IOnRefreshListener {

	PRMListView listView;
	
	AdapterTicketOrder adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);

		adapter = new AdapterTicketOrder(this);
		
		initListView();
		
		// 未登录时，跳转至登录页面
		if (!UserManager.isLogin()) {
			ActivityController.gotoActivityLogin(mContext);
		}
	}

	private void initListView() {
		listView = (PRMListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setLoadingTip("正在查询订单列表，请稍候...");
		listView.setNoDataTip("亲，目前还没获取到订单列表\n请您下拉刷新试试吧～");
		listView.setOnItemClickListener(this);
		listView.setIOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Evaluated against the orders loaded before this resume.
		boolean hasPendingOrder = hasPendingOrder();
		
		if(adapter.isEmpty() || MovieApp.sRefreshOrderList || hasPendingOrder){
			MovieApp.sRefreshOrderList = false;
			//如果有待处理的订单，清空列表，重新加载
			if(hasPendingOrder){
				adapter.clearData();
			}
			listView.showLoadingProgress();
			reload();
		}
	}

	private void reload() {
		listView.resetPageNo();
		requestOrders();
	}

	/**
	 * 是否存在未超时的待支付订单或状态为3的订单
	 */
	private boolean hasPendingOrder() {
		// Scans every loaded order and stops at the first match; null items are skipped.
		boolean hasPendingOrder = false;
		int count = adapter.getCount();
		long nowTime = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			TicketOrder order = adapter.getItem(i);
			if (order == null) {
				continue;
			}
			// Concatenating with "" turns the status into a string whatever its type, so the
			// string comparisons below can be used.
			String orderStatus = "" + order.getOrderStatus();
			long payTime = order.getOrderTimeLong();
			// && binds tighter than ||, so the age limit applies only to status "1" and a status
			// "3" order is pending at any age. A status "1" order created 600000 ms (10 minutes)
			// ago counts; one 1200000 ms (20 minutes) old does not.
			if ("1".equals(orderStatus) && (nowTime - payTime) < 900000L 
					|| "3".equals(orderStatus)) {
				hasPendingOrder = true;
				break;
			}
		}
		return hasPendingOrder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are subtracted to get the adapter index.
		TicketOrder order = adapter.getItem(position - listView.getHeaderViewsCount());

		String orderStatus = ""+order.getOrderStatus();
		long nowTime = System.currentTimeMillis();
		long payTime = order.getOrderTimeLong();
		
		// Same status and 900000 ms age test as hasPendingOrder, so an older unpaid order opens
		// the detail screen instead of payment.
		if ("1".equals(orderStatus) && (nowTime - payTime) < 900000L) {
			// 跳转至支付页
			ActivityCtrl.gotoPayOrder(mContext, order, false);
		} else{
			ActivityCtrl.gotoOrderDetail(mContext, order);
		}
	}


	private void requestOrders() {
		// The same page size 10 is passed to handlePagedResult below.
		HengDianQuery.tickets(mContext, listView.getPageNo(), 
				10, new SimpleRespondListener<List<TicketOrder>>() {

					@Override
					public void onSuccess(List<TicketOrder> list) {
						handleResult(list);
					}

					@Override
					public void onFailure(int statusCode, String reason,
							HttpResult responseBody) {
						handleResult(null);
					}

					private void handleResult(List<TicketOrder> list) {
						ListViewHelper
								.handlePagedResult(mContext, listView,
										adapter, list, listView.getPageNo(),
										10);
					}
					
				});
				
	}

	@Override
	public void onRefresh() {
		reload();
	}

	@Override
	public void loadMore() {
		// Requests the list's current page number without the reset that reload does.
		requestOrders();
	}

	/**
	 * 请求码102返回RESULT_CANCELED时关闭此页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityController.REQUEST_CODE_LOGIN && resultCode == RESULT_CANCELED) {
			finish();
		}
	}
	
}
