/*
 * Runs the member-card, snack-order and coupon screens end to end against the class's shared
 * server, checking both what the activities show and what the server then holds. Each test logs
 * in, or registers a fresh user, and seeds cards or orders through api actions. It then starts
 * activities with Robolectric and drives them by clicks, waiting on toasts, dialogs, list rows and
 * started intents. Server state is read back through the static helpers at the end, each wrapping
 * one api action. The list helpers index adapter rows past the header views. The PayProvider paid
 * flag and the MovieApp refresh flag are static state that the tests set and reset.
 */
package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivezo.AppTest;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UserManager;
import com.brivezo.hengdian.R;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.lib.payment.Payment;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.model.Cinema;
import com.brivezo.model.Coupon;
import com.brivezo.model.MemberCard;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query;
import com.brivezo.stub.pay.PayProvider;
import com.brivezo.ui.ActivityChooseCinema;
import com.brivezo.ui.ActivityCouponManager;
import com.brivezo.ui.ActivityHomepager;
import com.brivezo.ui.ActivityMemberCardBind;
import com.brivezo.ui.ActivityMemberCardCharge;
import com.brivezo.ui.ActivityMemberCardDetail;
import com.brivezo.ui.ActivityMemberCardUnbind;
import com.brivezo.ui.ActivityMemberCards;
import com.brivezo.ui.ActivityPayByMemberCard;
import com.brivezo.ui.ActivityPayProductOrder;
import com.brivezo.ui.ActivityProcessProductOrderSuccess;
import com.brivezo.ui.ActivityProductOrderDetail;
import com.brivezo.ui.ActivityProductOrderManager;
import com.brivezo.ui.ActivityProductOrderSuccess;
import com.brivezo.ui.fragment.FragmentTabProduct;
import com.brivezo.util.MD5;
import com.brivezo.widget.PaymentLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Pay by member card, pay a snack order, snack orders, member cards, coupons,
 * then the rules they rest on. One server for the class: each test binds its own cards.
 */
public class MemberAndProductTest extends AppTest {

	@After
	public void unpaid() {
		// The paid flag is static on PayProvider. Left true, it would make a later test's payments
		// succeed where that test expects failure.
		PayProvider.setPaid(false);
	}

	// ---------------------------------------------------------------- member cards

	@Test
	public void bindCardThenSeeItInListAndDetail() throws Exception {
		// A fresh user, so the card list starts empty even though other tests bind cards on the
		// same server.
		newUser("13900000016");
		ActivityController<ActivityMemberCards> c = Robolectric.buildActivity(ActivityMemberCards.class).setup();
		ActivityMemberCards cards = c.get();
		final View empty = cards.findViewById(R.id.layout_empty);
		waitFor("empty list", new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		cards.findViewById(R.id.layout_bind_new_card).performClick();
		ActivityMemberCardBind bind = start(ActivityMemberCardBind.class, next(cards, ActivityMemberCardBind.class));
		chooseCinema(bind, "101");
		// The wrong password "000000" is tried first. The screen must toast the refusal and stay
		// open before the right password binds.
		fillBind(bind, "88010001", "000000", "13900000016");
		toast("会员卡密码错误");
		fillBind(bind, "88010001", "123456", "13900000016");
		toast("绑定会员卡成功");
		assertTrue(bind.isFinishing());

		// Back on the list: the card with its balance, once, also after a refresh
		ListView list = cards.findViewById(R.id.list_refreshable_ticket);
		// Pausing and resuming the kept controller is what makes the list load again after the
		// bind screen closed.
		c.pause().resume();
		waitCount(list, 1);
		assertEquals("200.0", card(list, 0).getBalance());
		refreshed(list, cards);
		// Still one row after a refresh, so a refresh replaces the rows rather than appending to
		// them.
		assertEquals(1, rows(list));

		// The adapter position is the header count plus the row index, so this clicks the first
		// card row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final ActivityMemberCardDetail detail = start(ActivityMemberCardDetail.class, next(cards, ActivityMemberCardDetail.class));
		waitFor("balance", new Callable<Boolean>() {
			public Boolean call() {
				return "200.0元".equals(text(detail, R.id.tv_membercard_balance));
			}
		});
		assertEquals("88010001", text(detail, R.id.tv_membercard_card_no));
		assertEquals("横店影城储值卡", text(detail, R.id.tv_membercard_card_name));
		assertEquals("300分", text(detail, R.id.tv_membercard_point));
		detail.findViewById(R.id.btn_membercard_charge).performClick();
		// The charge screen receives the card as the serializable "member_card" extra.
		MemberCard charged = (MemberCard) next(detail, ActivityMemberCardCharge.class).getSerializableExtra("member_card");
		assertEquals("88010001", charged.getCardNo());
	}

	@Test
	public void bindRefusesEmptyFields() throws Exception {
		login();
		ActivityMemberCardBind bind = start(ActivityMemberCardBind.class, null);
		View button = bind.findViewById(R.id.btn_bind_card);
		button.performClick();
		// The checks run in a fixed order: cinema, card number, password, phone, phone format.
		// Each click reports only the first field that fails.
		toast("请选择会员卡所属影院");
		chooseCinema(bind, "101");
		button.performClick();
		toast("请输入会员卡号");
		fillBind(bind, "88010003", "", "");
		toast("请输入会员卡密码");
		fillBind(bind, "88010003", "123456", "");
		toast("请输入手机号码");
		// A seven-digit number is refused as malformed, unlike the empty one above.
		fillBind(bind, "88010003", "123456", "1380000");
		toast("请输入正确的手机号码");
		assertFalse(bind.isFinishing());
	}

	@Test
	public void unbindNeedsTheSmsCode() throws Exception {
		login();
		bindCard("66000001", "654321");
		bindCard("99000001", "888888");
		ActivityController<ActivityMemberCards> c = Robolectric.buildActivity(ActivityMemberCards.class).setup();
		final ListView list = c.get().findViewById(R.id.list_refreshable_ticket);
		waitFor("both cards listed", new Callable<Boolean>() {
			public Boolean call() {
				return index(list, "66000001") >= 0 && index(list, "99000001") >= 0;
			}
		});
		MemberCard card = new MemberCard();
		card.setCardNo("66000001");
		ActivityMemberCardUnbind unbind = start(ActivityMemberCardUnbind.class,
				intent(ActivityMemberCardUnbind.class, "member_card", card));
		View send = unbind.findViewById(R.id.btn_send_validcode_sms);
		View ok = unbind.findViewById(R.id.btn_bind_card);
		// Asking for a code with no password entered is refused before any SMS is sent.
		send.performClick();
		toast("请输入会员卡密码");
		set(unbind, R.id.et_membercard_password, "654321");
		set(unbind, R.id.et_validcode_phone, PHONE);
		ok.performClick();
		toast("请输入验证码");
		send.performClick();
		toast(unbind.getString(R.string.send_validcode_suc));
		String code = server.lastSmsCode(PHONE);
		set(unbind, R.id.et_membercard_validcode, code.equals("000000") ? "111111" : "000000");
		// The code typed above is chosen to differ from the real one: "111111" when the real code
		// is "000000", otherwise "000000".
		ok.performClick();
		toast("验证码错误");
		// The wrong code leaves the card bound on the server.
		assertTrue(bound().contains("66000001"));

		set(unbind, R.id.et_membercard_validcode, code);
		ok.performClick();
		toast("解绑会员卡成功");
		assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
		assertFalse(bound().contains("66000001"));

		// Back on the card list: only the card still bound
		c.pause().resume();
		waitFor("unbound card gone", new Callable<Boolean>() {
			public Boolean call() {
				return index(list, "66000001") < 0;
			}
		});
		assertTrue(index(list, "99000001") >= 0);
	}

	// ---------------------------------------------------------------- pay by member card

	@Test
	public void paySnackOrderByMemberCard() throws Exception {
		login();
		bindCard("99000001", "888888");
		bindCard("66000001", "654321");
		// Read from the server before paying, so the deduction can be checked as a difference.
		double balance = balance("99000001");
		ProductOrder order = snackOrder("1", 1);
		ActivityPayProductOrder pay = start(ActivityPayProductOrder.class, intent(ActivityPayProductOrder.class, "extra_data", order));
		((PaymentLayout) pay.findViewById(R.id.payment_layout)).check(Payment.VIP_CARD);
		// With the card payment ticked, submit opens the pay-by-card screen for this order.
		pay.findViewById(R.id.submit).performClick();
		ActivityPayByMemberCard byCard = start(ActivityPayByMemberCard.class, next(pay, ActivityPayByMemberCard.class));

		// The level-1 card is left out; no card picked, nothing paid
		ListView list = byCard.findViewById(R.id.list);
		waitFor("cards", rowsAtLeast(list, 1));
		assertEquals(-1, index(list, "66000001"));
		byCard.findViewById(R.id.btnConfirm).performClick();
		toast("请选择会员卡");

		// The member price of the snacks (22, not 25), paid from the card
		pick(byCard, list, index(list, "99000001"), "22.0元");
		byCard.findViewById(R.id.btnConfirm).performClick();
		nextAfter(byCard, ActivityProcessProductOrderSuccess.class);
		// Read back from the server, the order's status has moved from "1" to "4".
		assertEquals("4", snack(order).getString("orderStatus"));
		assertEquals(balance - 22, balance("99000001"), 0.001);
	}

	@Test
	public void uninitializedCardIsRefusedAndLowBalanceOffersTopUp() throws Exception {
		login();
		bindCard("88010002", "123456");
		bindCard("88010003", "123456");
		ProductOrder order = snackOrder("1", 1);
		// The pay-by-card screen is built directly with the payment extra (money 25) and the
		// order. The controller is kept so that pause and resume can reload the cards later.
		PayOrderExtra extra = new PayOrderExtra();
		extra.setOrderId(order.getOrderId());
		extra.setOrderMoney(25);
		ActivityController<ActivityPayByMemberCard> c = Robolectric.buildActivity(ActivityPayByMemberCard.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityPayByMemberCard.class).putExtra("extra_data", extra).putExtra("extra_product_order", order)).setup();
		ActivityPayByMemberCard byCard = c.get();
		ListView list = byCard.findViewById(R.id.list);
		waitFor("cards", rowsAtLeast(list, 2));
		View pay = byCard.findViewById(R.id.btnConfirm);

		// 802: a cinema card never charged pays nothing
		pick(byCard, list, index(list, "88010002"), "22.0元");
		pay.performClick();
		// Confirming the dialog leaves the order at status "1", unpaid.
		dialog("会员卡未初始化，请先到影院充值").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("1", snack(order).getString("orderStatus"));

		// 622: balance 5 < 22 offers a top-up, which opens the charge screen for that card
		pick(byCard, list, index(list, "88010003"), "22.0元");
		pay.performClick();
		dialog("是否为会员卡充值后再支付？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The charge screen starts from the dialog's button, so nextAfter waits for that start.
		final ActivityMemberCardCharge charge = start(ActivityMemberCardCharge.class, nextAfter(byCard, ActivityMemberCardCharge.class));
		assertEquals("5.0元", text(charge, R.id.tv_membercard_balance));

		// The payment stand-in answers unpaid: the balance stays; paid: it rises
		set(charge, R.id.et_charge_amount, "50");
		charge.findViewById(R.id.btn_membercard_charge).performClick();
		dialog("支付未完成，会员卡余额不变");
		// With the provider answering unpaid, the server balance stays at 5 rather than 55.
		assertEquals(5, balance("88010003"), 0.001);
		PayProvider.setPaid(true);
		charge.findViewById(R.id.btn_membercard_charge).performClick();
		waitFor("new balance", new Callable<Boolean>() {
			public Boolean call() {
				return "55.0元".equals(text(charge, R.id.tv_membercard_balance));
			}
		});
		assertEquals(55, balance("88010003"), 0.001);

		// Back to pay: the cards reload, the charged card now pays
		c.pause().resume();
		waitFor("cards", rowsAtLeast(list, 2));
		pick(byCard, list, index(list, "88010003"), "22.0元");
		pay.performClick();
		nextAfter(byCard, ActivityProcessProductOrderSuccess.class);
		// The charged balance of 55, minus the member price of 22, leaves 33.
		assertEquals(33, balance("88010003"), 0.001);
	}

	// ---------------------------------------------------------------- pay a snack order

	@Test
	public void paySnackOrderThenPollAndReturnHome() throws Exception {
		login();
		ProductOrder order = snackOrder("1", 2);
		ActivityPayProductOrder pay = start(ActivityPayProductOrder.class, intent(ActivityPayProductOrder.class, "extra_data", order));
		// Two snacks at 25 each make 50.
		assertEquals("合计消费：50元", text(pay, R.id.total_price));
		pay.findViewById(R.id.submit).performClick();
		// The provider flag is false here, so the first submit fails and the order stays unpaid.
		dialog("支付失败");
		assertEquals("1", snack(order).getString("orderStatus"));

		// Cleared first, so the true seen after payment can only come from this payment.
		MovieApp.sRefreshProductOrderList = false;
		PayProvider.setPaid(true);
		pay.findViewById(R.id.submit).performClick();
		Intent process = nextAfter(pay, ActivityProcessProductOrderSuccess.class);
		assertTrue(MovieApp.sRefreshProductOrderList);
		assertEquals("4", snack(order).getString("orderStatus"));

		ActivityProcessProductOrderSuccess polling = start(ActivityProcessProductOrderSuccess.class, process);
		// Two seconds of main-looper time let the polling screen run its delayed check and find
		// the paid order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ActivityProductOrderSuccess success = start(ActivityProductOrderSuccess.class, nextAfter(polling, ActivityProductOrderSuccess.class));
		assertEquals("您的卖品取货码已发送至手机号：" + PHONE, text(success, R.id.code_text));
		success.performBackPressed();
		// Back from the success screen starts the home screen, which must then show the snack tab
		// tagged "product".
		final ActivityHomepager home = start(ActivityHomepager.class, next(success, ActivityHomepager.class));
		waitFor("snacks tab", new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentByTag("product") instanceof FragmentTabProduct;
			}
		});
	}

	@Test
	public void pollingWaitsWhileTheOrderIsUnpaid() throws Exception {
		login();
		ProductOrder order = snackOrder("2", 1);
		ActivityController<ActivityProcessProductOrderSuccess> c = Robolectric.buildActivity(ActivityProcessProductOrderSuccess.class,
				intent(ActivityProcessProductOrderSuccess.class, "extra_data", order)).setup();
		ActivityProcessProductOrderSuccess polling = c.get();
		// The order is still unpaid, so after two seconds and settling the screen must have
		// started nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle(500);
		assertNull(shadowOf(polling).peekNextStartedActivity());
		// One poll at a time, however often it resumes or is retried while a poll is due
		c.pause().resume().pause().resume();
		polling.findViewById(R.id.retry).performClick();
		settle(300);
		// Paid through the server's notice rather than the app, so only polling can find it.
		pay(order);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		nextAfter(polling, ActivityProductOrderSuccess.class);
		// More looper time after the success start. Any extra poll would start a second screen,
		// which the check below would see.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle(300);
		assertNull(shadowOf(polling).peekNextStartedActivity());
	}

	// ---------------------------------------------------------------- snack orders

	@Test
	public void snackOrdersResendSmsAndDetail() throws Exception {
		login();
		// Paid through the server, so the app does not set the list's refresh flag.
		ProductOrder paid = pay(snackOrder("2", 1));
		// Cleared, so the list reloads only when this test sets the flag.
		MovieApp.sRefreshProductOrderList = false;
		ActivityController<ActivityProductOrderManager> c = Robolectric.buildActivity(ActivityProductOrderManager.class).setup();
		ActivityProductOrderManager manager = c.get();
		ListView list = manager.findViewById(R.id.listview);
		waitFor("orders", rowsAtLeast(list, 1));
		assertEquals(paid.getOrderId(), order(list, 0).getOrderId());

		// The row view is built from the adapter directly, so its resend button can be clicked
		// without the list being laid out.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("购买成功", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
		row.findViewById(R.id.order_resend).performClick();
		dialog("确定要重新发送取货码到手机吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("取货码已重新发送");

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final ActivityProductOrderDetail detail = start(ActivityProductOrderDetail.class, next(manager, ActivityProductOrderDetail.class));
		// The pick-up code is read from the server; the detail screen must show the same value.
		final String code = snack(paid).getString("validCode");
		waitFor("pickup code", new Callable<Boolean>() {
			public Boolean call() {
				return code.equals(text(detail, R.id.valid_code_text));
			}
		});

		// Another order paid: the list follows only once the payment sets the flag
		ProductOrder later = pay(snackOrder("2", 1));
		c.pause().resume();
		// The first row is still the older order: without the flag, resume does not reload.
		assertEquals(paid.getOrderId(), order(list, 0).getOrderId());
		MovieApp.sRefreshProductOrderList = true;
		c.pause().resume();
		waitFor("reloaded", first(list, later.getOrderId()));
	}

	@Test
	public void snackOrderPageTwoAppends() throws Exception {
		login();
		// Orders pile up on the shared server across tests, so this only tops the count up to 13,
		// enough for a second page.
		while (snacks(30).size() < 13) {
			snackOrder("2", 1);
		}
		// The first 20 orders as the server pages them: 13 entries with 13 orders, or 20 with 25.
		JSONArray all = snacks(20);
		ActivityController<ActivityProductOrderManager> c = Robolectric.buildActivity(ActivityProductOrderManager.class).setup();
		ActivityProductOrderManager manager = c.get();
		ListView list = manager.findViewById(R.id.listview);
		waitFor("first page", rowsAtLeast(list, 10));
		// The first page holds exactly 10 rows.
		assertEquals(10, rows(list));
		manager.loadMore();
		waitFor("second page", rowsAtLeast(list, 11));
		// loadMore appends the next page in server order. With 13 orders the rows go from 10 to
		// 13, checked one by one below.
		assertEquals(all.size(), rows(list));
		for (int i = 0; i < all.size(); i++) {
			assertEquals(all.getJSONObject(i).getString("orderId"), order(list, i).getOrderId());
		}
		refreshed(list, manager);
		// A refresh reloads only the first page, back to 10 rows.
		assertEquals(10, rows(list));
	}

	// ---------------------------------------------------------------- coupons

	@Test
	public void couponsListTheBoundOnes() throws Exception {
		login();
		for (String code : new String[] {"HD10A", "HD50"}) {
			// Coupons are bound through the api, and the screen must list both in this order.
			api("action", "coupon_Add", "coupon_code", code);
		}
		ActivityCouponManager coupons = start(ActivityCouponManager.class, null);
		ListView list = coupons.findViewById(R.id.listview);
		waitCount(list, 2);
		assertEquals("10元代金券", title(list, 0));
		assertEquals("50元兑换券", title(list, 1));
		refreshed(list, coupons);
		assertEquals(2, rows(list));
	}

	// ---------------------------------------------------------------- helpers

	/** A user registered now, logged in (no cards, no orders) */
	private static void newUser(String phone) throws Exception {
		// login() runs first. The phone is then registered with the SMS code the server recorded
		// for it, and the app logs in as that phone.
		login();
		api("action", "validcode_Register", "mobile", phone);
		api("action", "user_Register", "mobile", phone, "password", MD5.makeMd5(PASSWORD), "validcode", server.lastSmsCode(phone));
		Query.UserQuery.login(RuntimeEnvironment.getApplication(), phone, MD5.makeMd5(PASSWORD), (UserManager.IOnLoginListener) null);
		waitFor("login " + phone, new Callable<Boolean>() {
			public Boolean call() {
				// The login call has no listener, so the test waits until UserManager holds the
				// new name.
				return phone.equals(UserManager.getUserName());
			}
		});
	}

	private static void bindCard(String no, String password) throws Exception {
		// Binds through the api for the default PHONE, skipping the bind screen.
		api("action", "member_Add", "membercard_no", no, "membercard_password", password, "mobile", PHONE);
	}

	private static String bound() throws Exception {
		// Returns the bound cards as a JSON string, so callers use contains to test for a card
		// number.
		return api("action", "member_Query").getJSONArray("cards").toJSONString();
	}

	private static double balance(String no) throws Exception {
		return api("action", "member_Detail", "membercard_no", no).getJSONObject("card").getDoubleValue("balance");
	}

	private static ProductOrder snackOrder(String productId, int count) throws Exception {
		// The goods list is a JSON array string built by hand: productId "1" with count 2 gives
		// [{"productId":"1","count":"2"}].
		JSONObject reply = api("action", "goods_OrderAdd", "cinema_id", "101", "mobile", PHONE,
				"goods", "[{\"productId\":\"" + productId + "\",\"count\":\"" + count + "\"}]");
		return reply.getJSONObject("order").toJavaObject(ProductOrder.class);
	}

	/** Paid through the provider's notice, as a third-party payment ends */
	private static ProductOrder pay(ProductOrder order) throws Exception {
		// Confirming with pay method "1" returns the payInfo, whose amount the notice then echoes
		// back.
		JSONObject info = api("action", "order_Confirm", "order_id", order.getOrderId(), "pay_method", "1").getJSONObject("payInfo");
		api("action", "pay_Notify", "order_id", order.getOrderId(), "amount", info.getString("amount"));
		return order;
	}

	private static JSONObject snack(ProductOrder order) throws Exception {
		return api("action", "goods_OrderQuery", "order_id", order.getOrderId()).getJSONObject("order");
	}

	private static JSONArray snacks(int count) throws Exception {
		return api("action", "goods_OrderQuery", "page", "1", "count", String.valueOf(count)).getJSONArray("orders");
	}

	private static Intent intent(Class<?> type, String key, Serializable value) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
	}

	private static void chooseCinema(ActivityMemberCardBind bind, String cinemaId) {
		bind.findViewById(R.id.tv_membercard_cinema).performClick();
		Cinema cinema = new Cinema();
		cinema.setCinemaId(cinemaId);
		cinema.setCinemaName("影城" + cinemaId);
		// Clicking the cinema field starts the chooser. The test answers it with RESULT_OK and a
		// cinema carrying only an id and a name.
		shadowOf(bind).receiveResult(next(bind, ActivityChooseCinema.class), Activity.RESULT_OK,
				new Intent().putExtra(ActivityChooseCinema.EXTRA_CHOOSE_CINEMA, cinema));
	}

	private static void fillBind(ActivityMemberCardBind bind, String no, String password, String phone) {
		set(bind, R.id.et_membercard_no, no);
		set(bind, R.id.et_membercard_password, password);
		set(bind, R.id.et_membercard_phone, phone);
		bind.findViewById(R.id.btn_bind_card).performClick();
	}

	/** Ticks a card's row on the pay screen and waits for its price */
	private static void pick(final ActivityPayByMemberCard a, ListView list, int i, final String price) throws Exception {
		// Clicks the row view built by getView, offset by the header count, then waits for the
		// price text to start with the given amount, such as "22.0元".
		list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).performClick();
		waitFor("price " + price, new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.price).startsWith(price);
			}
		});
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Header and footer views are subtracted, so the result counts data rows only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Object item(ListView list, int i) {
		return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	private static MemberCard card(ListView list, int i) {
		return (MemberCard) item(list, i);
	}

	private static ProductOrder order(ListView list, int i) {
		return (ProductOrder) item(list, i);
	}

	private static String title(ListView list, int i) {
		return ((Coupon) item(list, i)).getTitle();
	}

	private static int index(ListView list, String cardNo) {
		for (int i = 0; i < rows(list); i++) {
			// Every row is cast to MemberCard, so this only works on card lists. It returns -1
			// when the number is absent.
			if (card(list, i).getCardNo().equals(cardNo)) {
				return i;
			}
		}
		return -1;
	}

	private static Callable<Boolean> rowsAtLeast(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) >= n;
			}
		};
	}

	private static Callable<Boolean> first(final ListView list, final String orderId) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checks that a row exists before reading row 0, so the condition does not fail
				// while the list is still empty.
				return rows(list) > 0 && orderId.equals(order(list, 0).getOrderId());
			}
		};
	}

	private static void waitCount(ListView list, int n) throws Exception {
		waitFor(n + " rows", rowsAtLeast(list, n));
		// Waits for at least n rows, then asserts exactly n, so surplus rows fail the test.
		assertEquals(n, rows(list));
	}

	/** Pulls the list to refresh (its IOnRefreshListener) and waits until the adapter changed */
	private static void refreshed(ListView list, IOnRefreshListener listener) throws Exception {
		// A one-element array lets the anonymous observer set a value that the waiting Callable
		// reads.
		final boolean[] changed = {false};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		};
		// Registered before onRefresh, so a change made during that call is not missed.
		list.getAdapter().registerDataSetObserver(observer);
		listener.onRefresh();
		waitFor("refresh", new Callable<Boolean>() {
			public Boolean call() {
				return changed[0];
			}
		});
		list.getAdapter().unregisterDataSetObserver(observer);
	}

	private static void toast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Reset, so a later wait for the same text needs a new toast.
		ShadowToast.reset();
	}

	private static AlertDialog dialog(final String message) throws Exception {
		waitFor("dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into text for the comparison. The dialog
				// must be showing, not merely the latest one created.
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent nextAfter(final Activity from, Class<?> expected) throws Exception {
		waitFor(expected.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Waits for any started activity; next then checks it against the expected class.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, expected);
	}
}
