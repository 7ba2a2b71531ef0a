/*
 * Shows the product payment success screen. Each onResume reads the order from the intent extra
 * "extra_data" and displays the phone number the pickup code was sent to. The confirm button opens
 * the order detail, and the back button returns to the homepage's product tab.
 */
package com.brivezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.model.ProductOrder;

/**
 * 特产 支付成功
 *
 */
public class ActivityProductOrderSuccess extends ActivityBaseCommonTitle implements OnClickListener {

	private ProductOrder order;
	
	private TextView codeText;
	private TextView serviceTelText;
	
	private Button detailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_product_order_success);

		initViews();
	}

	private void initViews() {
		codeText = (TextView) findViewById(R.id.code_text);
		serviceTelText = (TextView) findViewById(R.id.service_tel_text);
		serviceTelText.setText("客服电话：" + MovieApp.sServiceTel + "。");
		
		detailButton = (Button) findViewById(R.id.confirm_button);
		detailButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		// Read again on each resume, so showCode always uses the intent's order.
		order = (ProductOrder) intent.getSerializableExtra("extra_data");

		showCode();
	}
	
	private void showCode() {
		codeText.setText("您的卖品取货码已发送至手机号："+order.getMobile());
	}

	/**
	 * 订单详情
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			ActivityCtrl.gotoProductOrderDetail(mContext, order, true);
			break;
		}
	}

	/**
	 * 回到首页的特产栏目
	 */
	@Override
	protected boolean onBackButtonPressed() {
		// The tab to show travels under key "extra_show_tab"; returning true means the base back
		// handling is not called.
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_show_tab", ActivityHomepager.Tab.product);

		ActivityController.returnHomepager(mContext, bundle);

		return true;
	}
}
