/*
 * Shows a product order awaiting payment, lets the user pay it through Alipay or a bound member
 * card, and cancels it if they back out. The order comes from the launching intent; its product
 * rows come from comma-separated name, price and count fields, or from a detail query when the
 * names are empty. Each resume looks up the user's bound cards. Picking Alipay while a card is
 * held fetches a member price for the total. Submitting confirms the order with the server and
 * hands the result to PayHelper, which reports back through onPayFinished, or opens the
 * member-card payment screen instead.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UMeng;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.lib.payment.IOnPayListener;
import com.brivezo.lib.payment.PayHelper;
import com.brivezo.lib.payment.PayResult;
import com.brivezo.lib.payment.Payment;
import com.brivezo.model.Coupon;
import com.brivezo.model.MemberCard;
import com.brivezo.model.MemberDiscount;
import com.brivezo.model.PayConfig;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query.MemberQuery;
import com.brivezo.net.query.Query.OrderQuery;
import com.brivezo.net.query.Query.ProductQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.NumberUtil;
import com.brivezo.util.Progress;
import com.brivezo.util.ResourceUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.widget.PaymentLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityPayProductOrder extends ActivityBaseCommonTitle implements View.OnClickListener, IOnPayListener {
	/**
	 * Made visible only when the bound-card query finds a level-1 card, and hidden when that query
	 * fails.
	 */
	TextView memberCardText;
	private TextView orderIdText;

	private TextView totalPriceText;

	private LinearLayout productContainer;
	private View couponView;

	Button submitButton;
	PaymentLayout paymentLayout;

	PayHelper payHelper;

	ProductOrder order;
	/**
	 * Last member discount returned for the chosen card; only its VIP price is shown, in the total
	 * line.
	 */
	MemberDiscount memberDiscount;

	MemberCard memberCard;
	/**
	 * Set to true by queryMemberCards and never reset here, so a card found on an earlier resume
	 * still counts.
	 */
	boolean hasMemberCard;

	/**
	 * Coupon ids are joined into the confirm request by buildCouponIds; cleared when the user
	 * gives them up for member-card payment.
	 */
	ArrayList<Coupon> coupons;
	/**
	 * Amount already covered, compared with the order total on submit; at or above the total, the
	 * order is confirmed with no payment method.
	 */
	double paidAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_product_order);

		// initViews reads the order and fills the screen, so it runs before payHelper exists;
		// nothing in it pays.
		initViews();

		payHelper = new PayHelper(this);
	}

	private void initViews() {
		orderIdText = (TextView) findViewById(R.id.order_id);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		productContainer = (LinearLayout) findViewById(R.id.product_container);

		couponView = findViewById(R.id.coupon_layout);
		couponView.setOnClickListener(this);
		if(MovieApp.sSupportCoupon){
			couponView.setVisibility(View.VISIBLE);
		}else{
			couponView.setVisibility(View.GONE);
		}
		paymentLayout = (PaymentLayout) findViewById(R.id.payment_layout);
		paymentLayout.setIPaymentLayoutListener(new PaymentLayout.IPaymentLayoutListener() {

			@Override
			public void onCheckedPaymentChanged(Payment newPayment, final Payment oldPayment) {
				Log.d(TAG, "initViews: ---> " + newPayment.name());
				if (newPayment == Payment.ALIPAY) {
					submitButton.setText("确认支付");
					
					// The member price replaces the shown total only in this Alipay branch, and
					// only once a level-1 card was found.
					if (hasMemberCard) {
						recalculateMemberPrice(memberCard.getCardNo());
					}
				} else if (newPayment == Payment.VIP_CARD) {
					submitButton.setText("下一步");
					// Member card and coupons cannot be combined, so the user must either drop the
					// coupons or go back to the old method.
					if(!CollectionUtil.isEmpty(coupons)){
						DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								coupons.clear();
								paidAmount = 0d;
							}
						};
						DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								paymentLayout.check(oldPayment);
							}
						};
						// The "否" button is paired with restoring oldPayment, and "是" with
						// clearing coupons and paidAmount.
						DialogUtil.showDialog(mContext, "优惠券不能与会员卡同时使用，是否要取消优惠券选择会员卡支付？", "否", confirmClickListener, "是", cancelClickListener);
					}
				}
			}
		});

		// The payment listener above writes to submitButton, so the button is looked up before
		// initPayment checks the first method.
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		// add payment app
		initPayment();
		// member card text
		memberCardText = (TextView) findViewById(R.id.member_card_text);
		if(hasMemberCard){
			memberCardText.setVisibility(View.GONE);
		}
	}

	private void initPayment() {
		PayConfig payConfig = new PayConfig();
		payConfig.addPayment(Payment.ALIPAY);
		payConfig.addPayment(Payment.VIP_CARD);

		paymentLayout.configPayment(payConfig);

		// Index 0 is Alipay, the first method added above.
		paymentLayout.check(0);

		// Read before showOrderInfo, which dereferences order right away.
		order = (ProductOrder) getIntent().getSerializableExtra("extra_data");

		showOrderInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the card state is refreshed after
		// returning from another screen.
		queryMemberCards();
	}

	private void showOrderInfo() {
		orderIdText.setText(order.getChannelOrderId());
		refreshProductList();
		showTotalPrice(order.getMoney());
	}

	/** 显示支付价格 **/
	private void showTotalPrice(String price) { // 待支付的价格
		// The price string must parse as a double; it is reformatted with the pattern 0.##.
		final String priceValue = NumberUtil.formatDouble(Double.parseDouble(price), "0.##");
		// 显示合计消费：
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("合计消费：");

		// Only the number is coloured: if the formatted value is 35, the text is 合计消费：35元 and the
		// span covers indices 5 to 7.
		int start = builder.length();
		builder.append(priceValue);
		int end = builder.length();

		builder.append("元");

		builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.text_color_yellow)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		totalPriceText.setText(builder);
	}

	final void refreshProductList() {
		// Cleared first, so a second call after loadProductDetail does not duplicate rows.
		productContainer.removeAllViews();
		if(!TextUtil.isEmpty(order.getProductNames())){
			addProductViews();
		}else{
			loadProductDetail();
		}
	}
	
	private void loadProductDetail(){
		ProductQuery.detail(mContext, order.getOrderId(), new SimpleRespondListener<ProductOrder>() {

			@Override
			public void onSuccess(ProductOrder result) {
				// The detail result replaces the whole order, then the list is rebuilt from its
				// product fields.
				order = result;
				refreshProductList();
			}
		});
	}
	
	private void addProductViews(){
		// The three lists are matched by index; the name count sets the number of rows, so prices
		// and counts need at least as many entries. For names "A,B", prices "10,5.5" and counts
		// "1,2", two rows are added.
		String[] productNameValues = order.getProductNames().split(",");
		String[] productPriceValues = order.getProductPrices().split(",");
		String[] productCountValues = order.getProductCounts().split(",");

		for (int i = 0, len = productNameValues.length; i < len; i++) {
			String priceValue = NumberUtil.formatDouble(Double.parseDouble(productPriceValues[i]), "0.##");
			View skuView = createProductView(productNameValues[i], priceValue, productCountValues[i]);
			productContainer.addView(skuView);
		}
	}

	private View createProductView(String name, String price, String count) {
		View skuView = View.inflate(mContext, R.layout.list_item_product_name_price_count, null);
		TextView nameText = (TextView) skuView.findViewById(R.id.portfolio_name);
		TextView priceText = (TextView) skuView.findViewById(R.id.portfolio_price);
		TextView countText = (TextView) skuView.findViewById(R.id.portfolio_count);

		nameText.setText(name);
		priceText.setText(price + "元");

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(count);
		// The span runs from 0 to the end of the count, so "份" keeps the default colour.
		int end = builder.length();
		builder.append("份");
		builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.text_color_yellow)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		countText.setText(builder);

		return skuView;
	}

	/** 查询会员卡信息 **/
	private void queryMemberCards() {
		Progress.showProgress(mContext);
		MemberQuery.queryBindedCards(mContext, new SimpleRespondListener<List<MemberCard>>() {

			@Override
			public void onSuccess(List<MemberCard> result) {
				applyMemberCard(result);
			}

			@Override
			public void onFailure(int errorCode, String message, HttpResult result) {
				applyMemberCard(null);
			}

			// Both outcomes end here so the progress opened in queryMemberCards is always
			// dismissed.
			private void applyMemberCard(List<MemberCard> result) {
				Progress.dismissProgress();
				if (result != null) {
					// 寻找一张等级为1的会员卡
					for (MemberCard card : result) {
						if (card.getLevel() == 1) {
							memberCard = card;
							hasMemberCard = true;
							memberCardText.setVisibility(View.VISIBLE);
							break;
						}
					}
				} else {
					memberCardText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 重新查询价格
	 * 
	 * @param cardNo
	 */
	final void recalculateMemberPrice(String cardNo) {
		Progress.showProgress(mContext, "正在为你重新计算费用~~");

		// Asks the server for the member price of this order at its cinema with the given card.
		MemberQuery.queryMemberDiscount(mContext, cardNo, order.getCinemaId(), order.getOrderId(), null, new SimpleRespondListener<MemberDiscount>() {

			@Override
			public void onSuccess(MemberDiscount result) {
				applyMemberDiscount(result);
			}

			@Override
			public void onFailure(int errorCode, String message, HttpResult result) {
				// On failure the total shown stays unchanged and the server message is shown.
				applyMemberDiscount(null);

				toastShort(message);
			}

			private void applyMemberDiscount(MemberDiscount discount) {
				Progress.dismissProgress();
				if (discount != null) {
					memberDiscount = discount;
					showTotalPrice(memberDiscount.getVipPrice() + "");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The original order money is the threshold for paidAmount, whatever member price is on
		// screen.
		double totalPrice = NumberUtil.convert2Double(order.getMoney());
		switch (v.getId()) {
			case R.id.submit :
				Payment payment = paymentLayout.getCheckedPayment();
				// Submitting without a method is refused unless paidAmount already covers the
				// total.
				if (payment == null && paidAmount < totalPrice) {
					toastShort("请选择支付方式");
				} else {
					UMeng.event(mContext, "event_pay");

					// Fully covered: payment is cleared and confirmOrder gets null, which goes
					// straight to the processing screen.
					if (paidAmount >= totalPrice) {
						Progress.showProgress(mContext);
						paymentLayout.clearCheckedPayment();
						confirmOrder(null);
					} else {
						if (payment == Payment.VIP_CARD) {
							PayOrderExtra payOrderExtra = new PayOrderExtra();
							payOrderExtra.setOrderId(order.getOrderId());
							payOrderExtra.setOrderMoney(totalPrice);

							// Member-card payment leaves this screen; the order id and original
							// money go along for that flow.
							ActivityCtrl.gotoPayByMembercard(mContext, payOrderExtra, order);
						} else {
							if (paidAmount >= totalPrice) {
								payment = null;
							}

							Progress.showProgress(mContext);
							confirmOrder(payment);
						}
					}
				}

				break;
			default :
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the order id, the joined coupon ids and the method; the caller has already shown
	 * progress, which each outcome dismisses.
	 */
	private void confirmOrder(final Payment payment) {
		OrderQuery.confirm(mContext, order.getOrderId(), buildCouponIds(), payment, new SimpleRespondListener<PayResult>() {

			@Override
			public void onSuccess(PayResult result) {
				// A null payment means no third-party step, so the order list is flagged for
				// refresh and the processing screen opens.
				if (payment == null) {
					Progress.dismissProgress();
					MovieApp.sRefreshProductOrderList = true;
					ActivityCtrl.gotoProcessProductSuccess(mContext, order);
				} else {
					Progress.dismissProgress();
					// The server result is handed to PayHelper, which calls onPayFinished on this
					// activity when done.
					payHelper.pay(payment, result, ActivityPayProductOrder.this);
				}
			}

			@Override
			public void onFailure(int errorCode, String message, HttpResult result) {
				Progress.dismissProgress();
				toastShort(message);
			}
		});
	}

	/**
	 * Returns an empty string for a null or empty list; coupon ids 7 and 9 give "7,9".
	 */
	private String buildCouponIds(){
		String couponIds = "";
		if(!CollectionUtil.isEmpty(coupons)){
			StringBuilder coupon = new StringBuilder();
			int couponSize = coupons.size();
			for(int i = 0; i < couponSize; i++){
				coupon.append(coupons.get(i).getCouponId());
				if(i != (couponSize - 1)){
					coupon.append(",");
				}
			}
			couponIds = coupon.toString();
		}
		return couponIds;
	}

	@Override
	public void onPayFinished(Payment payment, boolean success, String message) {
		Progress.dismissProgress();
		if (success) {
			// Only an Alipay success moves on; a success for another method does nothing here.
			switch (payment) {
				case ALIPAY :
					MovieApp.sRefreshProductOrderList = true;
					ActivityCtrl.gotoProcessProductSuccess(mContext, order);
					break;
		
				default :
					break;
			}
		} else {
			showPayFailDialog();
		}
	}

	private void showPayFailDialog() {
		DialogUtil.showDialog(mContext, "支付失败", "确定", null);
	}

	@Override
	protected boolean onBackButtonPressed() {
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Progress.showProgress(mContext);
				// The screen closes whether the delete succeeds or fails; only success flags the
				// order list for refresh.
				OrderQuery.delete(mContext, order.getOrderId(), new SimpleRespondListener<Void>() {
					@Override
					public void onSuccess(Void result) {
						Progress.dismissProgress();
						MovieApp.sRefreshOrderList = true;
						finish();
					}

					@Override
					public void onFailure(int errorCode, String message, HttpResult result) {
						Progress.dismissProgress();
						toastShort(message);
						finish();
					}
				});
			}

		};
		DialogUtil.showDialog(mContext, "返回将取消此订单，您确定要返回吗？", "确定", positiveListener, "取消", null);
		// Returns true whichever button the user picks.
		return true;
	}

}
