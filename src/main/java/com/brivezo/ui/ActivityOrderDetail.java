/*
 * Shows the details of one ticket order. Every field sits in a header view on a pull-to-refresh
 * list. onResume takes the order from the intent, fills the header, then asks the server for fresh
 * details. A successful reply replaces the order and fills the header again, and pulling down
 * repeats the request. The order status chooses the tip text and whether the ticket and valid-code
 * rows show, and the QR bitmap is cached until onStop recycles it.
 */
package com.brivezo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.lib.zxing.ZXing;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.Plan;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.TimeUtil;
import com.brivezo.widget.adapter.EmptyAdapter;

import java.math.BigDecimal;

public class ActivityOrderDetail extends ActivityBaseCommonTitle
        implements IOnRefreshListener {
    /**
     * The list is used for its pull-to-refresh gesture; the order data is shown only in its
     * header.
     */
    PRListView listView;

    TicketOrder order;
    private View validCodeLayout;
    private TextView validCodeText;
    private View ticketLayout;
    private TextView ticketNoText;
    private TextView ticketInfoText;
    private TextView tipText;
    private TextView orderIdText;
    private TextView movieNameText;
    private TextView showTimeText;
    private TextView hallSeatText;
    private TextView priceText;
    private TextView mobileText;
    private ImageView qrImage;

    private TextView cinemaNameText;
    private TextView goodsText;
    private View goodsLayout;
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        initViews();
    }

    private void initViews() {
        listView = (PRListView) findViewById(R.id.lv_base_list);
        // The header must be added before setAdapter, and createHeaderView must run before
        // updateViews, which writes to the fields it sets.
        listView.addHeaderView(createHeaderView());

        listView.setAdapter(new EmptyAdapter(mContext));
        listView.setIOnRefreshListener(this);
    }

    private View createHeaderView() {
        View header = View.inflate(mContext, R.layout.header_order_detail, null);
        tipText = (TextView) header.findViewById(R.id.tv_tip_text);
        qrImage = (ImageView) header.findViewById(R.id.qr_image);

        orderIdText = (TextView) header.findViewById(R.id.tv_order_id);
        movieNameText = (TextView) header.findViewById(R.id.tv_title);
        cinemaNameText = (TextView) header.findViewById(R.id.tv_order_cinema);
        showTimeText = (TextView) header.findViewById(R.id.tv_order_time);
        hallSeatText = (TextView) header.findViewById(R.id.tv_order_hall_seat);
        priceText = (TextView) header.findViewById(R.id.tv_order_price);
        mobileText = (TextView) header.findViewById(R.id.tv_order_mobile);

        ticketLayout = header.findViewById(R.id.lay_order_ticket);
        ticketNoText = (TextView) header.findViewById(R.id.tv_ticket_number);
        validCodeText = (TextView) header.findViewById(R.id.tv_valid_code);

        goodsLayout = header.findViewById(R.id.ll_goods);
        goodsText = (TextView) header.findViewById(R.id.goods);

        ticketInfoText = (TextView) header.findViewById(R.id.ticket_info);
        validCodeLayout = header.findViewById(R.id.lay_order_valid_code);

        return header;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The intent's order is read again on every resume, so the header first shows that copy
        // until the new reply arrives.
        order = (TicketOrder) getIntent().getSerializableExtra("extra_data");
        updateViews();

        sendQueryOrderDetail();
    }

    /**
     * order must be non-null; called on resume and after each successful detail reply.
     */
    final void updateViews() {

        updateMessage();
        updateQrCode();
        orderIdText.setText(order.getChannelOrderId());

        Plan plan = order.getPlan();
        // With no plan, the movie, cinema and time views keep whatever text they had before.
        if (plan != null) {
            Movie movie = plan.getMovie();
            if (movie != null) {
                movieNameText.setText(movie.getMovieName());
            }

            Cinema cinema = plan.getCinema();
            if (cinema != null) {
                cinemaNameText.setText(cinema.getCinemaName());
            }

            StringBuilder sb = new StringBuilder();
            sb.append(TimeUtil.formatTime(plan.getFeatureTimeLong(), "M月d日 HH:mm "));
            String v;
            // The language and screen type are appended only when non-empty, each followed by a
            // space.
            if (!TextUtils.isEmpty(v = plan.getLanguage())) {
                sb.append(v).append(" ");
            }
            if (!TextUtils.isEmpty(v = plan.getScreenType())) {
                sb.append(v).append(" ");
            }

            showTimeText.setText(sb);
        }
        hallSeatText.setText((plan != null ? plan.getHallName() : "") + order.getSeatInfo());
        mobileText.setText(order.getMobile());

        // The amount must have at most two non-zero decimals, or setScale(2) without a rounding
        // mode throws ArithmeticException. For example, 35.5 becomes 35.50, and doubleValue prints
        // it as "35.5元".
        BigDecimal b = new BigDecimal(order.getMoney() + "");
        priceText.setText(b.setScale(2).doubleValue() + "元");
        // goodsCount must parse as a number when non-empty, or Double.parseDouble throws. "2"
        // shows the goods name followed by "2份".
        if (!TextUtils.isEmpty(order.getGoodsCount()) && Double.parseDouble(order.getGoodsCount())> 0) {
            goodsLayout.setVisibility(View.VISIBLE);
            goodsText.setText(order.getGoodsName() + order.getGoodsCount() + "份");
        } else {
            goodsLayout.setVisibility(View.GONE);
        }

        // Appending "" turns the status into a String whatever its type, so only status 4 shows
        // the ticket number and valid code.
        if ("4".equals(order.getOrderStatus() + "")) {
            ticketLayout.setVisibility(View.VISIBLE);
            validCodeLayout.setVisibility(View.VISIBLE);

            ticketNoText.setText(order.getTicketNo());
            validCodeText.setText(order.getValidCode());
            ticketInfoText.setText(order.getTicketNo() + order.getValidCode());
        }else{
            ticketLayout.setVisibility(View.GONE);

            validCodeLayout.setVisibility(View.GONE);
        }

    }

    private void updateQrCode() {
        if(MovieApp.sSupportQrCode && !TextUtils.isEmpty(order.getQrCode())) {
            int qrWidth = dp2px((int) getResources().getDimension(R.dimen.px_400));
            // The bitmap is rebuilt only when missing or recycled, so a refreshed order reuses the
            // one made earlier. It is rebuilt after onStop recycles it.
            if (qrBitmap == null || qrBitmap.isRecycled()) {
                qrBitmap = ZXing.createQRCode(order.getQrCode(), qrWidth, qrWidth);

            }
            qrImage.setImageBitmap(qrBitmap);
            qrImage.setVisibility(View.VISIBLE);
        }else{
            qrImage.setVisibility(View.GONE);
        }

    }

    /**
     * 发送查询订单详情请求。
     */
    protected void sendQueryOrderDetail() {
        HengDianQuery.detail(mContext, order.getOrderId(), new SimpleRespondListener<TicketOrder>() {
            @Override
            public void onSuccess(TicketOrder result) {
                // The reply replaces the whole order; on failure the previous order stays on
                // screen and only a toast is shown.
                order = result;
                updateViews();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorCode, String message, HttpResult errorResult) {
                toastShort(message);
                // Both paths end the refresh so the pull-down indicator does not stay visible.
                listView.onRefreshComplete();
            }
        });
    }

    private void updateMessage() {
        String message = order.getOrderMessage();
        // A message from the server takes priority. Without one, status 3 shows a
        // waiting-for-processing tip and any other status a failure tip.
        if (TextUtils.isEmpty(message)) {
            if("3".equals(order.getOrderStatus() + "")){
                tipText.setText("您已成功支付，请耐心等待后台处理您的订单，稍后下拉刷新查看~");
            }else{
                tipText.setText("对不起，订单处理失败，可能是由于影院本地网络问题。您的款项将退回余额账户，烦请再次下单试试~");
            }
        } else {
            tipText.setText(message);
        }
    }

    @Override
    public void onRefresh() {
        sendQueryOrderDetail();
    }

    @Override
    public void loadMore() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            // The image is cleared and hidden along with the recycle so the view never draws a
            // recycled bitmap. The next resume builds a new one.
            qrBitmap.recycle();
            qrImage.setImageBitmap(null);
            qrImage.setVisibility(View.GONE);
        }
    }
}
