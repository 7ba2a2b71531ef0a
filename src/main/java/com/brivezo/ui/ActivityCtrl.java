/*
 * Static helpers that build explicit intents and start each screen, so callers pass typed objects
 * rather than intent keys. Most helpers put their payload under "extra_data". The exceptions are
 * the web view's title and url, the member card charge screen ("member_card"), the seat mode of
 * the product screen (EXTRA_CINEMA_PRODUCT), and the extra flags for third-party payment and
 * back-home. Success and failure screens are started with FLAG_ACTIVITY_SINGLE_TOP, so an instance
 * already on top is reused rather than stacked. Two helpers set order status "3" on the object
 * they are given before sending it.
 */
package com.brivezo.ui;

import android.content.Context;
import android.content.Intent;

import com.brivezo.app.ActivityWebView;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.hengdian.model.SeatInfo;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.hengdian.utils.Utils;
import com.brivezo.model.Cinema;
import com.brivezo.model.MemberCard;
import com.brivezo.model.ProductOrder;
import com.brivezo.model.data.ChooseSeatExtra;
import com.brivezo.model.movie.Movie;

public final class ActivityCtrl {

	public static void gotoSimple(Context context, Class<?> clz) {
		context.startActivity(new Intent(context, clz));
	}
	
	public static void gotoWebView(Context context, String title, String url) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_url", url);
		context.startActivity(intent);
	}
	
	public static void gotoMemberCard(Context context, MemberCard memberCard) {
		Intent intent = new Intent(context, ActivityMemberCardDetail.class);
		intent.putExtra("extra_data", memberCard);
		context.startActivity(intent);
	}
	
	public static void gotoMovieCinemas(Context context, Movie movie){
		Intent intent = new Intent(context, ActivityMovieCinemas.class);
		intent.putExtra("extra_data", movie);
		context.startActivity(intent);
	}
	
	public static void gotoMovieDetail(Context context, Movie movie) {
		Intent intent = new Intent(context, ActivityMovieDetail.class);
		intent.putExtra("extra_data", movie);
		context.startActivity(intent);
	}
	
	/**
	 * Defaults goThirdParty to true.
	 */
	public static void gotoPayOrder(Context context, TicketOrder order) {
		gotoPayOrder(context, order, true);
	}
	
	/**
	 * The TicketOrder is converted to a PayOrderExtra through Utils before sending, and the flag
	 * goes under "extra_pay_order".
	 */
	public static void gotoPayOrder(Context context, TicketOrder order, boolean goThirdParty) {
		PayOrderExtra extra = Utils.createPayOrderExtra(order);
		
		Intent intent = new Intent(context, ActivityPayOrder.class);
		intent.putExtra("extra_data", extra);
		intent.putExtra("extra_pay_order", goThirdParty);
		context.startActivity(intent);
	}
	
	public static void gotoOrderDetail(Context context, TicketOrder order){
		Intent intent = new Intent(context, ActivityOrderDetail.class);
		intent.putExtra("extra_data", order);
		context.startActivity(intent);
	}
	
	public static void gotoCinemaMovies(Context context, Cinema cinema){
		Intent intent = new Intent(context, ActivityCinemaMovie.class);
		intent.putExtra("extra_data", cinema);
		context.startActivity(intent);
	}
	
	public static void gotoPlans(Context context, Movie movie, Cinema cinema){
		Intent intent = new Intent(context, ActivityMoviePlans.class);
		intent.putExtra("extra_data", movie);
		intent.putExtra("extra_cinema", cinema);
		context.startActivity(intent);
	}
	
	public static void gotoCinemaDetail(Context context, Cinema cinema){
		Intent intent = new Intent(context, ActivityCinemaDetail.class);
		intent.putExtra("extra_data", cinema);
		context.startActivity(intent);
	}
	
	public static void gotoChooseSeat(Context context, ChooseSeatExtra extra){
		Intent intent = new Intent(context, ActivityChooseSeat.class);
		intent.putExtra("extra_data", extra);
		context.startActivity(intent);
	}
	
	public static void gotoPayByMembercard(Context context, PayOrderExtra extra) {
		Intent intent = new Intent(context, ActivityPayByMemberCard.class);
		intent.putExtra("extra_data", extra);
		context.startActivity(intent);
	}
	
	/**
	 * Adds the ProductOrder under "extra_product_order" alongside the payment extra.
	 */
	public static void gotoPayByMembercard(Context context, PayOrderExtra extra, ProductOrder order) {
		Intent intent = new Intent(context, ActivityPayByMemberCard.class);
		intent.putExtra("extra_data", extra);
		intent.putExtra("extra_product_order", order);
		context.startActivity(intent);
	}
	
	public static void gotoPayProcessSuccess(Context context, PayOrderExtra extra) {
		Intent intent = new Intent(context, ActivityPayProcessSuccess.class);
		if(extra != null){
			// This changes the caller's own object, setting its status to "3" before it is put in
			// the intent; a null extra is sent unchanged.
			extra.setOrderStatus("3");
		}
		intent.putExtra("extra_data", extra);
		// SINGLE_TOP reuses an instance of this screen already at the top instead of opening a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public static void gotoPayOrderSuccess(Context context, TicketOrder order) {
		Intent intent = new Intent(context, ActivityPayOrderSuccess.class);
		intent.putExtra("extra_data", order);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public static void gotoChargeMembercard(Context context, MemberCard card) {
		Intent intent = new Intent(context, ActivityMemberCardCharge.class);
		intent.putExtra("member_card", card);
		context.startActivity(intent);
	}
	
	/**
	 * A Cinema under "extra_data" puts ActivityCinemaProduct in products-only mode.
	 */
	public static void gotoCinemaProducts(Context context, Cinema cinema){
		final Intent intent = new Intent(context, ActivityCinemaProduct.class);
		intent.putExtra("extra_data", cinema);
		context.startActivity(intent);
	}
	/**
	 * A SeatInfo under EXTRA_CINEMA_PRODUCT puts ActivityCinemaProduct in seat mode, where it
	 * builds its Cinema from the seat.
	 */
	public static void gotoCinemaProducts(final Context context, final SeatInfo seatInfo) {
		final Intent intent = new Intent(context, ActivityCinemaProduct.class);
		intent.putExtra(ActivityCinemaProduct.EXTRA_CINEMA_PRODUCT, seatInfo);
		context.startActivity(intent);
	}

	public static void gotoPayProductOrder(Context context, ProductOrder order) {
		final Intent intent = new Intent(context, ActivityPayProductOrder.class);
		intent.putExtra("extra_data", order);
		context.startActivity(intent);
	}
	
	public static void gotoProcessProductSuccess(Context context, ProductOrder order) {
		final Intent intent = new Intent(context, ActivityProcessProductOrderSuccess.class);
		if(order != null){
			// As in gotoPayProcessSuccess, the passed order's status is changed to "3" before
			// sending, and null is passed through.
			order.setOrderStatus("3");
		}
		intent.putExtra("extra_data", order);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public static void gotoProductOrderSuccess(Context context, ProductOrder order) {
		final Intent intent = new Intent(context, ActivityProductOrderSuccess.class);
		intent.putExtra("extra_data", order);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Sends no extras, so the failure screen receives no order.
	 */
	public static void gotoProductOrderFailure(Context context) {
		final Intent intent = new Intent(context, ActivityProductOrderFailure.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public static void gotoProductOrderDetail(Context context, ProductOrder order) {
		final Intent intent = new Intent(context, ActivityProductOrderDetail.class);
		intent.putExtra("extra_data", order);
		context.startActivity(intent);
	}
	
	/**
	 * fromBooking is sent under "extra_back_home" next to the order.
	 */
	public static void gotoProductOrderDetail(Context context, ProductOrder order, boolean fromBooking) {
		final Intent intent = new Intent(context, ActivityProductOrderDetail.class);
		intent.putExtra("extra_back_home", fromBooking);
		intent.putExtra("extra_data", order);
		context.startActivity(intent);
	}
}
