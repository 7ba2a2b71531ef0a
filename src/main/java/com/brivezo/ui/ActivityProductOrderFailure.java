/*
 * Shows a failed product-order screen with the service phone number from MovieApp.sServiceTel, and
 * sends the user to the homepage from both its button and the back button.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;

/**
 * 特产订单失败
 *
 */
public class ActivityProductOrderFailure extends ActivityBaseCommonTitle implements OnClickListener {

	private Button backButton;
	
	private TextView serviceTelText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_product_order_failure);

		initViews();
	}

	private void initViews() {
		serviceTelText = (TextView) findViewById(R.id.service_tel_text);
		serviceTelText.setText("客服电话：" + MovieApp.sServiceTel);
		
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		returnHome();
	}
	
	@Override
	protected boolean onBackButtonPressed() {
		// Returns true after going home; the base implementation is not called.
		returnHome();
		
		return true;
	}

	private void returnHome() {
		ActivityController.returnHomepager(mContext, null);
	}
}
