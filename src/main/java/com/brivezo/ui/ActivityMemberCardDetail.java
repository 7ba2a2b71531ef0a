/*
 * Shows one bound member card and keeps its balance and points current. Each onResume reads the
 * card from the "extra_data" extra, fills in number, name and expiry, then clears balance and
 * points and asks the server for fresh values, which are written both into the views and into the
 * held card. The title-bar action opens the unbind screen, and a RESULT_OK return from it closes
 * this screen too. The charge button opens the charge flow with the held card, and is hidden for
 * any card whose level is not 0.
 */
package com.brivezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.model.MemberCard;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;
import com.brivezo.util.TimeUtil;

public class ActivityMemberCardDetail extends ActivityBaseCommonTitle
		implements View.OnClickListener {
	private Button chargeButton;
	private TextView cardNoView;
	private TextView cardNameView;
	private TextView invalidationDateView;
	TextView balanceView, pointView;

	/**
	 * Replaced by the intent extra on every onResume, so balance and points copied in by
	 * loadCardDetail last only until the next resume reloads them.
	 */
	MemberCard memberCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_card_detail);
		initViews();
		layTitleBar.displayActionButton("解除绑定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindCard();
			}
		});
	}
	
	void unbindCard(){
		// The card goes under "member_card", the key ActivityMemberCardUnbind reads in its
		// onResume, and request code 1000 must match the check in onActivityResult.
		Intent intent = new Intent(mContext, ActivityMemberCardUnbind.class);
		intent.putExtra("member_card", memberCard);
		startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only a completed unbind, which returns RESULT_OK, closes this screen; backing out or a
		// failed unbind leaves it open.
		if(requestCode == 1000 && resultCode == RESULT_OK){
			finish();
		}
	}

	private void initViews() {				
		cardNoView = (TextView) findViewById(R.id.tv_membercard_card_no);
		cardNameView = (TextView) findViewById(R.id.tv_membercard_card_name);
		
		invalidationDateView = (TextView) findViewById(R.id.tv_membercard_invalidation_date);
		balanceView = (TextView) findViewById(R.id.tv_membercard_balance);
		pointView = (TextView) findViewById(R.id.tv_membercard_point);
		
		chargeButton = (Button) findViewById(R.id.btn_membercard_charge);
		chargeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reading in onResume rather than onCreate means that returning from the charge or unbind
		// screen redraws the card and fetches balance and points again.
		memberCard = (MemberCard) getIntent().getSerializableExtra("extra_data");
		
		showCardInfo();
		refreshDetail();
	}
	
	private void showCardInfo(){
		cardNoView.setText(memberCard.getCardNo());
		cardNameView.setText(memberCard.getCardName());
		// Level 0 keeps the charge button; any other level hides it, and nothing here makes it
		// visible again.
		if(memberCard.getLevel() != 0){
			chargeButton.setVisibility(View.GONE);
		}
		// An empty date shows blank; otherwise the long value from getInvalidationDateLong is
		// formatted as year, month, day, hour and minute.
		if(TextUtils.isEmpty(memberCard.getInvalidationDate())){
			 invalidationDateView.setText("");
		} else {
			invalidationDateView.setText(TimeUtil.formatTime(memberCard.getInvalidationDateLong(), "yyyy年MM月dd日 HH:mm"));
		}
	}
		
	private void refreshDetail(){
		// Cleared first so old values are not shown while the request runs; they stay blank if it
		// fails or returns empty fields.
		balanceView.setText("");
		pointView.setText("");
		
		Progress.showProgress(mContext);
		loadCardDetail();
	}

	private void loadCardDetail() {
		Query.MemberQuery.queryDetail(mContext, memberCard.getCardNo(), new SimpleRespondListener<MemberCard>() {
			@Override
			public void onSuccess(MemberCard card) {
				// Ends the progress shown by refreshDetail, as onFailure also does. The fresh
				// balance and points are then kept in memberCard so the charge screen opened from
				// onClick receives them.
				Progress.dismissProgress();
				// 更新余额，积分
				memberCard.setBalance(card.getBalance());
				memberCard.setPoint(card.getPoint());
				
				// An empty field leaves its view blank; a balance of "12.5" is shown as "12.5元".
				if(!TextUtils.isEmpty(card.getBalance())){
					balanceView.setText(card.getBalance() + "元");
				}
				if(!TextUtils.isEmpty(card.getPoint())){
					pointView.setText(card.getPoint() + "分");
				}
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg,
					HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_membercard_charge:
			// Passes the held card, including the balance and points refreshed by loadCardDetail.
			ActivityCtrl.gotoChargeMembercard(mContext, memberCard);
			break;
		default:
			break;
		}
	}
}
