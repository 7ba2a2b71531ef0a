/*
 * Pays an order with one of the user's bound member cards. onResume reads the order from the
 * intent and shows its price; the bound cards are loaded without those of level 1. Checking a card
 * asks the server for that card's discount and redraws the price, enabling or disabling pay
 * depending on the answer. Pay sends the order id with the card number and password. Success sets
 * the app's refresh flags and opens the snack or ticket success screen. A server error with inner
 * code 622 offers a card recharge instead of an error dialog.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivezo.adapter.AdapterMemberCardPay;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.model.MemberCard;
import com.brivezo.model.MemberDiscount;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.ParseUtil;
import com.brivezo.util.Progress;
import com.brivezo.util.ResourceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡支付页
 */
public class ActivityPayByMemberCard extends ActivityBaseCommonTitle implements View.OnClickListener,
        AdapterMemberCardPay.IOnMemberCardCheckedListener, IOnRefreshListener {

    /**
     * When present, its ProductOrder sends a successful payment to the product success screen
     * instead of the ticket one.
     */
    public static final String EXTRA_PRODUCT_ORDER = "extra_product_order";

    PRListView memberCardList;
    AdapterMemberCardPay memberCardAdapter;
    LinearLayout emptyView;

    private LinearLayout bindCardView;
    TextView priceText;
    Button payButton;

    PayOrderExtra payOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_membercard_layout);

        memberCardAdapter = new AdapterMemberCardPay(mContext);
        memberCardAdapter.setIOnMemberCardCheckedListener(this);
        initViews();

        // The bind action is set up and then hidden. handleCards shows it only when at least one
        // card is listed.
        layTitleBar.displayActionButton("绑定会员卡", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityCtrl.gotoSimple(mContext, ActivityMemberCardBind.class);
            }

        });
        layTitleBar.hideActionButton();
    }

    private void initViews() {
        memberCardList = (PRListView) findViewById(R.id.list);
        memberCardList.setAdapter(memberCardAdapter);
        memberCardList.setLoadingTip("正在查询绑定的会员卡，请稍候...");
        memberCardList.setNoDataTip("亲，还没查询到绑定的会员卡\n请您下拉刷新试试吧～");
        memberCardList.setIOnRefreshListener(this);

        emptyView = (LinearLayout) findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        bindCardView = (LinearLayout) findViewById(R.id.layout_bind_membercard);
        bindCardView.setOnClickListener(this);

        priceText = (TextView) findViewById(R.id.price);
        payButton = (Button) findViewById(R.id.btnConfirm);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent data = getIntent();
        // The order is read under the literal key "extra_data" and must be present, since its
        // fields are used right away.
        payOrder = data.getParcelableExtra("extra_data");

        showPriceInfo(payOrder.getOrderMoney(), payOrder.getPayServicePrice());

        // Reloads when no cards are listed or the global flag asks for it. The flag is cleared
        // first, so each setting causes one reload.
        if(memberCardAdapter.isEmpty()
                || MovieApp.sRefreshMembercardList) {
            MovieApp.sRefreshMembercardList = false;

            emptyView.setVisibility(View.GONE);
            memberCardList.showLoadingProgress();
            loadBindedCards();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The checked card is cleared on pause, so after coming back the user picks a card again
        // and its discount is queried afresh.
        memberCardAdapter.clearChecked();
    }

    // 请求绑定的会员卡
    private void loadBindedCards() {
        Query.MemberQuery.queryBindedCards(mContext, new SimpleRespondListener<List<MemberCard>>() {

            @Override
            public void onSuccess(List<MemberCard> result) {
                handleCards(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult result) {
                handleCards(null);
            }

            private void handleCards(List<MemberCard> result) {
                // Level-1 cards are collected first and removed afterwards in one removeAll,
                // because removing from the list while the for-each walks it would throw
                // ConcurrentModificationException. This edits the list the server returned.
                if(result != null) {
                    // 过滤级别为1的会员卡
                    List<MemberCard> filterCards = new ArrayList<MemberCard>();
                    for(MemberCard card : result) {
                        if(card.getLevel() == 1) {
                            filterCards.add(card);
                        }
                    }

                    result.removeAll(filterCards);
                    filterCards.clear();
                }

                // On failure null is passed, leaving the helper to show the no-data state.
                ListViewHelper.handleResult(mContext, memberCardList, memberCardAdapter, result);

                // With no cards, the empty view replaces the list and the bind action is hidden;
                // otherwise the reverse.
                if(memberCardAdapter.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    layTitleBar.hideActionButton();
                } else {
                    emptyView.setVisibility(View.GONE);
                    layTitleBar.showActionButton();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bind_membercard:
                ActivityCtrl.gotoSimple(mContext, ActivityMemberCardBind.class);
                break;
            case R.id.btnConfirm:
                /* 确认 */
                // 判断是否有选择会员卡
                MemberCard card = memberCardAdapter.getCheckedMemberCard();
                if(card == null) {
                    toastShort("请选择会员卡");
                    return;
                }
                // The progress shown here is dismissed in both callbacks of payByMemberCard.
                Progress.showProgress(mContext);
                payByMemberCard(card);
                break;
        }
    }

    /**
     * 订单使用会员卡支付
     */
    private void payByMemberCard(final MemberCard card) {
        Query.OrderQuery.payByMemberCard(mContext, 
                payOrder.getOrderId(), 
                card.getCardNo(), 
                card.getCardPass(),
                new SimpleRespondListener<Void>() {

            @Override
            public void onSuccess(Void result) {
                // Set before navigating so the order list reloads the next time it is shown.
                MovieApp.sRefreshOrderList = true;

                Progress.dismissProgress();
                // A snack order comes with its ProductOrder and is followed on the snack order's screen.
                ProductOrder productOrder = (ProductOrder) getIntent().getSerializableExtra(EXTRA_PRODUCT_ORDER);
                if (productOrder != null) {
                    MovieApp.sRefreshProductOrderList = true;
                    ActivityCtrl.gotoProcessProductSuccess(mContext, productOrder);
                } else {
                    ActivityCtrl.gotoPayProcessSuccess(mContext, payOrder);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult result) {
                Progress.dismissProgress();

                // The inner code comes from the JSON in the result data. A recharge is offered
                // only when the outer code is CODE_SERVER and the inner code is 622.
                int code =
                        ParseUtil.parseInt(ParseUtil.parseJSONObject(result.getData()), "errorCode");

                // <errorCode>622</errorCode>表示需要充值才能去支付
                if(errorCode == HttpResult.CODE_SERVER &&
                        code == 622) {
                    showChargeDialog(card);
                } else {
                    showErrorDialog(errorMsg);
                }
            }

        });
    }

    // 显示需充值的对话框
    final void showChargeDialog(final MemberCard card) {
        // "确定" opens the recharge screen for the same card; "返回" runs the page's back handling.
        DialogUtil.showDialog(mContext, "是否为会员卡充值后再支付？", "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCtrl.gotoChargeMembercard(mContext, card);
            }

        }, "返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                performBackPressed();
            }

        });
    }

    private void showErrorDialog(String msg) {
        DialogUtil.showDialog(mContext, msg, "确定", null);
    }

    /**
     * The span covers only the digits: len is taken before "元" is appended. For a price of 35.0
     * only "35.0" is red, followed by the smaller service fee text.
     */
    final void showPriceInfo(double price, double servicePrice) {
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        priceBuilder.append(price + "");
        int len = priceBuilder.length();
        priceBuilder.append("元");
        priceBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext, R.color.red_common)), 
                0, 
                len, 
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        priceBuilder.append(buildServiceFeeText(servicePrice));
        priceText.setText(priceBuilder);
    }

    /**
     * A fee of 2.0 gives "(含服务费2.0元/张)", with the whole string drawn at 70% size.
     */
    private SpannableStringBuilder buildServiceFeeText(double fee) {
        SpannableStringBuilder feeBuilder =
                new SpannableStringBuilder();
        feeBuilder.append("(含服务费" + fee + "元/张)");
        int len = feeBuilder.length();
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);// 缩小为原来的70%
        feeBuilder.setSpan(sizeSpan, 
                0, 
                len, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return feeBuilder;
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        loadBindedCards();
    }

    // 上拉加载
    @Override
    public void loadMore() {
    }

    @Override
    public void onMemberCardChecked() {
        // The old price is blanked and the tag set to 0 while the new discount is fetched.
        priceText.setText("");
        priceText.setTag(0);

        // A checked card is expected whenever this callback fires; getCheckedMemberCard is
        // dereferenced without a check.
        String cardNo = memberCardAdapter.getCheckedMemberCard().getCardNo();
        Progress.showProgress(mContext);
        Query.MemberQuery.queryMemberDiscount(mContext, 
                cardNo, 
                payOrder.getCinemaId(), 
                payOrder.getOrderId(), 
                payOrder.getPlanId(),
                new SimpleRespondListener<MemberDiscount>() {

            @Override
            public void onSuccess(MemberDiscount discount) {
                Progress.dismissProgress();

                // A VIP price above 0 means the card has a discount. Otherwise the order's own
                // money and service price are shown.
                if(discount.getVipPrice() > 0) {
                    showPriceInfo(computeDiscountedPrice(discount), discount.getPayServicePrice());
                } else {
                    showPriceInfo(payOrder.getOrderMoney(), payOrder.getPayServicePrice());
                }

                // Pay is enabled only after a discount answer arrives. A failed query disables it
                // and blanks the price again.
                payButton.setEnabled(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult result) {
                Progress.dismissProgress();

                toastShort(errorMsg);
                payButton.setEnabled(false);
                priceText.setText("");
                priceText.setTag(0);
            }

        });
    }

    // 计算折扣后的金额
    private double computeDiscountedPrice(MemberDiscount discount) {
        // Total is the service price times the ticket count plus the VIP price, computed in
        // BigDecimal and returned as double. For a service price of 2, 3 tickets and a VIP price
        // of 60, the result is 66.
        BigDecimal servicePrice = new BigDecimal(discount.getPayServicePrice());
        BigDecimal totalPrice =
                servicePrice.multiply(new BigDecimal(payOrder.getCount())).add(new BigDecimal(discount.getVipPrice()));
        return totalPrice.doubleValue();
    }

}
