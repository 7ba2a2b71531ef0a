/*
 * Lists the signed-in user's product orders in a paged pull-to-refresh list, 10 per page. onCreate
 * opens login when no user is logged in, and a login result of RESULT_CANCELED closes the screen.
 * onResume reloads from page one when the list is empty, when the global
 * MovieApp.sRefreshProductOrderList flag is set, or when the first order has status "1", "2" or
 * "3"; the flag is cleared as the reload starts. Both request outcomes go through
 * ListViewHelper.handlePagedResult, a failure passing null. Tapping an order opens payment for
 * status "1" and the detail screen otherwise.
 */
package com.brivezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brivezo.adapter.AdapterProductOrder;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UserManager;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRMListView;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;

import java.util.List;

/**
 * 特产订单管理
 * 
 */
public class ActivityProductOrderManager extends ActivityBaseCommonTitle implements
		OnItemClickListener, IOnRefreshListener {

	PRMListView listView;
	
	AdapterProductOrder adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);

		// Created before initListView because the list is bound to it there.
		adapter = new AdapterProductOrder(this);
		
		initListView();
		
		// 未登录时，跳转至登录页面
		if (!UserManager.isLogin()) {
			ActivityController.gotoActivityLogin(mContext);
		}
	}

	private void initListView() {
		listView = (PRMListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setLoadingTip("正在查询卖品订单列表，请稍候...");
		listView.setNoDataTip("亲，目前还没获取到卖品订单列表\n请您下拉刷新试试吧～");
		listView.setOnItemClickListener(this);
		listView.setIOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked before any reload, while the adapter still holds the orders loaded earlier.
		boolean hasPendingOrder = hasPendingOrder();
		
		// 列表无数据、需要刷新或有待处理订单时加载数据
		if(adapter.isEmpty() || MovieApp.sRefreshProductOrderList 
				|| hasPendingOrder){
			MovieApp.sRefreshProductOrderList = false;
			//如果有待处理的订单，清空列表，重新加载
			if(hasPendingOrder){
				adapter.clearData();
			}
			listView.showLoadingProgress();
			reload();
		}
	}

	private void reload() {
		// Resetting first makes reload always request the first page; loadMore skips this and
		// requests the list's current page.
		listView.resetPageNo();
		requestOrders();
	}

	/**
	 * 列表中第一个订单的状态是否为1、2或3
	 */
	private boolean hasPendingOrder() {
		boolean hasPendingOrder = false;
		if (adapter.getCount() > 0) {
			// Only item 0 is inspected; orders further down never trigger a reload here.
			ProductOrder order = adapter.getItem(0);
			hasPendingOrder = order != null && ("1".equals(order.getOrderStatus())
					|| "2".equals(order.getOrderStatus())
					|| "3".equals(order.getOrderStatus()));
		}
		return hasPendingOrder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts header rows, so the header count is subtracted to get the adapter
		// index.
		ProductOrder order = adapter.getItem(position - listView.getHeaderViewsCount());

		if ("1".equals(order.getOrderStatus())) { // 待支付
			// 跳转至支付页
			ActivityCtrl.gotoPayProductOrder(mContext, order);
		} else { // 其它状态，跳转至详情页
			ActivityCtrl.gotoProductOrderDetail(mContext, order);
		}
	}

	private void requestOrders() {
		// The page size 10 here is the same 10 passed to handlePagedResult below.
		Query.ProductQuery.queryProductOrders(mContext, listView.getPageNo(), 
				10, new SimpleRespondListener<List<ProductOrder>>() {

					@Override
					public void onSuccess(List<ProductOrder> list) {
						handleResult(list);
					}

					@Override
					public void onFailure(int statusCode, String reason,
							HttpResult responseBody) {
						// Failure is handed to the helper as a null list with the current page
						// number.
						handleResult(null);
					}

					private void handleResult(List<ProductOrder> list) {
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
