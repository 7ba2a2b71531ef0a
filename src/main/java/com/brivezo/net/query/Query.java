/*
 * Builds each server call as a RequestParams whose first field is an action name, wraps it in a
 * MovieRequest or, for snack orders, a CiasRequest, and hands it to RequestWrapper together with
 * the reply key to parse. The nested classes group the calls by topic; every method returns at
 * once and reports later through its listener. Callers that use the older IQueryListener are
 * served through QueryListenerAdapter, which packs the typed result into a Wrapper. Login also
 * saves the returned User through UserManager before any caller is told of success.
 */
package com.brivezo.net.query;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivezo.app.MovieApp;
import com.brivezo.core.UserManager;
import com.brivezo.lib.payment.PayResult;
import com.brivezo.lib.payment.Payment;
import com.brivezo.model.Cinema;
import com.brivezo.model.City;
import com.brivezo.model.Coupon;
import com.brivezo.model.CouponValue;
import com.brivezo.model.MemberCard;
import com.brivezo.model.MemberDiscount;
import com.brivezo.model.ProductOrder;
import com.brivezo.model.User;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.MovieGallery;
import com.brivezo.model.movie.MoviePlan;
import com.brivezo.net.RequestParams;
import com.brivezo.net.RequestWrapper;
import com.brivezo.net.request.CiasRequest;
import com.brivezo.net.request.MovieRequest;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.IRespondListener;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.widget.seat.Seat;

import java.util.Collections;
import java.util.List;

/**
 * 服务器查询。会员、订单、影片等请求发往 MovieApp.sServerBuyMember，卖品请求发往
 * MovieApp.sServerProduct。协议见 stubs/server 中 CinemaServer 的说明。
 */
public class Query {

	/**
	 * 会员卡
	 */
	public static class MemberQuery {

		/**
		 * 当前用户已绑定的会员卡
		 */
		public static void queryBindedCards(Context context, IRespondListener<List<MemberCard>> listener) {
			// Only the action is sent; a reply without a "cards" key gives an empty list rather
			// than a failure, because queryArray is used.
			RequestParams params = new RequestParams();
			params.add("action", "member_Query");
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "cards", MemberCard.class, listener);
		}

		/**
		 * 会员卡支付时的折扣价格
		 * @param planId 卖品订单为null
		 */
		public static void queryMemberDiscount(Context context, String cardNo, String cinemaId,
				String orderId, String planId, IRespondListener<MemberDiscount> listener) {
			// order_id is added even when null; RequestParams keeps the null, and
			// HttpRequestClient sends it as an empty value, e.g. "order_id=".
			RequestParams params = new RequestParams();
			params.add("action", "member_Discount")
					.add("membercard_no", cardNo)
					.add("cinema_id", cinemaId)
					.add("order_id", orderId);
			// A snack order has no plan, so plan_id is left out.
			if (!TextUtils.isEmpty(planId)) {
				params.add("plan_id", planId);
			}
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// A reply lacking "discount" becomes a parse error through queryObject, not a null
			// success.
			RequestWrapper.queryObject(context, request, "discount", MemberDiscount.class, listener);
		}

		/**
		 * 会员卡详情：余额、积分
		 */
		public static void queryDetail(Context context, String cardNo, IRespondListener<MemberCard> listener) {
			// The reply's "card" object fills a fresh MemberCard; fields the server leaves out
			// stay null or 0, and nothing is merged into a card the caller already holds.
			RequestParams params = new RequestParams();
			params.add("action", "member_Detail")
					.add("membercard_no", cardNo);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryObject(context, request, "card", MemberCard.class, listener);
		}

		/**
		 * 解绑会员卡，需先获取短信验证码
		 */
		public static void unbind(Context context, String cardNo, String password, String phone,
				String validCode, IRespondListener<Void> listener) {
			// This method takes cardNo before phone, the opposite of unbindValidcode, so swapped
			// String arguments still compile; validCode is the code that unbindValidcode had sent.
			RequestParams params = new RequestParams();
			params.add("action", "member_Delete")
					.add("membercard_no", cardNo)
					.add("membercard_password", password)
					.add("mobile", phone)
					.add("validcode", validCode);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 解绑会员卡的短信验证码（注意手机号在前）
		 */
		public static void unbindValidcode(Context context, String phone, String cardNo, String password,
				IRespondListener<Void> listener) {
			// Must succeed before unbind, because the code the user receives is what unbind sends
			// as validcode.
			RequestParams params = new RequestParams();
			params.add("action", "member_Validcode")
					.add("mobile", phone)
					.add("membercard_no", cardNo)
					.add("membercard_password", password);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 会员卡充值：服务器生成充值订单，返回第三方支付信息
		 * @param amount 充值金额（元）
		 */
		public static void charge(Context context, String cardNo, double amount, IRespondListener<PayResult> listener) {
			// amount goes through String.valueOf(double), so 50 is sent as "50.0" and 0.1 as
			// "0.1"; the reply's "payInfo" becomes a PayResult for the payment step.
			RequestParams params = new RequestParams();
			params.add("action", "member_Charge")
					.add("membercard_no", cardNo)
					.add("amount", String.valueOf(amount));
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryObject(context, request, "payInfo", PayResult.class, listener);
		}
	}

	/**
	 * 订单（影票与卖品订单共用）
	 */
	public static class OrderQuery {

		/**
		 * 会员卡支付订单。余额不足时 errorCode 为 622，影院卡未初始化时为 802。
		 */
		public static void payByMemberCard(Context context, String orderId, String cardNo, String cardPass,
				IRespondListener<Void> listener) {
			// Success carries no data; the 622 and 802 codes reach onFailure, where they can be
			// read with result.getErrorCode(), as RequestWrapper.isLoginExpired does for 401.
			RequestParams params = new RequestParams();
			params.add("action", "order_PayByCard")
					.add("order_id", orderId)
					.add("membercard_no", cardNo)
					.add("membercard_password", cardPass);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 删除未支付的订单，释放座位
		 */
		public static void delete(Context context, String orderId, IRespondListener<Void> listener) {
			// Sends only order_id; success carries no data.
			RequestParams params = new RequestParams();
			params.add("action", "order_Delete")
					.add("order_id", orderId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 确认订单（不使用会员卡）。pay 为 null 时 pay_method 为 "0"。
		 */
		public static void confirm(Context context, String orderId, String couponIds, Payment pay,
				IRespondListener<PayResult> listener) {
			// pay_method is always sent, while coupon_ids is sent only when non-empty, so null and
			// "" behave alike.
			RequestParams params = new RequestParams();
			params.add("action", "order_Confirm")
					.add("order_id", orderId);
			if (pay != null) {
				params.add("pay_method", pay.method());
			} else {
				params.add("pay_method", "0");
			}
			if (!TextUtils.isEmpty(couponIds)) {
				params.add("coupon_ids", couponIds);
			}
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// The reply's "payInfo" is parsed into a PayResult for the chosen payment method.
			RequestWrapper.queryObject(context, request, "payInfo", PayResult.class, listener);
		}

		/**
		 * 重发卖品订单的取货码短信
		 */
		public static void resendOrderSMS(Context context, String mobile, String orderId,
				IRespondListener<Void> listener) {
			// Goes to sServerBuyMember through MovieRequest, unlike the ProductQuery calls that
			// use sServerProduct.
			RequestParams params = new RequestParams();
			params.add("action", "order_ResendSms")
					.add("mobile", mobile)
					.add("order_id", orderId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}
	}

	/**
	 * 优惠券/兑换券
	 */
	public static class CouponQuery {

		/**
		 * 按券码绑定优惠券
		 */
		public static void bind(Context context, String code, IRespondListener<Coupon> listener) {
			// The reply key "coupon" is parsed into the bound Coupon; a reply without it yields a
			// parse error.
			RequestParams params = new RequestParams();
			params.add("action", "coupon_Add")
					.add("coupon_code", code);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryObject(context, request, "coupon", Coupon.class, listener);
		}

		/**
		 * 订单可用的已绑定优惠券，分页
		 */
		public static void binded(Context context, String orderId, int page, int count,
				IRespondListener<List<Coupon>> listener) {
			// Same action and reply key as the overload without an order; adding order_id is the
			// only difference, and page and count go through add(String, int).
			RequestParams params = new RequestParams();
			params.add("action", "coupon_Query")
					.add("order_id", orderId)
					.add("page", page)
					.add("count", count);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "coupons", Coupon.class, listener);
		}

		/**
		 * 全部已绑定优惠券，分页
		 */
		public static void binded(Context context, int page, int count, IRespondListener<List<Coupon>> listener) {
			// Without order_id; e.g. page 2 and count 20 add "page=2&count=20" after the action
			// field.
			RequestParams params = new RequestParams();
			params.add("action", "coupon_Query")
					.add("page", page)
					.add("count", count);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "coupons", Coupon.class, listener);
		}

		/**
		 * 使用所选优惠券后订单的应付金额
		 * @param couponIds 以“,”分隔
		 */
		public static void checkCoupon(Context context, String couponIds, String orderId, String planId,
				IRespondListener<CouponValue> listener) {
			// Unlike confirm, coupon_ids is sent even when empty or null (null becomes an empty
			// value); plan_id is left out when empty, as in queryMemberDiscount.
			RequestParams params = new RequestParams();
			params.add("action", "coupon_Check")
					.add("coupon_ids", couponIds)
					.add("order_id", orderId);
			if (!TextUtils.isEmpty(planId)) {
				params.add("plan_id", planId);
			}
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// The reply's "value" object is parsed into a CouponValue.
			RequestWrapper.queryObject(context, request, "value", CouponValue.class, listener);
		}
	}

	/**
	 * 影片与排期
	 */
	public static class MovieQuery {

		/**
		 * 城市正在热映的影片
		 */
		public static void queryShowing(Context context, String cityId, IRespondListener<List<Movie>> listener) {
			// Showing and coming lists share the "movies" reply key and the Movie class; only the
			// action differs.
			RequestParams params = new RequestParams();
			params.add("action", "movie_Showing")
					.add("city_id", cityId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "movies", Movie.class, listener);
		}

		/**
		 * 城市即将上映的影片
		 */
		public static void queryComing(Context context, String cityId, IRespondListener<List<Movie>> listener) {
			RequestParams params = new RequestParams();
			params.add("action", "movie_Coming")
					.add("city_id", cityId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "movies", Movie.class, listener);
		}

		/**
		 * 影院上映的影片
		 */
		public static void queryMovieInCinema(Context context, String cinemaId, IRespondListener<List<Movie>> listener) {
			// Filters by cinema_id instead of city_id but parses the same "movies" list.
			RequestParams params = new RequestParams();
			params.add("action", "movie_InCinema")
					.add("cinema_id", cinemaId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "movies", Movie.class, listener);
		}

		/**
		 * 影片详情
		 */
		public static void queryDetail(Context context, String movieId, IRespondListener<Movie> listener) {
			// Shares its name with MemberQuery.queryDetail but lives in another nested class, with
			// a different action and reply type.
			RequestParams params = new RequestParams();
			params.add("action", "movie_Detail")
					.add("movie_id", movieId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryObject(context, request, "movie", Movie.class, listener);
		}

		/**
		 * 影片剧照
		 */
		public static void queryGalleries(Context context, String movieId, IRespondListener<List<MovieGallery>> listener) {
			// Each item only fills imgBig.
			RequestParams params = new RequestParams();
			params.add("action", "movie_Gallery")
					.add("movie_id", movieId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "galleries", MovieGallery.class, listener);
		}

		/**
		 * 影片在影院有排期的日期，每项为 "yyyy-MM-dd,场次数"
		 */
		public static void queryPlanDate(Context context, String cinemaId, String movieId,
				IRespondListener<List<String>> listener) {
			// Each item is plain text; splitting on "," gives the date and a count, e.g. a part
			// "12" after the comma means 12 plans that day.
			RequestParams params = new RequestParams();
			params.add("action", "plan_Date")
					.add("cinema_id", cinemaId)
					.add("movie_id", movieId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// String.class lets the JSON array's strings pass through as they are.
			RequestWrapper.queryArray(context, request, "dates", String.class, listener);
		}

		/**
		 * 影片在影院某天的排期
		 * @param planDate yyyy-MM-dd
		 */
		public static void queryPlans(Context context, String movieId, String cinemaId, String planDate,
				IRespondListener<MoviePlan> listener) {
			// Takes movieId before cinemaId, the opposite of queryPlanDate; the date part of a
			// queryPlanDate item already has the yyyy-MM-dd form that plan_date needs.
			RequestParams params = new RequestParams();
			params.add("action", "plan_Query")
					.add("movie_id", movieId)
					.add("cinema_id", cinemaId)
					.add("plan_date", planDate);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// The MoviePlan's movie can be passed alongside one of its Plans to
			// ExtraDataHelper.createChooseSeatExtra, which uses it when the Plan itself carries no
			// movie.
			RequestWrapper.queryObject(context, request, "plans", MoviePlan.class, listener);
		}
	}

	/**
	 * 卖品订单
	 */
	public static class ProductQuery {

		/**
		 * 卖品订单详情
		 */
		public static void detail(Context context, String orderId, IRespondListener<ProductOrder> listener) {
			// Same action as queryProductOrders; sending order_id instead of page and count
			// selects one order under the "order" key.
			RequestParams params = new RequestParams();
			params.add("action", "goods_OrderQuery")
					.add("order_id", orderId);
			// Snack calls go to sServerProduct through CiasRequest instead of MovieRequest.
			CiasRequest request = new CiasRequest(context, MovieApp.sServerProduct, params);
			RequestWrapper.queryObject(context, request, "order", ProductOrder.class, listener);
		}

		/**
		 * 下卖品订单
		 * @param goods ProductInfo 的 JSON 数组
		 */
		public static void addProductOrder(Context context, String goods, String cinemaId, String phone,
				IRespondListener<ProductOrder> listener) {
			// goods is JSON array text, e.g. [{"productId":"p1","count":2}], sent as one form
			// field and URL-encoded by HttpRequestClient.
			RequestParams params = new RequestParams();
			params.add("action", "goods_OrderAdd")
					.add("goods", goods)
					.add("cinema_id", cinemaId)
					.add("mobile", phone);
			CiasRequest request = new CiasRequest(context, MovieApp.sServerProduct, params);
			// The reply's "order" becomes a ProductOrder whose orderId the later payment and
			// detail calls use.
			RequestWrapper.queryObject(context, request, "order", ProductOrder.class, listener);
		}

		/**
		 * 当前用户的卖品订单，分页
		 */
		public static void queryProductOrders(Context context, int page, int count,
				IRespondListener<List<ProductOrder>> listener) {
			// Paging fields replace order_id; the reply key is "orders", plural, and a missing key
			// gives an empty list.
			RequestParams params = new RequestParams();
			params.add("action", "goods_OrderQuery")
					.add("page", page)
					.add("count", count);
			CiasRequest request = new CiasRequest(context, MovieApp.sServerProduct, params);
			RequestWrapper.queryArray(context, request, "orders", ProductOrder.class, listener);
		}
	}

	/**
	 * 座位
	 */
	public static class SeatQuery {

		/**
		 * 场次的座位图，已售或锁定的座位带有状态
		 */
		public static void seats(Context context, String planId, IRespondListener<List<Seat>> listener) {
			// Items are parsed straight into Seat objects, so Seat's property names must match the
			// reply's JSON keys.
			RequestParams params = new RequestParams();
			params.add("action", "seat_Query")
					.add("plan_id", planId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "seats", Seat.class, listener);
		}
	}

	/**
	 * 影院
	 */
	public static class CinemaQuery {

		/**
		 * 城市的影院
		 */
		public static void queryCinemas(Context context, String cityId, IRespondListener<List<Cinema>> listener) {
			// Same action as the overload below; leaving out movie_id asks for every cinema in the
			// city.
			RequestParams params = new RequestParams();
			params.add("action", "cinema_Query")
					.add("city_id", cityId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "cinemas", Cinema.class, listener);
		}

		/**
		 * 城市中上映某影片的影院
		 */
		public static void queryCinemas(Context context, String cityId, String movieId,
				IRespondListener<List<Cinema>> listener) {
			// Adding movie_id narrows the same cinema_Query to cinemas that show that film.
			RequestParams params = new RequestParams();
			params.add("action", "cinema_Query")
					.add("city_id", cityId)
					.add("movie_id", movieId);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.queryArray(context, request, "cinemas", Cinema.class, listener);
		}
	}

	/**
	 * 用户
	 */
	public static class UserQuery {

		/**
		 * 登录，成功后保存用户
		 * @param password MD5
		 */
		public static void login(Context context, String userName, String password,
				IQueryListener<User> listener) {
			// On success the IQueryListener gets a Wrapper whose resultList holds the one User,
			// through QueryListenerAdapter.
			sendLogin(context, userName, password, new QueryListenerAdapter<User>(listener));
		}

		/**
		 * 登录，成功后保存用户
		 * @param password MD5
		 */
		public static void login(final Context context, String userName, String password,
				final UserManager.IOnLoginListener listener) {
			// Reduces the typed result to the boolean that IOnLoginListener takes.
			sendLogin(context, userName, password, new SimpleRespondListener<User>() {
				@Override
				public void onSuccess(User user) {
					if (listener != null) {
						listener.onLoginFinished(true);
					}
				}

				@Override
				public void onFailure(int code, String msg, HttpResult result) {
					// The listener only hears success or failure, so the reason is shown here.
					if (!TextUtils.isEmpty(msg)) {
						// An empty message shows no toast, unlike RequestWrapper.toastResultError,
						// which falls back to a network message.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
					if (listener != null) {
						listener.onLoginFinished(false);
					}
				}
			});
		}

		/**
		 * listener must be non-null, because each callback below calls it without a check.
		 */
		private static void sendLogin(Context context, String userName, String password,
				final IRespondListener<User> listener) {
			RequestParams params = new RequestParams();
			params.add("action", "user_Login")
					.add("mobile", userName)
					.add("password", password);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// The reply key "user" is parsed into a User; a reply without it fails as a parse
			// error and nothing is saved.
			RequestWrapper.queryObject(context, request, "user", User.class, new SimpleRespondListener<User>() {
				@Override
				public void onStart() {
					listener.onStart();
				}

				@Override
				public void onSuccess(User user) {
					// Saved before the caller hears of it, so the caller already sees the login.
					UserManager.saveUser(user);
					listener.onSuccess(user);
				}

				@Override
				public void onFailure(int code, String msg, HttpResult result) {
					// Passes the failure through unchanged, so callers see the server's code and
					// message.
					listener.onFailure(code, msg, result);
				}
			});
		}

		/**
		 * 注册
		 * @param password MD5
		 */
		public static void register(Context context, String phone, String password, String validcode,
				IRespondListener<Void> listener) {
			// validcode is the code sent by ValidcodeQuery.registerValidcode for the same phone.
			RequestParams params = new RequestParams();
			params.add("action", "user_Register")
					.add("mobile", phone)
					.add("password", password)
					.add("validcode", validcode);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 找回（重置）密码
		 * @param password 新密码的 MD5
		 */
		public static void resetPassword(Context context, String phone, String password, String validcode,
				IRespondListener<Void> listener) {
			// Pairs with ValidcodeQuery.resetValidcode, whose code is sent here as validcode.
			RequestParams params = new RequestParams();
			params.add("action", "user_ResetPassword")
					.add("mobile", phone)
					.add("password", password)
					.add("validcode", validcode);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 修改当前用户的密码
		 * @param oldPassword 原密码的 MD5
		 * @param newPassword 新密码的 MD5
		 */
		public static void changePassword(Context context, String oldPassword, String newPassword,
				IQueryListener<Void> listener) {
			// Reports through QueryListenerAdapter: success is a Wrapper with errorCode 0 and no
			// resultList set, because Void data is null.
			RequestParams params = new RequestParams();
			params.add("action", "user_ChangePassword")
					.add("old_password", oldPassword)
					.add("new_password", newPassword);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, new QueryListenerAdapter<Void>(listener));
		}
	}

	/**
	 * 短信验证码（服务器生成并保存，供注册、重置密码时校验）
	 */
	public static class ValidcodeQuery {

		/**
		 * 注册用验证码，手机号已注册时失败
		 */
		public static void registerValidcode(Context context, String phone, IRespondListener<Void> listener) {
			// Success carries no data; the code itself goes to the phone, not to the app.
			RequestParams params = new RequestParams();
			params.add("action", "validcode_Register")
					.add("mobile", phone);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}

		/**
		 * 重置密码用验证码，手机号未注册时失败
		 */
		public static void resetValidcode(Context context, String phone, IRespondListener<Void> listener) {
			// Like registerValidcode, but for the reset flow used by resetPassword.
			RequestParams params = new RequestParams();
			params.add("action", "validcode_Reset")
					.add("mobile", phone);
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			RequestWrapper.query(context, request, listener);
		}
	}

	/**
	 * 城市
	 */
	public static class CityQuery {

		/**
		 * 全部城市，结果在 wrapper.resultList
		 */
		public static void queryCitys(Context context, IQueryListener<City> listener) {
			RequestParams params = new RequestParams();
			params.add("action", "city_Query");
			MovieRequest request = new MovieRequest(context, MovieApp.sServerBuyMember, params);
			// The listener is typed by City while the adapter is typed by List<City>; the adapter
			// takes IQueryListener<?>, so this compiles and resultList receives the whole city
			// list.
			RequestWrapper.queryArray(context, request, "cities", City.class,
					new QueryListenerAdapter<List<City>>(listener));
		}
	}

	/**
	 * 把 IRespondListener 的回调转成 IQueryListener：结果放入 Wrapper，单个对象放入只有一项的列表。
	 */
	private static class QueryListenerAdapter<T> extends SimpleRespondListener<T> {

		/**
		 * A wildcard lets one adapter class serve an IQueryListener of any type.
		 */
		private final IQueryListener<?> mListener;

		QueryListenerAdapter(IQueryListener<?> listener) {
			mListener = listener;
		}

		@Override
		public void onStart() {
			if (mListener != null) {
				// The Bundle parameter is always null from this adapter.
				mListener.onQueryStart(null);
			}
		}

		@Override
		public void onSuccess(T data) {
			Wrapper wrapper = new Wrapper();
			wrapper.errorCode = 0;
			// List data goes in as it is and a single object is wrapped, e.g. a User becomes a
			// one-item list; null data, as with Void calls, leaves resultList unset here.
			if (data instanceof List) {
				wrapper.resultList = (List) data;
			} else if (data != null) {
				wrapper.resultList = Collections.singletonList(data);
			}
			end(wrapper);
		}

		@Override
		public void onFailure(int code, String msg, HttpResult result) {
			// e.g. a server reply with errorCode 401 ends with wrapper.errorCode 401, matching
			// RequestWrapper.ERROR_LOGIN_EXPIRED, and message holds the reply text.
			Wrapper wrapper = new Wrapper();
			// The server's own code when it answered, otherwise the network or parse code.
			wrapper.errorCode = (code == HttpResult.CODE_SERVER && result != null) ? result.getErrorCode() : code;
			wrapper.message = msg;
			end(wrapper);
		}

		private void end(Wrapper wrapper) {
			if (mListener != null) {
				// The Bundle parameter is always null, matching onQueryStart.
				mListener.onQueryEnd(wrapper, null);
			}
		}
	}
}
