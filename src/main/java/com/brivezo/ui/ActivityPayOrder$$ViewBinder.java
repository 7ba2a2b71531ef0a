/*
 * Wires the payment screen's views into its fields. bind looks up each required view by resource
 * id in the source, casts it to the field's type and stores it on the target. unbind nulls the
 * same fields. The order screen relies on bind having run before it touches any of these fields,
 * and after unbind they must not be used until bound again.
 */
package com.brivezo.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivezo.widget.MarqueeTextView;
import com.brivezo.widget.PaymentLayout;
import com.brivezo.widget.flat.FlatButton;

public class ActivityPayOrder$$ViewBinder<T extends ActivityPayOrder> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_order_No, "field 'tvOrderNo'");
        target.tvOrderNo = finder.castView(view, R.id.tv_order_No, "field 'tvOrderNo'");
        view = finder.findRequiredView(source, R.id.tv_movie_name, "field 'tvMovieName'");
        target.tvMovieName = finder.castView(view, R.id.tv_movie_name, "field 'tvMovieName'");
        view = finder.findRequiredView(source, R.id.tv_cinemaName, "field 'tvCinemaName'");
        target.tvCinemaName = finder.castView(view, R.id.tv_cinemaName, "field 'tvCinemaName'");
        view = finder.findRequiredView(source, R.id.tv_planInfo, "field 'tvPlanInfo'");
        target.tvPlanInfo = finder.castView(view, R.id.tv_planInfo, "field 'tvPlanInfo'");
        view = finder.findRequiredView(source, R.id.tv_plan_lang, "field 'tvPlanLang'");
        target.tvPlanLang = finder.castView(view, R.id.tv_plan_lang, "field 'tvPlanLang'");
        view = finder.findRequiredView(source, R.id.tv_seat_info, "field 'tvSeatInfo'");
        target.tvSeatInfo = finder.castView(view, R.id.tv_seat_info, "field 'tvSeatInfo'");
        view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
        target.tvCount = finder.castView(view, R.id.tv_count, "field 'tvCount'");
        view = finder.findRequiredView(source, R.id.tv_total_price, "field 'tvTotalPrice'");
        target.tvTotalPrice = finder.castView(view, R.id.tv_total_price, "field 'tvTotalPrice'");
        // layProductOrder is declared as a plain View, so the found view is stored as it is,
        // without castView.
        view = finder.findRequiredView(source, R.id.lay_product_order, "field 'layProductOrder'");
        target.layProductOrder = view;
        view = finder.findRequiredView(source, R.id.tv_pay_way, "field 'tvPayWay'");
        target.tvPayWay = finder.castView(view, R.id.tv_pay_way, "field 'tvPayWay'");
        view = finder.findRequiredView(source, R.id.lay_payment, "field 'layPayment'");
        // layPayment is cast to the custom payment widget, so a view of another class under this
        // id makes castView fail.
        target.layPayment = finder.castView(view, R.id.lay_payment, "field 'layPayment'");
        view = finder.findRequiredView(source, R.id.tv_money_agio, "field 'tvMoneyAgio'");
        target.tvMoneyAgio = finder.castView(view, R.id.tv_money_agio, "field 'tvMoneyAgio'");
        view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit'");
        target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
        view = finder.findRequiredView(source, R.id.lay_extra_card, "field 'layExtraCard'");
        target.layExtraCard = finder.castView(view, R.id.lay_extra_card, "field 'layExtraCard'");
    }

    @Override
    public void unbind(T target) {
        target.tvOrderNo = null;
        target.tvMovieName = null;
        target.tvCinemaName = null;
        target.tvPlanInfo = null;
        target.tvPlanLang = null;
        target.tvSeatInfo = null;
        target.tvCount = null;
        target.tvTotalPrice = null;
        target.layProductOrder = null;
        target.tvPayWay = null;
        target.layPayment = null;
        target.tvMoneyAgio = null;
        target.btnCommit = null;
        target.layExtraCard = null;
    }
}
