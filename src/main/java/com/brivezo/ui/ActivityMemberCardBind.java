/*
 * Collects a cinema, card number, password and phone, checks them in order, then calls
 * HengDianQuery.bind with the cinema's id. The cinema arrives through onActivityResult from the
 * chooser started with request code 1001 and is kept in the cinema field, and attemptBind refuses
 * to run until it is set. A progress dialog covers the request, and both callbacks dismiss it.
 */
package com.brivezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.model.Cinema;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;
import com.brivezo.util.Utility;
import com.brivezo.util.VerifyUtil;

/**
 * Binds a member card: the card's cinema (picked in ActivityChooseCinema, as a card belongs to
 * one cinema), the card number, its password and a phone. On success the card lists reload and
 * this screen closes; a wrong card or password shows the server's message.
 */
public class ActivityMemberCardBind extends ActivityBaseCommonTitle implements View.OnClickListener {
	private TextView cinemaView;
	private EditText cardNoInput, passwordInput, phoneInput;
	private Button bindButton;

	private Cinema cinema;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_card_bind);
		initViews();
	}

	private void initViews(){
		cinemaView = (TextView) findViewById(R.id.tv_membercard_cinema);
		cinemaView.setOnClickListener(this);

		cardNoInput = (EditText) findViewById(R.id.et_membercard_no);
		passwordInput = (EditText) findViewById(R.id.et_membercard_password);
		Utility.onlyASCIIForEditText(passwordInput);
		phoneInput = (EditText) findViewById(R.id.et_membercard_phone);

		bindButton = (Button) findViewById(R.id.btn_bind_card);
		bindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_membercard_cinema:
				// 选择会员卡所属影院
				startActivityForResult(new Intent(mContext, ActivityChooseCinema.class), 1001);
				break;
			case R.id.btn_bind_card:
				attemptBind();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 1001 && resultCode == RESULT_OK){
			// The chooser must return a Cinema under EXTRA_CHOOSE_CINEMA; picking again replaces
			// the earlier cinema and its label.
			cinema = (Cinema) data.getSerializableExtra(ActivityChooseCinema.EXTRA_CHOOSE_CINEMA);
			cinemaView.setText(cinema.getCinemaName());
		}
	}

	void attemptBind(){
		// Checks run in the order of the form, and the first failing one shows its toast and
		// stops; the phone check is left to VerifyUtil.
		if(cinema == null){
			toastShort("请选择会员卡所属影院");
			return;
		}
		if(cardNoInput.length() == 0){
			toastShort("请输入会员卡号");
			return;
		}
		if(passwordInput.length() == 0){
			toastShort("请输入会员卡密码");
			return;
		}
		if(!VerifyUtil.isPhoneEnable(mContext, phoneInput)){
			return;
		}

		Progress.showProgress(mContext);
		// Inputs are sent as typed, and the listener's Void type means a success carries no data.
		HengDianQuery.bind(mContext, cinema.getCinemaId(), cardNoInput.getText().toString(),
			passwordInput.getText().toString(), phoneInput.getText().toString(),
			new SimpleRespondListener<Void>() {
				@Override
				public void onSuccess(Void data) {
					Progress.dismissProgress();
					toastShort("绑定会员卡成功");
					// ActivityMemberCards and ActivityPayByMemberCard reload their cards on resume.
					MovieApp.sRefreshMembercardList = true;
					finish();
				}

				@Override
				public void onFailure(int errorCode, String errorMsg, HttpResult result) {
					Progress.dismissProgress();
					// The progress is dismissed here as well, so the user can correct the inputs
					// and try again.
					toastShort(errorMsg);
				}
			});
	}
}
