/*
 * Lets the user pick coupons to pay for an order and works out how much they deduct. The order and
 * any coupons chosen earlier come from the launching intent in onResume. The list loads coupons
 * usable for the order page by page, and a code typed by the user can add one more coupon. Each
 * time the checked set changes, the server is asked what the order is worth after those coupons,
 * and the discount is the order money minus that value. Confirm returns the checked coupons and
 * the discount with RESULT_OK. Leaving returns RESULT_CANCELED, after a confirmation dialog if a
 * discount is applied.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivezo.adapter.AdapterBindedCoupon;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRMListView;
import com.brivezo.model.Coupon;
import com.brivezo.model.CouponValue;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子码支付页
 * <p>
 * 选择优惠券进行支付
 */
public class ActivityPayByCoupon extends ActivityBaseCommonTitle implements View.OnClickListener,
        IOnRefreshListener {

    /**
     * EXTRA_COUPONS is read from the incoming intent as the coupons chosen before and is written
     * back as the result list; EXTRA_TOTAL_VALUE carries the discount back to the caller.
     */
    public static final String EXTRA_ORDER = "extra_order";
    public static final String EXTRA_COUPONS = "extra_coupon";
    public static final String EXTRA_TOTAL_VALUE = "extra_coupon_value";

    public static final int REQUEST_ECODE_PAY = 5000;

    private EditText couponInput;
    private Button queryButton;
    private TextView discountText;
    private Button confirmButton;

    PRMListView couponList;
    AdapterBindedCoupon couponAdapter;
    /**
     * Last discount worked out from the server answer, floored at zero. A value of 0 lets
     * cancelEcodePay finish at once without asking.
     */
    double discountAmount;
    PayOrderExtra payOrder;
    /**
     * Replaced in each onResume by the intent's list and checked again in the adapter after every
     * page load.
     */
    ArrayList<Coupon> checkedCoupons = new ArrayList<Coupon>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_coupon_layout);

        couponAdapter = new AdapterBindedCoupon(mContext, true);
        couponAdapter.setOnCouponCheckedListener(new AdapterBindedCoupon.OnCouponCheckedListener() {

            @Override
            public void onCouponChecked(Coupon coupon) {
                // A non-null coupon that arrives after the discount already covers the whole order
                // money is unchecked again. A null coupon only triggers a recalculation.
                if(coupon != null) {

                    if(discountAmount >= payOrder.getOrderMoney()) {
                        toastShort("亲，您已提交的券码总额已足够抵扣该订单哦～");
                        couponAdapter.unCheckCoupon(coupon);
                    } else {
                        onCouponSelected(coupon);
                    }
                } else {
                    onCouponSelected(null);
                }
            }

        });
        // Runs after the adapter exists, because initViews binds the list to it.
        initViews();
    }

    private void initViews() {
        couponInput = (EditText) findViewById(R.id.del);
        queryButton = (Button) findViewById(R.id.btn_query);
        queryButton.setOnClickListener(this);
        discountText = (TextView) findViewById(R.id.text_discount);

        confirmButton = (Button) findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);

        couponList = (PRMListView) findViewById(R.id.list);
        couponList.setAdapter(couponAdapter);
        couponList.setLoadingTip("正在查询可用的优惠券/兑换券");
        couponList.setNoDataTip("您还没有可用的优惠券/兑换券");
        couponList.setIOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Order and earlier coupons are read again on every resume. The order must be present,
        // because updateDiscountText and the queries dereference it.
        Intent data = getIntent();
        payOrder = data.getParcelableExtra(EXTRA_ORDER);
        checkedCoupons = data.getParcelableArrayListExtra(EXTRA_COUPONS);
        updateDiscountText();

        // Loads only when the adapter has no rows, so coming back to the page keeps the loaded
        // list and its checks.
        if(couponAdapter.isEmpty()) {
            couponList.showLoadingProgress();
            couponList.resetPageNo();
            queryUsableCoupons();
        }
    }

    /**
     * Ends the page with an empty RESULT_CANCELED intent, so the caller gets no coupons and no
     * discount.
     */
    final void cancelAndFinish() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it goes through the same confirmation as the other back
        // paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEcodePay();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 取消电子码支付
     */
    public void cancelEcodePay() {
        // With nothing deducted there is nothing to lose, so the page closes at once. Otherwise
        // "否" has no listener and only dismisses, and "是" cancels.
        if(discountAmount == 0) {
            cancelAndFinish();
            return;
        }

        DialogUtil.showDialog(mContext, "现在返回上一页将取消您已经提交的券码，真的要这样做吗？", "否", null, "是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAndFinish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // cancelEcodePay finishes the page itself, after the dialog when coupons are applied
        cancelEcodePay();
    }

    @Override
    protected boolean onBackButtonPressed() {
        cancelEcodePay();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // 确认
                ArrayList<Coupon> coupons = new ArrayList<Coupon>(getSelectedCoupons());

                Intent data = new Intent();
                data.putParcelableArrayListExtra(EXTRA_COUPONS, coupons);
                data.putExtra(EXTRA_TOTAL_VALUE, discountAmount);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.btn_query:
                // 查询卡券信息
                if(couponInput.length() == 0) {
                    toastShort("请输入优惠券/兑换券");
                    return;
                }

                // The progress shown here is dismissed in both callbacks of queryCouponValue.
                Progress.showProgress(mContext);
                queryCouponValue();
                break;
        }
    }

    private void queryCouponValue() {
        // On success the returned coupon is appended to the adapter. On either outcome the no-data
        // tip is refreshed to match the adapter.
        Query.CouponQuery.bind(mContext, getCouponCode(), new SimpleRespondListener<Coupon>() {

            @Override
            public void onSuccess(Coupon coupon) {
                Progress.dismissProgress();

                couponAdapter.addData(coupon);
                ListViewHelper.handleNoDataTip(mContext, couponList, couponAdapter);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult result) {
                Progress.dismissProgress();

                toastShort(errorMsg);
                ListViewHelper.handleNoDataTip(mContext, couponList, couponAdapter);
            }

        });
    }

    /**
     * 获取当前选中的优惠券
     */
    private List<Coupon> getSelectedCoupons() {
        return couponAdapter.getCheckedCoupons();
    }

    /**
     * 获取用户输入的券码
     */
    private String getCouponCode() {
        return couponInput.getText().toString();
    }

    /**
     * 查询当前订单可用的优惠券
     */
    private void queryUsableCoupons() {
        // Asks for pages of 10 at the list's current page number. The same 10 is passed to
        // handlePagedResult below.
        Query.CouponQuery.binded(mContext, 
                payOrder.getOrderId(), 
                couponList.getPageNo(), 
                10,
                new SimpleRespondListener<List<Coupon>>() {

            @Override
            public void onSuccess(List<Coupon> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult result) {
                handleResult(null);
            }

            // 处理请求结果
            private void handleResult(List<Coupon> result) {
                Progress.dismissProgress();

                // A failure passes null as the result. Afterwards the earlier coupons are checked
                // again and the discount is recalculated from whatever ends up checked.
                ListViewHelper.handlePagedResult(mContext,
                        couponList, 
                        couponAdapter, 
                        result, 
                        couponList.getPageNo(),
                        10);

                // 把之前选择的优惠券勾选出来
                couponAdapter.checkCoupons(checkedCoupons);
                // 根据当前勾选结果重新计算优惠金额
                onCouponSelected(null);
            }

        });
    }

    // 当有优惠券被选中、反选时调该方法
    private void onCouponSelected(final Coupon coupon) {
        // 获取当前优惠券的ID，以“,”分割
        String ids = joinCouponIds(getSelectedCoupons());

        // An empty id string means nothing is checked, so the discount drops to 0 without a server
        // call.
        if(TextUtils.isEmpty(ids)) {
            // 没有选中任何优惠券
            discountAmount = 0;
            updateDiscountText();
            return;
        }

        Progress.showProgress(mContext);
        Query.CouponQuery.checkCoupon(mContext, 
                ids,
                payOrder.getOrderId(), 
                payOrder.getPlanId(),
                new SimpleRespondListener<CouponValue>() {

            @Override
            public void onSuccess(CouponValue value) {
                Progress.dismissProgress();

                // For order money 50 and a returned order value of 30, the discount is 20. A value
                // of 60 would give -10, which is floored to 0.
                discountAmount = payOrder.getOrderMoney() - value.getOrderValue();
                if(discountAmount < 0)
                    discountAmount = 0;
                updateDiscountText();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, HttpResult result) {
                Progress.dismissProgress();

                toastShort(errorMsg);
                // On failure the coupon that triggered the check is unchecked again, and
                // discountAmount keeps its previous value.
                couponAdapter.unCheckCoupon(coupon);
            }

        });

    }

    // 更新优惠文字
    final void updateDiscountText() {
        // The shown amount is capped at the order money: a discount of 80 on a 50 order shows 50.
        double discount = discountAmount > payOrder.getOrderMoney() ? payOrder.getOrderMoney() 
                : discountAmount;

        discountText.setText("共抵扣金额：" + discount + "元");
    }

    // 将一系列电子码ID以“,”分割开
    private String joinCouponIds(List<Coupon> coupons) {
        // Coupons with ids 3, 7 and 9 give "3,7,9". A null or empty list gives "", which
        // onCouponSelected treats as nothing selected.
        String ids = "";
        if(coupons != null) {
            StringBuilder builder = new StringBuilder();
            final int size = coupons.size();
            for(int idx = 0; idx < size; idx++) {
                Coupon coupon = coupons.get(idx);

                builder.append(coupon.getCouponId());
                if(idx != size - 1) {
                    builder.append(",");
                }
            }
            ids = builder.toString();
        }
        return ids;
    }

    @Override
    public void onRefresh() {
        // A pull to refresh restarts at the first page. loadMore keeps the list's current page
        // number.
        couponList.resetPageNo();

        queryUsableCoupons();
    }

    @Override
    public void loadMore() {
        queryUsableCoupons();
    }

}
