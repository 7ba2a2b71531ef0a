/*
 * Shows a failed payment with the service phone number. Both the on-screen button and the title
 * bar's back button lead to the homepage through ActivityController.returnHomepager with null.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;

public class ActivityPayOrderFailure extends ActivityBaseCommonTitle implements View.OnClickListener {

    private TextView serviceTelText;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_failure_layout);

        initViews();
    }

    private void initViews() {
        serviceTelText = (TextView) findViewById(R.id.call_server);
        // The number is read from MovieApp.sServiceTel once, when the page is created.
        serviceTelText.setText("客服电话：" + MovieApp.sServiceTel);
        backButton = (Button) findViewById(R.id.back_home);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back-home button registers this listener, so every click here goes home.
        returnToHomepager();
    }

    @Override
    protected boolean onBackButtonPressed() {
        // The title bar's back press also goes home, and returning true reports it as handled.
        returnToHomepager();
        return true;
    }

    private void returnToHomepager() {
        ActivityController.returnHomepager(mContext, null);
    }

}
