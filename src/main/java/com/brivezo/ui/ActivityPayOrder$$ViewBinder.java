package com.brivezo.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivezo.widget.MarqueeTextView;
import com.brivezo.widget.PaymentLayout;
import com.brivezo.widget.flat.FlatButton;

/**
 * Binds the fourteen annotated views of ActivityPayOrder by id. findRequiredView throws if the
 * layout lacks an id, and the quoted field names only appear in that error text.
 */
public class ActivityPayOrder$$ViewBinder<T extends ActivityPayOrder> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_order_No, "field 'mTvOrderNo'");
        target.tvOrderNo = finder.castView(view, R.id.tv_order_No, "field 'mTvOrderNo'");
        view = finder.findRequiredView(source, R.id.tv_movie_name, "field 'mTvMovieName'");
        target.tvMovieName = finder.castView(view, R.id.tv_movie_name, "field 'mTvMovieName'");
        view = finder.findRequiredView(source, R.id.tv_cinemaName, "field 'mTvCinemaName'");
        target.tvCinemaName = finder.castView(view, R.id.tv_cinemaName, "field 'mTvCinemaName'");
        view = finder.findRequiredView(source, R.id.tv_planInfo, "field 'mTvPlanInfo'");
        target.tvPlanInfo = finder.castView(view, R.id.tv_planInfo, "field 'mTvPlanInfo'");
        view = finder.findRequiredView(source, R.id.tv_plan_lang, "field 'mTvPlanLang'");
        target.tvPlanLang = finder.castView(view, R.id.tv_plan_lang, "field 'mTvPlanLang'");
        view = finder.findRequiredView(source, R.id.tv_seat_info, "field 'mTvSeatInfo'");
        target.tvSeatInfo = finder.castView(view, R.id.tv_seat_info, "field 'mTvSeatInfo'");
        view = finder.findRequiredView(source, R.id.tv_count, "field 'mTvCount'");
        target.tvCount = finder.castView(view, R.id.tv_count, "field 'mTvCount'");
        view = finder.findRequiredView(source, R.id.tv_total_price, "field 'mTvTotalPrice'");
        target.tvTotalPrice = finder.castView(view, R.id.tv_total_price, "field 'mTvTotalPrice'");
        view = finder.findRequiredView(source, R.id.lay_product_order, "field 'mLayProductOrder'");
        // layProductOrder is declared as a plain View, so no cast is needed.
        target.layProductOrder = view;
        view = finder.findRequiredView(source, R.id.tv_pay_way, "field 'mTvPayWay'");
        target.tvPayWay = finder.castView(view, R.id.tv_pay_way, "field 'mTvPayWay'");
        view = finder.findRequiredView(source, R.id.lay_payment, "field 'mLayPayment'");
        target.layPayment = finder.castView(view, R.id.lay_payment, "field 'mLayPayment'");
        view = finder.findRequiredView(source, R.id.tv_money_agio, "field 'mTvMoneyAgio'");
        target.tvMoneyAgio = finder.castView(view, R.id.tv_money_agio, "field 'mTvMoneyAgio'");
        view = finder.findRequiredView(source, R.id.btn_commit, "field 'mBtnCommit'");
        target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'mBtnCommit'");
        view = finder.findRequiredView(source, R.id.lay_extra_card, "field 'mLayExtraCard'");
        target.layExtraCard = finder.castView(view, R.id.lay_extra_card, "field 'mLayExtraCard'");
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
