/*
 * Shows the member card passed in the intent, takes an amount, asks Query.MemberQuery.charge for a
 * charge order and hands the returned PayResult to PayHelper for Alipay payment. The activity is
 * its own IOnPayListener, so onPayFinished ends the flow: on success it flags the card lists for
 * reload, clears the amount and fetches the card again to show its new balance. A single progress
 * dialog spans both the order request and the payment.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.lib.payment.IOnPayListener;
import com.brivezo.lib.payment.PayHelper;
import com.brivezo.lib.payment.PayResult;
import com.brivezo.lib.payment.Payment;
import com.brivezo.model.MemberCard;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;

/**
 * Charges the MemberCard under "member_card": the server makes a charge order for the amount, which
 * is paid by Alipay as orders are. Only a finished payment adds to the balance, which is then read
 * again from the server.
 */
public class ActivityMemberCardCharge extends ActivityBaseCommonTitle
		implements View.OnClickListener, IOnPayListener {
	private TextView cardNoView, cardNameView, balanceView;
	private EditText amountInput;
	private Button chargeButton;

	PayHelper payHelper;
	MemberCard memberCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_card_charge);
		payHelper = new PayHelper(this);
		initViews();

		// The intent must carry a MemberCard under "member_card"; the views are found first, so
		// the card's fields can be shown at once.
		memberCard = (MemberCard) getIntent().getSerializableExtra("member_card");
		cardNoView.setText(memberCard.getCardNo());
		cardNameView.setText(memberCard.getCardName());
		showBalance(memberCard.getBalance());
	}

	private void initViews() {
		cardNoView = (TextView) findViewById(R.id.tv_membercard_card_no);
		cardNameView = (TextView) findViewById(R.id.tv_membercard_card_name);
		balanceView = (TextView) findViewById(R.id.tv_membercard_balance);
		amountInput = (EditText) findViewById(R.id.et_charge_amount);

		chargeButton = (Button) findViewById(R.id.btn_membercard_charge);
		chargeButton.setOnClickListener(this);
	}

	private void showBalance(String balance) {
		// An empty or null balance shows nothing instead of a bare unit; for example, "12.5"
		// becomes "12.5元".
		balanceView.setText(TextUtils.isEmpty(balance) ? "" : balance + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_membercard_charge:
			attemptCharge();
			break;
		default:
			break;
		}
	}

	void attemptCharge() {
		// Example: "50" gives 50.0 and goes on, while "", "abc" or "-3" leave amount at 0 or below
		// and stop with a toast.
		double amount = 0;
		try {
			amount = Double.parseDouble(amountInput.getText().toString());
		} catch (NumberFormatException e) {
			// 留空或非数字，按0处理
		}
		if (amount <= 0) {
			toastShort("请输入充值金额");
			return;
		}

		// Every path from here dismisses this progress in its own callback.
		Progress.showProgress(mContext);
		// The amount is sent as a double together with the card number, and the reply is the
		// PayResult that PayHelper needs.
		Query.MemberQuery.charge(mContext, memberCard.getCardNo(), amount, new SimpleRespondListener<PayResult>() {
			@Override
			public void onSuccess(PayResult payResult) {
				// The progress stays up while paying and onPayFinished dismisses it, because a
				// successful order request is not yet a finished charge.
				payHelper.pay(Payment.ALIPAY, payResult, ActivityMemberCardCharge.this);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}

	@Override
	public void onPayFinished(Payment payment, boolean success, String msg) {
		Progress.dismissProgress();
		if (success) {
			toastShort("充值成功");
			// The card lists show the new balance when they resume.
			MovieApp.sRefreshMembercardList = true;
			// The amount is cleared after a paid charge, so another charge needs a new entry.
			amountInput.setText("");
			// The balance is read again from the server rather than worked out locally from the
			// amount.
			refreshBalance();
		} else {
			// A payment that does not finish changes nothing locally, and the msg from PayHelper
			// is not shown.
			DialogUtil.showDialog(mContext, "支付未完成，会员卡余额不变", "确定", null);
		}
	}

	private void refreshBalance() {
		Progress.showProgress(mContext);
		Query.MemberQuery.queryDetail(mContext, memberCard.getCardNo(), new SimpleRespondListener<MemberCard>() {
			@Override
			public void onSuccess(MemberCard card) {
				Progress.dismissProgress();
				// Updating memberCard keeps the held object in step with the screen, not only the
				// label.
				memberCard.setBalance(card.getBalance());
				showBalance(card.getBalance());
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}
}
