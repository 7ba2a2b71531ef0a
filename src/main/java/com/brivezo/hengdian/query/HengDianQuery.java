/*
 * HengDianQuery offers static request helpers, each building RequestParams around an "action"
 * value and sending it to a server address held in MovieApp. Most use MovieRequest against
 * sServerBuyMember; queryProducts instead uses CiasRequest against sServerProduct. RequestWrapper
 * parses each reply by a named JSON key (payInfo, data, result or orders) into model classes and
 * hands them to an IRespondListener. addOrderTogether skips the wrapper and sends a GET through
 * HttpRequestClient with a raw AsyncHttpResponseHandler. The class keeps no state, so calls can be
 * made in any order.
 */
package com.brivezo.hengdian.query;

import android.content.Context;
import android.text.TextUtils;

import com.brivezo.app.MovieApp;
import com.brivezo.hengdian.model.Privilege;
import com.brivezo.hengdian.model.Product;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.lib.payment.PayResult;
import com.brivezo.lib.payment.Payment;
import com.brivezo.model.MemberCard;
import com.brivezo.net.AsyncHttpResponseHandler;
import com.brivezo.net.HttpRequestClient;
import com.brivezo.net.RequestParams;
import com.brivezo.net.RequestWrapper;
import com.brivezo.net.request.CiasRequest;
import com.brivezo.net.request.MovieRequest;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.result.HttpResultFactory;
import com.brivezo.net.wrapper.IRespondListener;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.CollectionUtil;

import java.util.List;

public class HengDianQuery {
	
	public static void confirm(Context context, String orderID, String couponIds,
			final Payment pay, MemberCard memberCard, IRespondListener<PayResult> listener) {
		RequestParams params = new RequestParams();
		params.add("action", "order_Confirm")
					.add("order_id", orderID);
		// Card credentials are sent only when a Payment is given; with a null pay, memberCard is
		// ignored even if non-null.
		if (pay != null) {
			params.add("pay_method", pay.method());
			if (memberCard != null) {
				params.add("membercard_no", memberCard.getCardNo());
				params.add("membercard_password", memberCard.getCardPass());
			}
		} else {
			// With no Payment, the request still carries a pay_method of "0" instead of leaving
			// the parameter out.
			params.add("pay_method", "0");
		}
		// Both null and empty strings leave coupon_ids out of the request entirely.
		if (!TextUtils.isEmpty(couponIds)) {
			params.add("coupon_ids", couponIds);
		}
		MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
		// Parses the object under the "payInfo" key of the reply into a PayResult for the
		// listener.
		RequestWrapper.queryObject(context, request, "payInfo", PayResult.class, listener);
	}
	
	/**
	 * 会员绑定第三方用户
	 * @param cinemaID      影院ID
	 * @param cardNo        会员卡NO
	 * @param cardPassword  会员卡密码
	 * @param mobile        用户手机号码
	 */
	public static void bind(Context context, String cinemaID, String cardNo, String cardPassword, 
						 String mobile,	IRespondListener<Void> listener) {
		// All five values are added as given, with no null or format checks.
		RequestParams params = new RequestParams();
		params.add("action", "member_Add")
				 .add("cinema_id", cinemaID)
				 .add("membercard_no", cardNo)
				 .add("membercard_password", cardPassword)
				 .add("mobile", mobile);
		MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
		// Uses query rather than queryObject because the listener expects no payload, only success
		// or failure.
		RequestWrapper.query(context, request, listener);
	}
	
	/**
	 * 查询商品，获取商品信息，如套餐，饮料，小食品，具体影院ID
	 * @param cinemaId 影院ID
	 */
	public static void queryProducts(Context context, String cinemaId, IRespondListener<List<Product>> listener) {
		RequestParams params = new RequestParams();
		// Sends "getgoods" as both action and method, plus the shared sServerUid read at call
		// time.
		params.add("action", "getgoods")
				 .add("method", "getgoods")
				 .add("cinemaId", cinemaId)
				 .add("uid", MovieApp.sServerUid);
		// Goes to a different server and request type from the other helpers here.
		CiasRequest request = new CiasRequest(context, MovieApp.sServerProduct, params);
		RequestWrapper.queryArray(context, request, "data", Product.class, listener);
	}
	
	/**
	 * 商品选座一起
	 */
	public static void addOrderTogether(Context context, String mobile, String cinemaId, String seatNo, String seatInfo,
			String planId, String goodsId, String goodsCount, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.add("action", "order_Add")
					.add("mobile", mobile)
					.add("seat_no", seatNo)
					.add("seat_info", seatInfo)
					.add("plan_id", planId)
					.add("goods_id", goodsId)
					.add("goods_count", goodsCount)
					.add("cinema_id", cinemaId);
		MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
		// The caller's handler receives the raw HTTP response, so no key-based parsing or listener
		// adaptation happens for this call.
		HttpRequestClient.getInstance().get(context, request, handler);
	}

	/**
	 * 查询同城活动，特权
	 */
	public static void searchActivity(Context context,IRespondListener<List<Privilege>> listener) {
		RequestParams params = new RequestParams();
		params.add("action", "activity_Search")
					.add("city_id", MovieApp.getSelectedCityId());
		MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
		RequestWrapper.queryArray(context, request, "result", Privilege.class, listener);
	}

	/**
	 * 订单详情
	 * 
	 * @param orderID
	 *            订单ID
	 */
	public static void detail(Context context, String orderID, final IRespondListener<TicketOrder> listener) {
		RequestParams params = new RequestParams();
		params.add("action", "order_Query")
					.add("order_id", orderID);
		MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
		// The server returns orders as an array even for one order ID, so this adapter turns the
		// list into a single TicketOrder for the caller.
		RequestWrapper.queryArray(context, request, "orders", TicketOrder.class,
				new SimpleRespondListener<List<TicketOrder>>() {

					@Override
					public void onSuccess(List<TicketOrder> result) {
						if (listener != null) {
							// Only the first element is passed on; any further orders in the list
							// are dropped.
							if (!CollectionUtil.isEmpty(result)) {
								listener.onSuccess(result.get(0));
							} else {
								// A null or empty list counts as failure, with code 0, the fixed
								// message shown and an empty HttpResult, so callers never receive
								// a null order.
								listener.onFailure(0, "查询订单失败", HttpResultFactory.makeEmptyResult());
							}
						}
					}
					
					@Override
					public void onFailure(int errorCode, String message,HttpResult result) {
						if (null != listener) {
							listener.onFailure(errorCode, message, result);
						}
					}

					@Override
					public void onStart() {
						if (null != listener) {
							listener.onStart();
						}
					}
					
					@Override
					public void onCancel(int operationCode) {
						if (null != listener) {
							listener.onCancel(operationCode);
						}
					}
				});
	}
	
	/**
	 * 影票
	 * 
	 */
	public static void tickets(Context context, int page, int pageSize, IRespondListener<List<TicketOrder>>listener) {
		RequestParams params = new RequestParams();
		// Uses the same order_Query action as detail, but pages through orders with order_type 0
		// instead of naming an order ID, and passes the list through unchanged.
		params.add("action", "order_Query")
			.add("order_type", 0)
			.add("page", page)
			.add("count", pageSize);
		MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
		RequestWrapper.queryArray(context, request, "orders", TicketOrder.class, listener);
	}
}
