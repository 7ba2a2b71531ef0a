/*
 * Shows one product order's details in the header row of a pull-to-refresh list whose adapter is
 * empty, so the header is the only content and pulling down re-runs the detail query. Each
 * onResume reads the order from the launching intent and fills the header from it at once. It then
 * queries the server by order ID, and on success the returned order replaces the shared order
 * field and the header is filled again. Both query outcomes end the list's refresh state. Back
 * navigation goes to the homepage instead of the previous screen when the intent asks for it.
 */
package com.brivezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.ResourceUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.widget.adapter.EmptyAdapter;

/**
 * 特产订单详情
 *
 */
public class ActivityProductOrderDetail extends ActivityBaseCommonTitle implements IOnRefreshListener{
	/**
	 * Boolean intent extra, default false; when true, onBackButtonPressed opens the homepage.
	 */
	public static final String EXTRA_BACK_TO_HOME = "extra_back_home";
	
	/**
	 * 列表视图
	 */
	PRListView listView;
	
	/**
	 * 特产订单实体类
	 */
	ProductOrder order;
	
	/**
	 * 是否返回首页
	 */
	private boolean backToHome;
	
	private TextView channelOrderIdText;
	private TextView orderTimeText;
	private TextView productsText;
	private TextView moneyText;
	private TextView ticketNoText;
	private TextView validCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order_detail);
		
		initViews();
	}

	private void initViews() {
		listView = (PRListView) findViewById(R.id.listview);
		// The header TextViews are looked up only here, so fillOrderDetail depends on onCreate
		// having run before onResume.
		listView.addHeaderView(createHeaderView());
		listView.setAdapter(new EmptyAdapter(mContext)); // 仅显示HeaderView
		listView.setIOnRefreshListener(this);
	}
	
	private View createHeaderView(){
		View header = View.inflate(mContext, 
				R.layout.header_activity_product_order_detail, null);
		
		channelOrderIdText = (TextView) header.findViewById(R.id.order_no_text);
		orderTimeText = (TextView) header.findViewById(R.id.order_time_text);
		productsText = (TextView) header.findViewById(R.id.products_text);
		moneyText = (TextView) header.findViewById(R.id.money_text);
		ticketNoText = (TextView) header.findViewById(R.id.ticket_no_text);
		validCodeText = (TextView) header.findViewById(R.id.valid_code_text);
		
		return header;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// Read again on every resume, so the intent's order is shown first and replaces any server
		// result from an earlier resume until the new query returns.
		order = (ProductOrder) intent.getSerializableExtra("extra_data");
		backToHome = intent.getBooleanExtra(EXTRA_BACK_TO_HOME, false);
		
		fillOrderDetail();
		sendQueryOrderDetail();
	}

	/**
	 * Overwrites every header text from the current order field; it runs both with the intent's
	 * order and with the server result.
	 */
	final void fillOrderDetail() {
		channelOrderIdText.setText(order.getChannelOrderId());

		orderTimeText.setText(order.getOrderTime());
		ticketNoText.setText(order.getTicketNo());
		// When TextUtil reports the code empty, the text is set to "" so a value from an earlier
		// fill does not remain.
		if (!TextUtil.isEmpty(order.getValidCode())) {
			validCodeText.setText(order.getValidCode());
		} else {
			validCodeText.setText("");
		}
		
		fillProducts();

		// Only the amount is colored: the span runs from start (0) to idx, the length before "元"
		// is appended; money "35" gives "35元" with "35" yellow.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int start = builder.length();
		builder.append(order.getMoney());
		int idx = builder.length();
		builder.append("元");
		builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext,
				R.color.common_text_yellow)), start, idx,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		moneyText.setText(builder);
	}
	
	private void fillProducts() {
		// Names and counts are parallel comma-separated lists paired by index; if either is empty
		// the product text keeps its earlier value. "A,B" with "2,1" gives "A x2\nB x1".
		if (TextUtil.isEmpty(order.getProductNames()) || TextUtil.isEmpty(order.getProductCounts())) {
			return ;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String[] productNames = order.getProductNames().split(",");
		String[] productNums = order.getProductCounts().split(",");
		int count = productNames.length;
		for (int index = 0; index < count; index++) {
			builder.append(productNames[index]);
			builder.append(" ");
			// idx marks where "x" begins, so each span colors the "x", the count and, for every
			// item but the last, its newline.
			int idx = builder.length();
			builder.append("x");
			builder.append(productNums[index]);
			if (index < count - 1) {
				builder.append("\n");
			}
			int end = builder.length();
			builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(mContext,R.color.common_text_yellow)),
					idx, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		productsText.setText(builder);
	}

	/**
	 * 查询订单详情
	 */
	protected void sendQueryOrderDetail() {
		// Both callbacks call onRefreshComplete so the pull-to-refresh indicator stops on success
		// and on failure.
		Query.ProductQuery.detail(mContext, order.getOrderId(), new SimpleRespondListener<ProductOrder>() {

			@Override
			public void onSuccess(ProductOrder result) {

				order = result;
				fillOrderDetail();

				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String reason,
					HttpResult responseBody) {

				toastShort(reason);
				listView.onRefreshComplete();
			}

		});
	}

	@Override
	public void onRefresh() {
		sendQueryOrderDetail();
	}

	/**
	 * No paging: the list holds only the header.
	 */
	@Override
	public void loadMore() {
	}

	@Override
	protected boolean onBackButtonPressed() {
		// When backToHome is set, the homepage opens and true is returned; otherwise the base
		// class decides.
		boolean hasBack = false;
		if(backToHome){
			ActivityController.returnHomepager(mContext, null);
			hasBack = true;
		}else{
			hasBack = super.onBackButtonPressed();
		}
		return hasBack;
	}

	
}
