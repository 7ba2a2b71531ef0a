/*
 * Shows the user's bound coupons in a paged pull-to-refresh list that fetches 10 per page. Refresh
 * resets the list's page number and loads from there, while load-more requests whatever page the
 * list currently reports. Both outcomes, with null data on failure, go to
 * ListViewHelper.handlePagedResult together with the page number and page size. The first load
 * runs on resume, and only while the adapter is empty.
 */
package com.brivezo.ui;

import android.os.Bundle;

import com.brivezo.adapter.AdapterBindedCoupon;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRMListView;
import com.brivezo.model.Coupon;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;

import java.util.List;

public class ActivityCouponManager extends ActivityBaseCommonTitle 
		implements IOnRefreshListener{

	PRMListView couponList;
	
	AdapterBindedCoupon couponAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_manager);

		couponAdapter = new AdapterBindedCoupon(mContext, false);
		initViews();
	}

	private void initViews() {
		couponList = (PRMListView) findViewById(R.id.listview);
		couponList.setAdapter(couponAdapter);
		couponList.setLoadingTip("正在查询绑定的优惠券/兑换券");
		couponList.setNoDataTip("目前还没获取到您绑定的优惠券/兑换券\n请您下拉刷新试试吧～");
		couponList.setIOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(couponAdapter.isEmpty()){
			couponList.showLoadingProgress();
			
			refreshCoupons();
		}
	}

	private void refreshCoupons() {
		// The page number is reset before loading, so a refresh starts over instead of continuing
		// from the last loaded page.
		couponList.resetPageNo();
		loadCoupons();
	}

	private void loadCoupons() {
		// The page size 10 is used both in the request and in handlePagedResult; the two must
		// match for the helper to judge whether a page was full.
		Query.CouponQuery.binded(mContext, couponList.getPageNo(), 
				10, new SimpleRespondListener<List<Coupon>>(){
			@Override
			public void onSuccess(List<Coupon> data) {
				ListViewHelper.handlePagedResult(mContext, couponList, couponAdapter, 
						data, couponList.getPageNo(), 10);
			}
			@Override
			public void onFailure(int error, String errorMsg, HttpResult result) {
				ListViewHelper.handlePagedResult(mContext, couponList, couponAdapter, null,
						couponList.getPageNo(), 10);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		refreshCoupons();
	}
	
	@Override
	public void loadMore() {
		loadCoupons();
	}
	
}
