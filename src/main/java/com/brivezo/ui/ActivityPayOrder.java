/*
 * Shows a created ticket order for payment and carries it through to payment or cancellation.
 * onCreate binds views, configures the payment choices, reads the order from the launching Intent
 * and fills in its details. onResume fetches bound member cards and keeps a share card apart from
 * the rest. Choosing a payment method, picking a card or returning from the coupon screen
 * recomputes the shown prices, either from the order via refreshPrices or from a member discount
 * fetched by queryDiscount. Commit routes to member-card payment or to a confirm request plus the
 * payment helper, and back can delete the order.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UMeng;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.hengdian.utils.Utils;
import com.brivezo.lib.payment.IOnPayListener;
import com.brivezo.lib.payment.PayHelper;
import com.brivezo.lib.payment.PayResult;
import com.brivezo.lib.payment.Payment;
import com.brivezo.model.Coupon;
import com.brivezo.model.MemberCard;
import com.brivezo.model.MemberDiscount;
import com.brivezo.model.PayConfig;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.ParseUtil;
import com.brivezo.util.Progress;
import com.brivezo.util.ResourceUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.util.TimeUtil;
import com.brivezo.widget.MarqueeTextView;
import com.brivezo.widget.PaymentLayout;
import com.brivezo.widget.PaymentLayout.IPaymentLayoutListener;
import com.brivezo.widget.flat.FlatButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityPayOrder extends ActivityBaseCommonTitle implements View.OnClickListener, IOnPayListener,IPaymentLayoutListener {
    /**
     * Intent key for a boolean saying whether back should offer to cancel the order. When the
     * extra is absent the value is true.
     */
    public static final String EXTRA_FLAG_PAY_ORDER = "extra_pay_order";

    @Bind(R.id.tv_order_No)
    TextView tvOrderNo;
    @Bind(R.id.tv_movie_name)
    TextView tvMovieName;
    @Bind(R.id.tv_cinemaName)
    TextView tvCinemaName;
    @Bind(R.id.tv_planInfo)
    TextView tvPlanInfo;
    @Bind(R.id.tv_plan_lang)
    TextView tvPlanLang;
    @Bind(R.id.tv_seat_info)
    MarqueeTextView tvSeatInfo;
    @Bind(R.id.tv_count)
    TextView tvCount;
    @Bind(R.id.tv_total_price)
    TextView tvTotalPrice;
    @Bind(R.id.lay_product_order)
    View layProductOrder;
    @Bind(R.id.tv_pay_way)
    TextView tvPayWay;
    @Bind(R.id.lay_payment)
    PaymentLayout layPayment;
    @Bind(R.id.tv_money_agio)
    TextView tvMoneyAgio;
    @Bind(R.id.btn_commit)
    FlatButton btnCommit;
    @Bind(R.id.lay_extra_card)
    LinearLayout layExtraCard;

    private TextView tvConsumeTotal;
    private TextView tvGoodsPrice;
    /**
     * Set only from the coupon screen's result and reset to 0 whenever that screen returns.
     * refreshPrices subtracts it from the ticket price, and commit accepts no payment method once
     * it reaches the order money.
     */
    private double paidAmount;// 抵用的券的总金额
    /**
     * Passed to the coupon screen so earlier choices travel there, and joined into the id list by
     * getCouponIds. It stays null until a coupon result arrives.
     */
    private ArrayList<Coupon> coupons;// 已选的券列表

    // 支付宝支付
    PayHelper payHelper;

    /**
     * Order read in onCreate. Every price display and request below reads it and expects it to be
     * non-null.
     */
    PayOrderExtra orderExtra;
    private boolean cancelOnBack;

    /**
     * Set together with shareCard when the card query returns a level-1 card. It makes choosing
     * Alipay fetch the share card's discount, and shareCard is sent with every confirm request,
     * null if there is none.
     */
    boolean hasShareCard;// 分享卡
    MemberCard shareCard;// 分享卡
    ArrayList<MemberCard> memberCards;// 会员卡(非分享卡)

    MemberCard selectedCard;// 已选的会员卡
    CheckBox selectedCheckBox;// 已选会员卡对应的CheckBox
    /**
     * Filled in the same order as memberCards, so index i in both lists is the same card. Each
     * card row's tag carries that index.
     */
    List<CheckBox> cardCheckBoxes;// 存放可供选择的卡的CheckBox


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_order);
        // Binding must come before initListeners and showOrderInfo, which both use the bound
        // views.
        ButterKnife.bind(this);

        initListeners();

        // 支付宝支付工具类
        this.payHelper = new PayHelper(this);

        Intent data = getIntent();
        // showOrderInfo dereferences this order, so the screen needs the "extra_data" parcelable
        // to be present.
        this.orderExtra = data.getParcelableExtra("extra_data");
        this.cancelOnBack = data.getBooleanExtra(EXTRA_FLAG_PAY_ORDER, true);

        showOrderInfo();
    }

    /**
     * lay_order_coupon is found directly rather than bound. Clicks on it and on commit go to
     * onClick, and payment changes go to onCheckedPaymentChanged.
     */
    private void initListeners() {
        layPayment.setIPaymentLayoutListener(this);
        btnCommit.setOnClickListener(this);
        findViewById(R.id.lay_order_coupon).setOnClickListener(this);
        // default payments
        initPayment();
    }

    /**
     * Offers Alipay and member-card payment and leaves neither checked, so commit needs an
     * explicit choice unless coupons cover the order.
     */
    private void initPayment() {
        PayConfig config = new PayConfig();
        config.addPayment(Payment.ALIPAY);
        config.addPayment(Payment.VIP_CARD);
        layPayment.configPayment(config);
        layPayment.clearCheckedPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cards are fetched only while no non-share card is held. A user with member cards is
        // therefore not re-queried on later resumes and the list is not appended to twice, while a
        // user with only a share card is queried on every resume.
        if(memberCards ==null || memberCards.isEmpty()){
            queryCards();
        }
    }

    private void showOrderInfo() {
        tvOrderNo.setText(orderExtra.getChannelOrderId());
        tvMovieName.setText(orderExtra.getMovieName());
        tvCinemaName.setText(orderExtra.getCinemaName());
        tvSeatInfo.setMarqueeEnable(true);
        tvSeatInfo.setText(orderExtra.getHallName() + " " + orderExtra.getSeatInfo());

        tvPlanInfo.setText(TimeUtil.formatTime(orderExtra.getPlanTimeLong(),
                "yyyy年MM月dd日 HH:mm"));
        tvPlanLang.setText(orderExtra.getLanguage() + "/" + orderExtra.getScreenType());

        // Only the count digits are coloured, because "张" is appended after end is taken and so
        // lies outside the span.
        SpannableStringBuilder countBuilder = new SpannableStringBuilder();
        countBuilder.append(orderExtra.getCount() + "");
        int end = countBuilder.length();
        countBuilder.append("张");
        countBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.orange_text)), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvCount.setText(countBuilder);

        // 商品
        refreshPrices();

        // refreshPrices above runs while the goods section is still hidden, so it skips
        // showConsume, whose text views are only looked up below. The goods row is built only when
        // the count is positive and the section is still GONE, so it is added once. A count that
        // is not an integer makes parseInt throw.
        if(!TextUtils.isEmpty(orderExtra.getGoodsCount())){
            int cnt = Integer.parseInt(orderExtra.getGoodsCount());
            if(cnt > 0 && layProductOrder.getVisibility() == View.GONE){
                layProductOrder.setVisibility(View.VISIBLE);
                LinearLayout layOrder = (LinearLayout) findViewById(R.id.lay_add_product);
                layOrder.addView(createGoodsView(orderExtra.getGoodsName(),
                        Utils.formatPriceNumber(orderExtra.getGoodsPrice()),
                        orderExtra.getGoodsCount()));// 将商品基本信息加入

                // Both views must be set before showConsume, which writes to them. Later
                // refreshPrices calls reach showConsume only after this point, once the section is
                // visible.
                tvConsumeTotal = (TextView) findViewById(R.id.tv_consume_total);
                tvGoodsPrice = (TextView) findViewById(R.id.tv_product_price);
                showConsume(Double.parseDouble(orderExtra.getGoodsPrice()), Integer.parseInt(orderExtra.getGoodsCount()));
            }
        }

        // 是否有票补
        if(0 != orderExtra.getSubsidyPrice() && !TextUtils.isEmpty(orderExtra.getSubsidyDesc())){
            tvMovieName.append(formatBracketed(orderExtra.getSubsidyDesc()));// 显示票补描述信息，括号+颜色变化

            double subsidyPrice = 0;
            // Double.compare(0, x) > 0 means x is negative, so only a negative subsidy changes the
            // amount: order money 80 with subsidy -10 shows 70, while subsidy 5 leaves 80. This
            // replaces the total that refreshPrices showed above.
            if(Double.compare(0, orderExtra.getSubsidyPrice()) > 0){
                // 票补价格 < 0 时才加上票补的金额
                subsidyPrice = orderExtra.getSubsidyPrice();
            }

            showTotalPrice(subsidyPrice + orderExtra.getOrderMoney(), orderExtra.getPayServicePrice());// 显示应付金额

            // The subsidy description is also shown in a dialog with a single confirm button.
            DialogUtil.showDialog(mContext, orderExtra.getSubsidyDesc(), "确定", null, null, null);
        }
    }

    /**
     * 商品信息view
     * @param goodsName
     * @param price
     * @param count
     * @return
     */
    private View createGoodsView(String goodsName, String price, String count){
        // Inflates one goods row without a parent, and the caller adds it to the goods list. The
        // price string arrives already formatted and gets "元" appended. Only the count digits are
        // coloured, e.g. count "2" shows "2份" with the "2" orange.
        View viewAdd = View.inflate(mContext, R.layout.item_add_product, null);
        TextView tvName = (TextView) viewAdd.findViewById(R.id.tv_product_name);
        TextView tvPrice = (TextView) viewAdd.findViewById(R.id.tv_product_price);
        TextView tvCount = (TextView) viewAdd.findViewById(R.id.tv_product_count);

        tvName.setText(goodsName);
        tvPrice.setText(price + "元");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(count);
        int end = builder.length();
        builder.append("份");
        builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.orange_text)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCount.setText(builder);

        return viewAdd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                Payment payment = layPayment.getCheckedPayment();
                // A missing method is accepted only when the coupon value reaches the order money,
                // e.g. money 50 with coupons worth 50. In that case pay(null) takes the confirm
                // path.
                if (payment == null && this.paidAmount < orderExtra.getOrderMoney()) {
                    toastShort("请选择支付方式");
                    return;
                }
                UMeng.event(mContext, "event_pay");

                // Whichever callback pay's request ends in dismisses the progress shown here.
                Progress.showProgress(mContext);
                pay(payment);

                break;
            case R.id.lay_order_coupon:
                Intent data = new Intent(mContext, ActivityPayByCoupon.class);
                // The current coupons and order are sent so the coupon screen starts from the
                // present choice. Its result returns to onActivityResult.
                data.putParcelableArrayListExtra("extra_coupon", coupons);
                data.putExtra("extra_order", orderExtra);
                startActivityForResult(data, ActivityPayByCoupon.REQUEST_ECODE_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityPayByCoupon.REQUEST_ECODE_PAY) {
            // A cancelled coupon screen drops the coupons submitted there.
            coupons = null;
            paidAmount = 0;
            if (resultCode == RESULT_OK && data != null) {
                coupons = data.getParcelableArrayListExtra("extra_coupon");
                paidAmount = data.getDoubleExtra("extra_coupon_value", 0);
            }
            // Recomputes the amount due with the new coupon value, or without any coupon after a
            // cancel.
            refreshPrices();
        }
    }

    /**
     * 更新应付金额
     * 包括服务费
     */
    private void showTotalPrice(double totalPrice, double fee) {
        // Colours only the formatted amount digits, so "元" and the smaller service-fee note follow
        // outside the span. Callers pass either the order's own figures or the member-discount
        // total.
        SpannableStringBuilder totalBuilder = new SpannableStringBuilder();
        totalBuilder.append(Utils.formatPriceNumber(totalPrice) + "");
        int end = totalBuilder.length();
        totalBuilder.append("元");
        totalBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.orange_text)), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        totalBuilder.append(formatServiceFee(fee));
        tvTotalPrice.setText(totalBuilder);
    }

    /**
     * 更新电影票金额，包括服务费，不包括商品金额
     */
     final void showMoneyAgio(double ticketPrice, double fee) {
        // Unlike showTotalPrice, this sets no colour: the amount is followed by "元" and the fee
        // note.
        SpannableStringBuilder agioBuilder = new SpannableStringBuilder();
        agioBuilder.append(Utils.formatPriceNumber(ticketPrice) + "");
        agioBuilder.append("元");
        agioBuilder.append(formatServiceFee(fee));
        tvMoneyAgio.setText(agioBuilder);
    }

    /**
     * 显示商品的消费金额
     *
     * @param goodPrice
     * @param goodCount
     */
    private void showConsume(double goodPrice, int goodCount) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so price 12.5 times count 2
        // prints "25.0", while the unit price line goes through Utils.formatPriceNumber.
        BigDecimal price = BigDecimal.valueOf(goodPrice);
        BigDecimal count = new BigDecimal(goodCount);
        BigDecimal showConsume = price.multiply(count);
        String priceString = Utils.formatPriceNumber(goodPrice);
        SpannableStringBuilder consumePriceBuilder = new SpannableStringBuilder();
        consumePriceBuilder.append("合计消费：");
        int consumePriceStart = consumePriceBuilder.length();
        consumePriceBuilder.append(showConsume.toString());
        int consumePriceEnd = consumePriceBuilder.length();
        consumePriceBuilder.append("元");
        consumePriceBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.orange_text)), consumePriceStart,
                consumePriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvConsumeTotal.setText(consumePriceBuilder);

        tvGoodsPrice.setText(priceString + "元");
    }

    /**
     * 获取服务费描述信息。
     *
     * @param fee
     * @return
     */
    private SpannableStringBuilder formatServiceFee(double fee) {
        SpannableStringBuilder feeBuilder = new SpannableStringBuilder();
        // The fee is concatenated as a double, so 2 prints as "2.0". The whole note is drawn at
        // 70% size.
        feeBuilder.append("(含服务费" + fee + "元/张)");
        int end = feeBuilder.length();
        feeBuilder.setSpan(new RelativeSizeSpan(0.7f), 0, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return feeBuilder;
    }

    /**
     * 获取格式化的票补描述信息(即用括号括起来，颜色变成橙色)
     *
     * @param description
     * @return
     */
    private SpannableStringBuilder formatBracketed(String description) {
        // Wraps the text in parentheses and colours all of it, brackets included.
        SpannableStringBuilder builder = new SpannableStringBuilder("(" + description + ")");
        builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.orange_text)), 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void pay(final Payment payment) {
        /********************
         * 会员卡支付
         *******************/
        if (payment == Payment.VIP_CARD) {
            payByMemberCard(selectedCard);
        } else {

            HengDianQuery.confirm(mContext, orderExtra.getOrderId(),
                    getCouponIds(), payment, this.shareCard, new SimpleRespondListener<PayResult>() {
                @Override
                public void onSuccess(PayResult payResult) {
                    // With no method, or a method whose method() is 0, the confirmed order counts
                    // as paid and the success screen opens. Otherwise the confirm result is handed
                    // to payHelper with this screen as listener, and onPayFinished handles the
                    // outcome.
                    if(payment == null|| payment.method() == 0){
                        Progress.dismissProgress();
                        MovieApp.sRefreshOrderList = true;
                        ActivityCtrl.gotoPayProcessSuccess(mContext, orderExtra);
                    }else{
                        Progress.dismissProgress();
                        payHelper.pay(payment, payResult, ActivityPayOrder.this);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, HttpResult httpResult) {
                    Progress.dismissProgress();
                    toastShort(errorMsg);
                }
            });
        }
    }

    private void payByMemberCard(final MemberCard card) {
        Query.OrderQuery.payByMemberCard(mContext, orderExtra.getOrderId(), card.getCardNo(), card.getCardPass(), new SimpleRespondListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                MovieApp.sRefreshOrderList = true;
                Progress.dismissProgress();
                ActivityCtrl.gotoPayProcessSuccess(mContext, orderExtra);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult httpResult) {
                Progress.dismissProgress();
                Log.d(TAG, "onFailure: " + errorMsg);
                // This errorCode is read from the response body, apart from the errorCode
                // parameter. Only the combination of a server error, body code 802 and a level-0
                // card leads to the charge dialog; every other failure shows the failure dialog
                // with the message.
                int ecode = ParseUtil.parseInt(ParseUtil.parseJSONObject(httpResult.getData()), "errorCode");
                /* 提示该会员卡未初始化，需要去影院充值才可付款 */
                if (errorCode == HttpResult.CODE_SERVER
                        && ecode == 802
                        && card.getLevel() == 0) {// level为0是影院卡
                    showChargeDialog(card);
                    return;
                }
                showPayFailed(errorMsg);
            }
        });
    }

    /**
     * Confirming opens the charge screen for the same card. Cancelling only closes the dialog, and
     * the order stays unpaid on this screen.
     */
    private void showChargeDialog(final MemberCard card) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCtrl.gotoChargeMembercard(mContext, card);
            }
        };
        DialogUtil.showDialog(mContext, "是否为会员卡充值后再支付？", "确定", listener, "取消", null);
    }



    /**
     * 获取已选的所有优惠券ID
     *
     * @return
     */
    private String getCouponIds() {
        // Returns "" when there are no coupons, otherwise the ids joined by commas with no
        // trailing comma: ids a, b, c give "a,b,c".
        String couponIds = "";
        if (!CollectionUtil.isEmpty(coupons)) {
            StringBuilder builder = new StringBuilder();
            int length = coupons.size();
            for (int i = 0; i < length; i++) {
                builder.append(coupons.get(i).getCouponId());
                if (i != length - 1) {
                    builder.append(",");
                }
            }
            couponIds = builder.toString();
        }
        return couponIds;
    }

    @Override
    public void onPayFinished(Payment payment, boolean paySuccess, String resultMsg) {
        Progress.dismissProgress();
        if(paySuccess){
            // On success only Alipay leads to the success screen; any other payment reaching here
            // just has its progress dismissed. A failure shows the generic failure dialog without
            // a reason.
            switch (payment) {
                case ALIPAY:
                    MovieApp.sRefreshOrderList = true;
                    ActivityCtrl.gotoPayProcessSuccess(mContext, orderExtra);
                    break;
            }
        } else {
            showPayFailed(null);
        }
    }

    private void showPayFailed(String failReason){
        String message = "支付失败";
        // With a reason the dialog shows 支付失败 followed by the reason in 【】. With a null or empty
        // reason it shows 支付失败 alone.
        if (!TextUtil.isEmpty(failReason)) {
            message += "【" + failReason + "】";
        }
        DialogUtil.showDialog(mContext, message, "确定", null);
    }

    @Override
    public void onCheckedPaymentChanged(Payment newPayment, Payment oldPayment) {
        // These branches key on the payment now chosen (newPayment). Only the final block looks at
        // oldPayment.
        if (newPayment == Payment.ALIPAY) {
            // A share-card holder gets the share card's discount applied when Alipay is chosen.
            // Without a share card the prices stay as they are.
            if (hasShareCard) {
                queryDiscount(shareCard.getCardNo());
            }
        } else if (newPayment == Payment.VIP_CARD) {
            // With no non-share cards the member-card choice is undone at once. Pressing the
            // dialog button then checks Alipay, which calls back into this method.
            if (memberCards == null || memberCards.isEmpty()) {
                DialogUtil.showDialog(mContext, "您还没有绑定会员卡(非分享卡)，您可以绑定会员卡享受更多优惠"
                        , "知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                layPayment.check(Payment.ALIPAY);// 勾选支付宝
                            }
                        });
                layPayment.clearCheckedPayment();
            } else {
                if(cardCheckBoxes == null){
                    cardCheckBoxes = new ArrayList<>();
                }

                // Card rows are built while the checkbox list does not match the card list, which
                // normally means the first time. Later member-card choices take the else branch
                // and reuse the rows.
                if (!memberCards.isEmpty() && memberCards.size() != cardCheckBoxes.size()) {
                    // 显示出所有的卡备选项
                    layExtraCard.setVisibility(View.VISIBLE);
                    int len = memberCards.size();
                    for (int i = 0; i < len; i++) {
                        MemberCard card = memberCards.get(i);
                        View view = View.inflate(mContext, R.layout.item_member_card, null);
                        TextView tvCardName = (TextView) view.findViewById(R.id.tv_card_name);
                        TextView tvCardNo = (TextView) view.findViewById(R.id.tv_card_no);
                        CheckBox cbCheck = (CheckBox) view.findViewById(R.id.check_select_card);

                        tvCardName.setText(card.getCardName());
                        tvCardNo.setText(card.getCardNo());

                        cardCheckBoxes.add(cbCheck);
                        // The row's tag is its index into memberCards and cardCheckBoxes, which
                        // cardClickListener uses to find the card and its box. A divider follows
                        // every row.
                        view.setTag(i);
                        view.setOnClickListener(cardClickListener);
                        layExtraCard.addView(view);
                        addDivider(layExtraCard);
                    }

                    // 保持默认选中第一个
                    selectedCheckBox = cardCheckBoxes.get(0);
                    selectedCheckBox.setChecked(true);
                    selectedCard = memberCards.get(0);
                    queryDiscount(selectedCard.getCardNo());
                } else {
                    if(!memberCards.isEmpty()){
                        layExtraCard.setVisibility(View.VISIBLE);
                        // 用户选择已过查询优惠信息
                        if(this.selectedCard != null){
                            queryDiscount(selectedCard.getCardNo());
                        }
                    }else {
                        // 会员卡卡为空，隐藏卡的选择并重新计算价格
                        layExtraCard.setVisibility(View.GONE);
                        refreshPrices();
                    }
                }
            }
        }

        // Runs after whichever branch above ran, so switching from member card to Alipay hides the
        // card rows and restores the order prices. If a share-card discount query started above
        // answers afterwards, its prices replace these.
        if(oldPayment == Payment.VIP_CARD){
            // 离开会员卡支付时，隐藏可用卡信息，重新计算价格
            layExtraCard.setVisibility(View.GONE);
            refreshPrices();
        }
    }

    private void addDivider(ViewGroup viewGroup) {
        // Adds a 1dp line the width of the parent, inset by padding_normal on the left and
        // padding_small on the right, coloured frame_line.
        int marginLeft = ResourceUtil.dimen2px(mContext, R.dimen.padding_normal);
        int marginRight = ResourceUtil.dimen2px(mContext, R.dimen.padding_small);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, ResourceUtil.dp2px(mContext, 1));
        params.setMargins(marginLeft, 0, marginRight, 0);
        View view = new View(mContext);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.frame_line);
        viewGroup.addView(view);
    }

    /**
     * 刷新显示电影票金额和应付总额
     * 不同支付方式下，两者价格可能会不同
     */
    final void refreshPrices() {
        // Shows the order's own, non-member figures. The amount due is the ticket price less the
        // coupon value, floored at 0: ticket 60 with coupons worth 70 shows 0. Goods are refreshed
        // only when the goods section is visible, since their text views are looked up only then.
        if (orderExtra != null) {
            showMoneyAgio(orderExtra.getOrderMoney(), orderExtra.getPayServicePrice());
            if (layProductOrder.getVisibility() != View.GONE) {
                showConsume(Double.parseDouble(orderExtra.getGoodsPrice()),
                        Integer.parseInt(orderExtra.getGoodsCount()));
            }
            showTotalPrice(Math.max(0, orderExtra.getTicketPrice() - paidAmount), orderExtra.getPayServicePrice());
        }
    }

    /**
     * 从服务器端查询已绑定的会员卡
     */
    private void queryCards() {
        // showCards dismisses this progress on both success and failure.
        Progress.showProgress(mContext);
        Query.MemberQuery.queryBindedCards(mContext, new SimpleRespondListener<List<MemberCard>>() {
            @Override
            public void onSuccess(List<MemberCard> results) {
                showCards(results);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult httpResult) {
                showCards(null);
            }

            /**
             * 显示从服务器端返回的会员卡。
             * 显示逻辑：
             * 1. 分享卡(level为1)记为分享卡，并提示支付宝支付有优惠；
             * 2. 其他会员卡加入可选的会员卡列表。
             *
             * @param results
             */
            private void showCards(List<MemberCard> results) {
                Progress.dismissProgress();
                // On failure the pay-way label is reset to plain text and the card fields stay as
                // they were.
                if(results == null){
                    tvPayWay.setText("选择支付方式:");
                    return;
                }
                for (MemberCard result : results) {
                    // A level-1 card becomes the share card, with the last one winning if there
                    // are several, and it adds a small orange hint under the pay-way label. Every
                    // other card is appended to memberCards.
                    if (result.getLevel() == 1) {
                        shareCard = result;
                        hasShareCard = true;
                        SpannableStringBuilder ssPayWayBuilder = new SpannableStringBuilder();
                        ssPayWayBuilder.append("选择支付方式:\n");
                        SpannableStringBuilder agioBuilder = new SpannableStringBuilder();
                        agioBuilder.append("您是分享卡用户，支付宝支付有优惠哦");
                        agioBuilder.setSpan(new RelativeSizeSpan(0.7f), 0, agioBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        agioBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.orange_text)), 0, agioBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssPayWayBuilder.append(agioBuilder);

                        tvPayWay.setText(ssPayWayBuilder);
                    } else {
                        if (memberCards == null) {
                            memberCards = new ArrayList<>();
                        }
                        memberCards.add(result);
                    }
                }
            }
        });
    }

    final void queryDiscount(String cardNo){
        // The discount request needs the card number plus the order's cinema, order and plan ids.
        Progress.showProgress(mContext, "正在为你重新计算费用~~");
        Query.MemberQuery.queryMemberDiscount(mContext, cardNo, orderExtra.getCinemaId()
                , orderExtra.getOrderId(), orderExtra.getPlanId(), new SimpleRespondListener<MemberDiscount>() {
                    @Override
                    public void onSuccess(MemberDiscount discountInfo) {
                        applyDiscount(discountInfo);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, HttpResult httpResult) {
                        applyDiscount(null);
                        toastShort(errorMsg);
                        Progress.dismissProgress();
                    }

                    private void applyDiscount(MemberDiscount discountInfo){
                        // 无折扣服务信息返回时，显示支付不使用折扣信息时的价格信息
                        if(discountInfo == null){
                            Progress.dismissProgress();
                            refreshPrices();
                        } else {
                            Progress.dismissProgress();

                            // Member prices: the ticket line uses computeDiscountPay, the amount
                            // due uses computeVipTotal, and goods use the goods member price, each
                            // with the fee from the discount.
                            showMoneyAgio(computeDiscountPay(discountInfo), discountInfo.getPayServicePrice());// 显示电影票的合计价格信息（会员卡）

                            showTotalPrice(computeVipTotal(discountInfo).doubleValue(), discountInfo.getPayServicePrice());// 显示应付价格信息，不包括商品信息

                            if (layProductOrder.getVisibility() != View.GONE) {
                                showConsume(Double.parseDouble(orderExtra.getGoodsVipPrice()),
                                        Integer.parseInt(orderExtra.getGoodsCount()));
                            }
                        }
                    }
                });
    }

    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: choice card");
            // The tag set when the rows were built gives the index into memberCards and
            // cardCheckBoxes.
            int pos = (int) v.getTag();
            MemberCard card = memberCards.get(pos);
            if(selectedCard != null){
                // Clicking the card already selected, matched by card number, does nothing.
                // Otherwise all boxes are cleared before the new one is checked, and the new
                // card's discount is fetched.
                if(selectedCard.getCardNo().equals(card.getCardNo())){
                    return;
                }
                selectedCard = card;

                for (CheckBox checkBox : cardCheckBoxes) {
                    checkBox.setChecked(false);
                }

                selectedCheckBox = cardCheckBoxes.get(pos);
                selectedCheckBox.setChecked(true);
                queryDiscount(selectedCard.getCardNo());
            }else{
                // With nothing selected yet, the clicked box is checked and its discount fetched
                // without clearing the other boxes.
                selectedCard = card;

                selectedCheckBox = cardCheckBoxes.get(pos);
                selectedCheckBox.setChecked(true);
                queryDiscount(selectedCard.getCardNo());
            }
        }
    };

    /**
     * 使用会员价来计算会员卡支付时的订单总价格
     * 合计 = 会员卡电影票合计 - 会员商品价格 * 商品数量 + 票补(票补大于0时)
     * @param discountInfo
     * @return
     */
    private BigDecimal computeVipTotal(MemberDiscount discountInfo){
        // Starts from computeDiscountPay, subtracts the goods member price times the goods count,
        // and adds the subsidy only when it is positive: discount pay 96, goods 10 x 2 and subsidy
        // 5 give 96 - 20 + 5 = 81. The goods price and count strings must be numeric for these
        // BigDecimal constructors.
        BigDecimal vipGoodPrice = new BigDecimal(orderExtra.getGoodsVipPrice());
        BigDecimal goodCount = new BigDecimal(orderExtra.getGoodsCount());
        BigDecimal goodTotal = vipGoodPrice.multiply(goodCount);

        BigDecimal compute = new BigDecimal(computeDiscountPay(discountInfo)).subtract(goodTotal);
        if(orderExtra.getSubsidyPrice() > 0){
            BigDecimal subsidy = new BigDecimal(orderExtra.getSubsidyPrice());
            compute = compute.add(subsidy);
        }

        return compute;
    }

    /**
     * 会员卡支付时的电影票合计金额
     * 合计 = 服务费 * 电影票数量 + 会员价
     * @param discountInfo
     * @return
     */
    private double computeDiscountPay(MemberDiscount discountInfo){
        // The service fee per ticket times the ticket count, plus the member price: fee 2, 3
        // tickets and member price 90 give 96. new BigDecimal(double) keeps the double's exact
        // binary value, and the sum is returned as a double.
        BigDecimal servicePrice = new BigDecimal(discountInfo.getPayServicePrice());// 服务费
        BigDecimal count = new BigDecimal(orderExtra.getCount());// 电影票数量
        BigDecimal summation = servicePrice.multiply(count);
        BigDecimal vipPrice = new BigDecimal(discountInfo.getVipPrice());

        return summation.add(vipPrice).doubleValue();
    }

    @Override
    protected boolean onBackButtonPressed() {
        // When the launching Intent allowed cancelling, back is consumed and a confirm dialog is
        // shown. Otherwise false lets the base class handle back.
        if(cancelOnBack){
            confirmBack();
            return true;
        }
        return false;
    }

    private void confirmBack(){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Progress.showProgress(mContext);
                // The order is deleted on confirm. Success and failure both close this screen and
                // return to seat choice, but only success raises the order-list refresh flag.
                Query.OrderQuery.delete(mContext, orderExtra.getOrderId(), new SimpleRespondListener<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Progress.dismissProgress();
                        MovieApp.sRefreshOrderList = true;
                        finish();
                        gotoChooseSeat();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, HttpResult httpResult) {
                        Progress.dismissProgress();
                        toastShort(errorMsg);
                        finish();
                        gotoChooseSeat();
                    }
                });
            }
        };

        DialogUtil.showDialog(mContext, "返回将取消此订单，您确定要返回吗？", "确定", listener, "取消", null);
    }

    /**
     * 跳转至ActivityChooseSeat
     */
    final void gotoChooseSeat() {
        // CLEAR_TOP with SINGLE_TOP brings an existing seat-choice screen in the task to the
        // front. Screens above it are finished and the intent is delivered to that screen instead
        // of creating a new one.
        Intent home = new Intent(this, ActivityChooseSeat.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
    }

    /**
     * Dialog button listener that re-runs queryDiscount for cardNo on activity. Both fields must
     * be set before the button is clicked.
     */
    static class DiscountRequeryListener implements DialogInterface.OnClickListener {

        String cardNo;

        ActivityPayOrder activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.queryDiscount(cardNo);
        }


    }
}
