/*
 * Drives the ticket flows end to end, through Robolectric activities and the class's test server:
 * choosing seats, ordering snacks with seats or alone, paying by third party, coupon or member
 * card, and listing and opening ticket orders. Tests set up server state directly through api
 * calls (login, plan lookup, orders added, confirmed or paid), then start each screen with the
 * extras the app itself builds. They drive views by clicks or synthetic touches and check both the
 * UI and the server's copy of the order. Replies come off the main thread, so the helpers poll
 * with waitFor and idle the main looper before reading views.
 */
package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivezo.AppTest;
import com.brivezo.core.UserManager;
import com.brivezo.hengdian.R;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.hengdian.model.Product;
import com.brivezo.hengdian.model.SeatInfo;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.hengdian.utils.Utils;
import com.brivezo.improver.prl.PRMListView;
import com.brivezo.model.Cinema;
import com.brivezo.model.Coupon;
import com.brivezo.model.ProductOrder;
import com.brivezo.model.User;
import com.brivezo.model.data.ExtraDataHelper;
import com.brivezo.model.movie.Plan;
import com.brivezo.ui.ActivityChooseSeat;
import com.brivezo.ui.ActivityCinemaProduct;
import com.brivezo.ui.ActivityLogin;
import com.brivezo.ui.ActivityOrderDetail;
import com.brivezo.ui.ActivityPayByCoupon;
import com.brivezo.ui.ActivityPayOrder;
import com.brivezo.ui.ActivityPayOrderSuccess;
import com.brivezo.ui.ActivityPayProcessSuccess;
import com.brivezo.ui.ActivityPayProductOrder;
import com.brivezo.ui.ActivityTicketOrderManager;
import com.brivezo.stub.pay.PayProvider;
import com.brivezo.util.MD5;
import com.brivezo.widget.seat.Seat;
import com.brivezo.widget.seat.SeatView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Seats, snacks, pay, coupons, ticket orders, then the rules they rest on.
 * One server for the class: each test uses its own showing (cinema, movie, day, time).
 */
public class TicketPurchaseTest extends AppTest {

	/**
	 * Starts logged out, so the first click on the next button only shows the login toast; after
	 * login() the same click starts the snack screen with a SeatInfo for both chosen seats.
	 */
	@Test
	public void chooseSeatsNeedsLoginThenGoesToSnacks() throws Exception {
		JSONObject plan = plan("101", "1001", 1, 0);
		ActivityChooseSeat a = start(ActivityChooseSeat.class, seatIntent(plan));
		SeatView seatView = seatView(a);
		List<Seat> seats = seatView.getData();
		tap(seatView, seats.get(12));
		// With a seat chosen the laid-out screen keeps the seat map and 确认选座 inside the window
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View next = a.findViewById(R.id.button_next);
		// getLocationInWindow gives the button's top; top plus height not above the decor view's
		// height means the whole button lies inside the window.
		int[] at = new int[2];
		next.getLocationInWindow(at);
		assertTrue(a.findViewById(R.id.seatContainer).getHeight() > 0);
		assertTrue(next.getHeight() > 0 && at[1] + next.getHeight() <= a.getWindow().getDecorView().getHeight());
		tap(seatView, seats.get(13));
		assertEquals(2, seatView.getSelectSeatCount());
		// Logged out: the login screen
		((EditText) a.findViewById(R.id.edit_phone)).setText(PHONE);
		a.findViewById(R.id.button_next).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(a, ActivityLogin.class);

		login();
		a.findViewById(R.id.button_next).performClick();
		SeatInfo info = (SeatInfo) shadowOf(a).peekNextStartedActivity().getSerializableExtra(ActivityCinemaProduct.EXTRA_CINEMA_PRODUCT);
		assertEquals(plan.getString("planId"), info.getPlanID());
		assertEquals(seats.get(12).getSeatNo() + "," + seats.get(13).getSeatNo(), info.getSeatNo());
		// Seats 12 and 13 of the server's map are area A, row 2, columns 3 and 4, so both numbers
		// and descriptions are joined with a comma in seat-map order.
		assertEquals("A_2_3,A_2_4", info.getSeatDesc());

		// A session the server no longer knows: ordering the seats opens the login screen
		ActivityCinemaProduct p = start(ActivityCinemaProduct.class, next(a, ActivityCinemaProduct.class));
		// The product list must be loaded before the order button is used; then a saved user with
		// a token the server does not know replaces the logged-in one.
		loadedList(p, R.id.listview);
		User gone = new User();
		gone.setUserName(PHONE);
		gone.setToken("expired");
		UserManager.saveUser(gone);
		p.findViewById(R.id.btn_action_1).performClick();
		waitNext(p, ActivityLogin.class);
		// The refused order leaves seat 12 at status 0, the same status the back-press test checks
		// for a freed seat.
		assertEquals(0, seats(plan).getJSONObject(12).getIntValue("status"));
	}

	@Test
	public void snacksWithTheSeatsOrAlone() throws Exception {
		login();
		JSONObject plan = plan("101", "1001", 1, 1);
		JSONObject seat = seats(plan).getJSONObject(0);
		// With the seats: what the seat screen passes on (it saved the trade phone)
		UserManager.saveTradePhone(PHONE);
		SeatInfo info = new SeatInfo();
		info.setCinemaID("101");
		info.setPlanID(plan.getString("planId"));
		info.setSeatNo(seat.getString("seatNo"));
		info.setSeatDesc("A_1_1");
		ActivityCinemaProduct a = start(ActivityCinemaProduct.class, new Intent().putExtra(ActivityCinemaProduct.EXTRA_CINEMA_PRODUCT, info));
		ListView list = loadedList(a, R.id.listview);
		// The combo, with its packs, serializes as Product says it does
		Product combo = (Product) list.getAdapter().getItem(list.getHeaderViewsCount() + 2);
		assertEquals(2, combo.getPacks().size());
		// writeObject throws NotSerializableException if Product or any of its packs is not
		// Serializable, which fails the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(combo);
		// Two taps on the first product give ￥50元, so it costs 25 each: 2 × 25 = 50.
		row(list, 0).findViewById(R.id.image_btn_increase).performClick();
		row(list, 0).findViewById(R.id.image_btn_increase).performClick();
		assertEquals("￥50元", text(a, R.id.tv_order_price));
		a.findViewById(R.id.btn_action_1).performClick();
		PayOrderExtra extra = waitNext(a, ActivityPayOrder.class).getParcelableExtra("extra_data");
		JSONObject order = order(extra.getOrderId());
		assertEquals(seat.getString("seatNo"), order.getString("seatNo"));
		assertEquals("2", order.getString("goodsCount"));
		// 85.00 is the two snacks (50) plus 35, the one-seat price the pay screen shows in the
		// other tests.
		assertEquals("85.00", order.getString("money"));

		// Alone: a snack order for the cinema
		Cinema cinema = new Cinema();
		cinema.setCinemaId("101");
		// A Cinema under extra_data, with no SeatInfo, gives the snack-only order, which asks for
		// a contact phone and opens ActivityPayProductOrder instead of ActivityPayOrder.
		ActivityCinemaProduct b = start(ActivityCinemaProduct.class, new Intent().putExtra("extra_data", cinema));
		list = loadedList(b, R.id.listview);
		row(list, 1).findViewById(R.id.image_btn_increase).performClick();
		((EditText) b.findViewById(R.id.et_contact_phone)).setText(PHONE);
		b.findViewById(R.id.btn_action_1).performClick();
		ProductOrder productOrder = (ProductOrder) waitNext(b, ActivityPayProductOrder.class).getSerializableExtra("extra_data");
		JSONObject held = api("action", "goods_OrderQuery", "order_id", productOrder.getOrderId()).getJSONObject("order");
		assertEquals("可乐(中)", held.getString("productNames"));
		// One 可乐(中) from the second row, at 12.00.
		assertEquals("12.00", held.getString("money"));
	}

	@Test
	public void payTicketOrderThirdPartyPolledToSuccess() throws Exception {
		login();
		JSONObject order = addOrder(plan("101", "1001", 1, 2), 0);
		ActivityPayOrder a = start(ActivityPayOrder.class, payIntent(order));
		// 35元 for one seat, of which 2.0 is the per-ticket service fee.
		assertEquals("35元(含服务费2.0元/张)", text(a, R.id.tv_total_price));
		((ViewGroup) a.findViewById(R.id.lay_payment)).getChildAt(0).performClick();	// 支付宝
		// The flag is put back in finally, because the unpaid third-party test below needs payment
		// to fail.
		PayProvider.setPaid(true);
		try {
			a.findViewById(R.id.btn_commit).performClick();
			Intent polling = waitNext(a, ActivityPayProcessSuccess.class);
			// Status 4 is what every successful payment in this class leaves on the order.
			assertEquals(4, order(order.getString("orderId")).getIntValue("orderStatus"));

			// Polls 2 s after it shows (once, however often it resumed), then the success screen
			ActivityController<ActivityPayProcessSuccess> c = Robolectric.buildActivity(ActivityPayProcessSuccess.class, polling).setup();
			// Two extra pause/resume rounds check that resuming again does not add another poll.
			c.pause().resume().pause().resume();
			ActivityPayProcessSuccess p = c.get();
			// 2100 ms passes the 2 s delay, so the single poll runs and starts the success screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			ActivityPayOrderSuccess done = start(ActivityPayOrderSuccess.class, waitNext(p, ActivityPayOrderSuccess.class));
			settle(300);
			// A second started activity here would mean a repeated poll from the extra resumes.
			assertNull(shadowOf(p).getNextStartedActivity());
			assertEquals(order.getString("seatInfo"), text(done, R.id.view_order_info_seat_text));
			assertEquals("共1张", text(done, R.id.view_order_info_ticket_number_text));
		} finally {
			PayProvider.setPaid(false);
		}
	}

	@Test
	public void payByCouponLowersThePrice() throws Exception {
		login();
		// Day 2, first showing: its own seats, so coupon use here does not touch other tests'
		// orders.
		JSONObject order = addOrder(plan("101", "1001", 2, 0), 0);
		ActivityPayOrder a = start(ActivityPayOrder.class, payIntent(order));
		a.findViewById(R.id.lay_order_coupon).performClick();
		Intent toCoupons = next(a, ActivityPayByCoupon.class);
		ActivityPayByCoupon c = start(ActivityPayByCoupon.class, toCoupons);
		ListView list = couponList(c);
		// Bind a code: it joins the list; check it: the server values it
		((EditText) c.findViewById(R.id.del)).setText("HD10A");
		// Querying the code binds it to the user and adds it to the list; checkCoupon then waits
		// for the row with id 5001.
		c.findViewById(R.id.btn_query).performClick();
		checkCoupon(list, "5001");
		waitFor("coupon value", textIs(c, R.id.text_discount, "共抵扣金额：10.0元"));
		c.findViewById(R.id.btnConfirm).performClick();
		Intent result = shadowOf(c).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

		// Feeds the coupon screen's result back as onActivityResult of the pay screen, under the
		// request that opened it.
		shadowOf(a).receiveResult(toCoupons, Activity.RESULT_OK, result);
		// The coupon's 10.0 comes off the 35: 35 - 10 = 25, and the fee note stays.
		assertEquals("25元(含服务费2.0元/张)", text(a, R.id.tv_total_price));
	}

	@Test
	public void ticketOrdersOpenDetailWithQrCodeOrPay() throws Exception {
		login();
		JSONObject paid = addOrder(plan("101", "1001", 2, 3), 0);
		// Confirm and then a pay notice for the full 35 make this order paid before the list
		// loads.
		api("action", "order_Confirm", "order_id", paid.getString("orderId"), "pay_method", "1");
		api("action", "pay_Notify", "order_id", paid.getString("orderId"), "amount", "35");
		JSONObject unpaid = addOrder(plan("101", "1002", 1, 0), 0);
		ActivityTicketOrderManager m = start(ActivityTicketOrderManager.class, new Intent());
		ListView list = loadedList(m, R.id.listview);
		// An unpaid order goes to pay, without the cancel-on-back
		shadowOf(list).performItemClick(position(list, unpaid.getString("orderId")));
		// performItemClick above takes a list position, which position() returns with headers
		// counted.
		Intent pay = next(m, ActivityPayOrder.class);
		// The default given is true, so only an extra set to false passes this check.
		assertFalse(pay.getBooleanExtra(ActivityPayOrder.EXTRA_FLAG_PAY_ORDER, true));
		assertEquals(unpaid.getString("orderId"), ((PayOrderExtra) pay.getParcelableExtra("extra_data")).getOrderId());

		// A paid one to its detail: the QR code holds the order's code
		shadowOf(list).performItemClick(position(list, paid.getString("orderId")));
		ActivityOrderDetail d = start(ActivityOrderDetail.class, next(m, ActivityOrderDetail.class));
		JSONObject held = order(paid.getString("orderId"));
		waitFor("ticket", textIs(d, R.id.tv_ticket_number, held.getString("ticketNo")));
		ImageView qr = (ImageView) d.findViewById(R.id.qr_image);
		assertEquals(View.VISIBLE, qr.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Black modules on transparent: seen over the light page
		for (int i = 0; i < pixels.length; i++) {
			// Transparent pixels have colour 0, which the luminance source would read as black;
			// making them white leaves dark modules on a light ground so the reader can find the
			// code.
			pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
		}
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		// decode throws when no QR code is found, so this fails both on a missing code and on
		// different text.
		assertEquals(held.getString("qrCode"), new QRCodeReader().decode(image).getText());

		// A copy from before its payment (valid code hidden), without its showing: the paid reply shows the valid code
		String id = unpaid.getString("orderId");
		// The copy is taken while the order is unpaid and loses its plan, so the detail screen has
		// to fetch the order to show the paid state.
		JSONObject copy = order(id);
		copy.remove("plan");
		// The amount due comes from the confirm reply, since this order is for another movie's
		// showing and need not cost 35.
		String due = api("action", "order_Confirm", "order_id", id, "pay_method", "1").getJSONObject("payInfo").getString("amount");
		api("action", "pay_Notify", "order_id", id, "amount", due);
		ActivityOrderDetail e = start(ActivityOrderDetail.class, new Intent().putExtra("extra_data", JSON.toJavaObject(copy, TicketOrder.class)));
		// The valid code is compared with the server's current order, not the copy, which was
		// taken before payment.
		waitFor("paid", textIs(e, R.id.tv_valid_code, order(id).getString("validCode")));
		assertEquals(View.VISIBLE, e.findViewById(R.id.lay_order_valid_code).getVisibility());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void seatLimitAndSeatsOfOtherOrders() throws Exception {
		// Seat 0 is sold to a second user before the seat map loads, so the map marks it sold and
		// a tap on it selects nothing.
		login();
		JSONObject plan = plan("101", "1001", 3, 0);
		// Another user holds seat 0 (paid) before the map loads
		String other = otherUser();
		JSONObject sold = api("token", other, "action", "order_Add", "mobile", "13900000009", "plan_id", plan.getString("planId"),
				"cinema_id", "101", "seat_no", seats(plan).getJSONObject(0).getString("seatNo"), "seat_info", "A_1_1").getJSONObject("order");
		api("token", other, "action", "order_Confirm", "order_id", sold.getString("orderId"), "pay_method", "1");
		api("action", "pay_Notify", "order_id", sold.getString("orderId"), "amount", "35");

		ActivityChooseSeat a = start(ActivityChooseSeat.class, seatIntent(plan));
		SeatView seatView = seatView(a);
		List<Seat> seats = seatView.getData();
		assertTrue(seats.get(0).isSold());
		tap(seatView, seats.get(0));
		assertEquals(0, seatView.getSelectSeatCount());
		// At most 4; a tap on a chosen seat lets it go
		for (int i = 2; i <= 6; i++) {
			// Five taps, seats 2 to 6: four are chosen and the fifth is refused with the limit
			// toast.
			tap(seatView, seats.get(i));
		}
		assertEquals(4, seatView.getSelectSeatCount());
		assertEquals("最多只能选择4个座位", ShadowToast.getTextOfLatestToast());
		// Tapping seat 2 again lets it go, leaving seats 3, 4 and 5.
		tap(seatView, seats.get(2));
		assertEquals(3, seatView.getSelectSeatCount());

		// Meanwhile the other user takes seat 3: the server refuses the order
		api("token", other, "action", "order_Add", "mobile", "13900000009", "plan_id", plan.getString("planId"),
				"cinema_id", "101", "seat_no", seats.get(3).getSeatNo(), "seat_info", "A_1_4");
		// The other user's unpaid order on seat 3 is already in place, so the order from the snack
		// screen is refused by the server.
		a.findViewById(R.id.button_next).performClick();
		ActivityCinemaProduct p = start(ActivityCinemaProduct.class, next(a, ActivityCinemaProduct.class));
		loadedList(p, R.id.listview);
		p.findViewById(R.id.btn_action_1).performClick();
		// Seat index 3 is row 1, seat 4, as the refusal names it.
		waitFor("refusal", toastIs("1排4座已被占用，请重新选座"));
		assertNull(shadowOf(p).getNextStartedActivity());
		// No order of this user (first 100 queried) is for this plan, so the refused request made
		// no order.
		for (Object mine : api("action", "order_Query", "order_type", "0", "count", "100").getJSONArray("orders")) {
			assertNotEquals(plan.getString("planId"), ((JSONObject) mine).getString("planId"));
		}
	}

	@Test
	public void memberCardDiscountIsWhatTheCardPays() throws Exception {
		login();
		// A member card bound for this user at cinema 101; its balance is read back at the end.
		api("action", "member_Add", "cinema_id", "101", "membercard_no", "88010001", "membercard_password", "123456", "mobile", PHONE);
		JSONObject order = addOrder(plan("101", "1001", 2, 2), 0);
		ActivityPayOrder a = start(ActivityPayOrder.class, payIntent(order));
		// The card list must have come before the app is pointed at the reply-less server, or the
		// card query would hit it.
		waitFor("cards", noProgress());
		// A discount reply without data: the full price, and the progress closes
		HttpServer empty = replyWithout("discount");
		try {
			((ViewGroup) a.findViewById(R.id.lay_payment)).getChildAt(2).performClick();	// 会员卡 (after a divider)
			// With no discount data the full 35 stays and the progress dialog must still close.
			settle(300);
			assertTrue(noProgress().call());
			assertEquals("35元(含服务费2.0元/张)", text(a, R.id.tv_total_price));
		} finally {
			empty.stop(0);
		}
		// Points the app back at the class's server after the empty one has stopped.
		pointAppAtServer();
		((ViewGroup) a.findViewById(R.id.lay_payment)).getChildAt(0).performClick();
		((ViewGroup) a.findViewById(R.id.lay_payment)).getChildAt(2).performClick();
		// (35 - fee 2) x 0.8 + 2
		waitFor("member price", textIs(a, R.id.tv_total_price, "28.4元(含服务费2.0元/张)"));
		// 35 - 2 = 33, 33 × 0.8 = 26.4, plus 2 = 28.4.
		a.findViewById(R.id.btn_commit).performClick();
		waitNext(a, ActivityPayProcessSuccess.class);
		assertEquals(4, order(order.getString("orderId")).getIntValue("orderStatus"));
		// The card pays the 28.4: 171.6 + 28.4 = 200.
		assertEquals(171.6, api("action", "member_Detail", "membercard_no", "88010001").getJSONObject("card").getDoubleValue("balance"), 0.001);
	}

	@Test
	public void couponsThatCoverThePricePayTheOrder() throws Exception {
		login();
		// Both codes are bound through the api before the screen opens, so they come with the
		// list's first page as 5003 and 5002.
		api("action", "coupon_Add", "coupon_code", "HD50");
		api("action", "coupon_Add", "coupon_code", "HD10B");
		JSONObject order = addOrder(plan("101", "1001", 2, 1), 0);
		ActivityPayOrder a = start(ActivityPayOrder.class, payIntent(order));
		a.findViewById(R.id.lay_order_coupon).performClick();
		Intent toCoupons = next(a, ActivityPayByCoupon.class);
		ActivityPayByCoupon c = start(ActivityPayByCoupon.class, toCoupons);
		ListView list = couponList(c);
		// An expired code is refused
		((EditText) c.findViewById(R.id.del)).setText("HDOLD");
		// The expired code shows a toast and the list keeps only the two bound coupons.
		c.findViewById(R.id.btn_query).performClick();
		waitFor("refusal", toastIs("该券已过期"));
		// 50 covers 35 (shown capped); one more is not checked
		checkCoupon(list, "5003");
		// The 50 coupon is shown capped at the 35 due.
		waitFor("coupon value", textIs(c, R.id.text_discount, "共抵扣金额：35.0元"));
		checkCoupon(list, "5002");
		// With the total already covered, the second coupon is not checked and a toast says so.
		assertEquals("亲，您已提交的券码总额已足够抵扣该订单哦～", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.btnConfirm).performClick();
		shadowOf(a).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// 0元 with the fee note unchanged: the coupon covers the whole 35.
		assertEquals("0元(含服务费2.0元/张)", text(a, R.id.tv_total_price));

		// No payment needed: confirmed with the coupon alone
		a.findViewById(R.id.btn_commit).performClick();
		// With nothing due the order is confirmed by the coupon alone and goes to the processing
		// screen.
		waitNext(a, ActivityPayProcessSuccess.class);
		assertEquals(4, order(order.getString("orderId")).getIntValue("orderStatus"));
		String left = api("action", "coupon_Query").getJSONArray("coupons").toJSONString();
		// Only the used coupon is gone from the user's coupons; 5002 is still there.
		assertFalse(left, left.contains("5003"));
		assertTrue(left, left.contains("5002"));
	}

	@Test
	public void unpaidThirdPartyStaysUnpaidAndBackDeletesTheOrder() throws Exception {
		login();
		JSONObject plan = plan("101", "1001", 1, 3);
		// Seat 5 of this showing, so the freed-seat check below reads a seat no other test here
		// orders.
		JSONObject order = addOrder(plan, 5);
		String orderId = order.getString("orderId");
		ActivityPayOrder a = start(ActivityPayOrder.class, payIntent(order));
		((ViewGroup) a.findViewById(R.id.lay_payment)).getChildAt(0).performClick();
		// PayProvider is unpaid here, so the third-party payment fails and a 支付失败 alert shows.
		a.findViewById(R.id.btn_commit).performClick();
		waitFor("pay failed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Status 1 is the unpaid order, unchanged by the failed payment.
		assertEquals(1, order(orderId).getIntValue("orderStatus"));

		// Back asks, deletes the order, frees the seat and returns to the seats
		a.performBackPressed();
		// The back press, with the cancel-on-back flag from payIntent, shows a confirm alert; its
		// positive button deletes the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitNext(a, ActivityChooseSeat.class);
		// Querying the deleted order gives errorCode 404, and its seat is back to status 0.
		assertEquals(404, api("action", "order_Query", "order_id", orderId).getIntValue("errorCode"));
		assertEquals(0, seats(plan).getJSONObject(5).getIntValue("status"));
	}

	// ---------------------------------------------------------------- helpers

	/** A second user, registered and logged in: the token */
	private static String otherUser() throws Exception {
		// A second phone, registered with the SMS code the server recorded for it, with the same
		// MD5-hashed password the app sends.
		String phone = "13900000009";
		api("action", "validcode_Register", "mobile", phone);
		api("action", "user_Register", "mobile", phone, "password", MD5.makeMd5(PASSWORD), "validcode", server.lastSmsCode(phone));
		return api("action", "user_Login", "mobile", phone, "password", MD5.makeMd5(PASSWORD)).getJSONObject("user").getString("token");
	}

	/** The list position (headers counted) of the order */
	private static int position(ListView list, String orderId) {
		// Positions start at 0 with headers included, so the result can go to performItemClick
		// directly.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TicketOrder && orderId.equals(((TicketOrder) item).getOrderId())) {
				return i;
			}
		}
		throw new AssertionError("order " + orderId + " not listed");
	}

	/** The coupon screen's list once its first page has come */
	private static ListView couponList(ActivityPayByCoupon c) throws Exception {
		// The list's page number moves past 1 once its first page has loaded.
		final PRMListView list = (PRMListView) c.findViewById(R.id.list);
		waitFor("coupons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getPageNo() > 1;
			}
		});
		return list;
	}

	/** Taps the row of the coupon with this id */
	private static void checkCoupon(final ListView list, final String couponId) throws Exception {
		// An array, so the anonymous Callable can store the position it finds.
		final int[] position = {-1};
		waitFor("coupon " + couponId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof Coupon && couponId.equals(((Coupon) item).getCouponId())) {
						// row() adds the header count back, so it gets the adapter position
						// without headers.
						position[0] = i - list.getHeaderViewsCount();
						return true;
					}
				}
				return false;
			}
		});
		row(list, position[0]).findViewById(R.id.rl_container).performClick();
		// Runs the work the click posted before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Callable<Boolean> textIs(final Activity a, final int id, final String expected) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		};
	}

	private static Callable<Boolean> toastIs(final String expected) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The progress dialog is gone (the reply has come) */
	private static Callable<Boolean> noProgress() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// No dialog at all also counts as no progress.
				return d == null || !d.isShowing();
			}
		};
	}

	/** A ticket order for one seat (index in the seat map), as the snack screen makes it */
	private static JSONObject addOrder(JSONObject plan, int seatIndex) throws Exception {
		JSONObject seat = seats(plan).getJSONObject(seatIndex);
		// seat_info is area_row_col, as in A_1_1.
		JSONObject reply = api("action", "order_Add", "mobile", PHONE, "plan_id", plan.getString("planId"),
				"cinema_id", plan.getJSONObject("cinema").getString("cinemaId"), "seat_no", seat.getString("seatNo"),
				"seat_info", seat.getString("seatAreaId") + "_" + seat.getString("seatRow") + "_" + seat.getString("seatCol"));
		// The server's message is the failure text when errorCode is not 0.
		assertEquals(reply.getString("message"), 0, reply.getIntValue("errorCode"));
		return reply.getJSONObject("order");
	}

	/** The pay screen's intent, as ActivityCtrl.gotoPayOrder makes it */
	private static Intent payIntent(JSONObject order) {
		// The flag set to true is what makes back on the pay screen ask to delete the order.
		return new Intent().putExtra("extra_data", Utils.createPayOrderExtra(JSON.toJavaObject(order, TicketOrder.class)))
				.putExtra(ActivityPayOrder.EXTRA_FLAG_PAY_ORDER, true);
	}

	private static JSONArray seats(JSONObject plan) throws Exception {
		return api("action", "seat_Query", "plan_id", plan.getString("planId")).getJSONArray("seats");
	}

	/** The ticket order as the server holds it */
	private static JSONObject order(String orderId) throws Exception {
		// The first order in the reply.
		return api("action", "order_Query", "order_id", orderId).getJSONArray("orders").getJSONObject(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list once its adapter has rows and they are laid out */
	private static ListView loadedList(final Activity a, final int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitFor("list rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More adapter rows than headers and footers, and more child views than headers
				// plus one, so rows beyond the first have been laid out.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
						&& list.getChildCount() > list.getHeaderViewsCount() + 1;
			}
		});
		return list;
	}

	/** The row view showing the adapter's position, scrolled to */
	private static View row(ListView list, int position) {
		// setSelection scrolls the row into view and idling lays it out; children exist only for
		// visible rows, so the child index is the list position less the first visible position.
		list.setSelection(position + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The next started activity, once the reply has come */
	private static Intent waitNext(final Activity from, Class<?> expected) throws Exception {
		waitFor(expected.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place for next to check and take.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, expected);
	}

	/** The server's showing: day from today, index-th of the day */
	private static JSONObject plan(String cinemaId, String movieId, int day, int index) throws Exception {
		// Calendar adds days across month ends; Locale.US keeps ASCII digits whatever the default
		// locale is. Example: day 1, index 2 is tomorrow's third showing.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		JSONObject reply = api("action", "plan_Query", "movie_id", movieId, "cinema_id", cinemaId, "plan_date", date);
		return reply.getJSONObject("plans").getJSONArray("planInfo").getJSONObject(index);
	}

	/** The intent the showings list gives the seat screen */
	private static Intent seatIntent(JSONObject plan) {
		Plan p = JSON.toJavaObject(plan, Plan.class);
		// The two other extras are passed as null.
		return new Intent().putExtra("extra_data", ExtraDataHelper.createChooseSeatExtra(p, null, null));
	}

	private static SeatView seatView(final ActivityChooseSeat a) throws Exception {
		final SeatView[] view = new SeatView[1];
		// The seat request is posted 200 ms after onResume
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor("seat map", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.view.ViewGroup container = (android.view.ViewGroup) a.findViewById(R.id.seatContainer);
				view[0] = (SeatView) container.getChildAt(0);
				// Both data and a width are needed, since tap() works its coordinates out from
				// them.
				return view[0].getData() != null && view[0].getWidth() > 0;
			}
		});
		return view[0];
	}

	/** A tap at the middle of the seat's cell (the grid of SeatView: cell, origin) */
	private static void tap(SeatView v, Seat seat) {
		float density = v.getResources().getDisplayMetrics().density;
		// cols is the highest seat x plus one.
		int cols = 0;
		for (Seat s : v.getData()) {
			cols = Math.max(cols, s.getX() + 1);
		}
		int available = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
		// The cell is 32 dp rounded, shrunk to fit cols + 1 cells across, never below 1. Example:
		// density 1, width 480, no padding, 10 columns: min(32, 480 / 11 = 43) = 32.
		int cell = Math.max(1, Math.min((int) (32 * density + 0.5f), available / (cols + 1)));
		// The grid is centred (integer halving), with one cell before column 0. Same example, seat
		// x 0: (480 - 352) / 2 + 32 + 16 = 112.
		float x = v.getPaddingLeft() + (available - (cols + 1) * cell) / 2 + cell + (seat.getX() + 0.5f) * cell;
		// Rows start 36 dp below the top padding and y is taken at the cell's middle.
		float y = v.getPaddingTop() + (int) (36 * density + 0.5f) + (seat.getY() + 0.5f) * cell;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
