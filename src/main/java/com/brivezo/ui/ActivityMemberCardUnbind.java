/*
 * Unbinds a member card using its number, the card password, a phone number and an SMS code. The
 * card arrives under the "member_card" extra and its number is shown in a text view, from which
 * getCardNo later reads the number sent in both requests. Sending a code needs a password and a
 * phone accepted by VerifyUtil, and is refused while the countdown started for that phone is still
 * running; a successful send starts the countdown, whose ticks and end relabel the button. A
 * successful unbind raises MovieApp.sRefreshMembercardList, returns RESULT_OK and finishes, which
 * the card list and card detail screens act on.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.model.MemberCard;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;
import com.brivezo.util.Utility;
import com.brivezo.util.VerifyUtil;
import com.brivezo.widget.CountDownButton;

public class ActivityMemberCardUnbind extends ActivityBaseCommonTitle 
	implements View.OnClickListener, CountDownButton.ICountDownListener {	
	private TextView cardNoView;
	private EditText passwordInput,phoneInput,validCodeInput;
		
	CountDownButton sendCodeButton;
	private Button unbindButton;
	
	private MemberCard memberCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_card_unbind);
		initViews();
	}
	
	private void initViews(){
		// Shows the card number set in onResume; getCardNo reads the number for both requests back
		// from this view.
		cardNoView = (TextView) findViewById(R.id.tv_membercard_card_name);
		
		passwordInput = (EditText) findViewById(R.id.et_membercard_password);
		Utility.onlyASCIIForEditText(passwordInput);
		phoneInput = (EditText) findViewById(R.id.et_validcode_phone);
		validCodeInput = (EditText) findViewById(R.id.et_membercard_validcode);
		validCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a key-up event with IME_NULL or DONE submits, so one key press cannot
				// trigger two attempts. A null event, which an editor action can deliver, falls
				// through to false and the default handling.
				if((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) 
						&& event != null && event.getAction() == KeyEvent.ACTION_UP){
					attemptUnbind();
					return true;
				}
				return false;
			}
		});
		sendCodeButton = (CountDownButton) findViewById(R.id.btn_send_validcode_sms);
		sendCodeButton.settingCountDown(60, 1);
		sendCodeButton.setOnClickListener(this);
		// This activity receives the countdown callbacks, onCountDown and onReset, which set the
		// button label.
		sendCodeButton.setICountDownListener(this);
		
		unbindButton = (Button) findViewById(R.id.btn_bind_card);
		unbindButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		memberCard = (MemberCard)getIntent().getSerializableExtra("member_card");
		
		// The same phone check runs again when sendValidCode is tapped, so a countdown that is
		// still running is caught there too.
		cardNoView.setText(memberCard.getCardNo());
		// 检查发送验证码是否继续倒计时
		sendCodeButton.checkCountDownContinued(getPhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bind_card:
				attemptUnbind();
				break;
			case R.id.btn_send_validcode_sms:
				sendValidCode();
				break;
			default:
				break;
		}
	}
	
	void attemptUnbind(){
		// The password is checked first, then the phone, then the code; the first check that fails
		// stops the attempt before any progress is shown.
		if(passwordInput.length() == 0){
			toastShort("请输入会员卡密码");
			return;
		}
		if(!VerifyUtil.isPhoneEnable(mContext, phoneInput)
				|| VerifyUtil.isValidcodeEmpty(mContext, validCodeInput)){
			return;
		}
		
		// Dismissed in both callbacks of doUnbind.
		Progress.showProgress(mContext);
		doUnbind();
	}
	
	private void sendValidCode(){
		if(passwordInput.length() == 0){
			toastShort("请输入会员卡密码");
			return;
		}
		if(!VerifyUtil.isPhoneEnable(mContext, phoneInput)){
			return;
		}
	
		// True means a countdown for this phone number is still running, so a tip is shown instead
		// of requesting another code.
		if(sendCodeButton.checkCountDownContinued(getPhone())){
			toastShort(R.string.tip_count_down);
		} else {
			Progress.showProgress(mContext);
			requestValidCode();
		}
	}

	private void doUnbind() {
		// All four values are read from the views at call time, so edits made after the code was
		// sent are what gets submitted.
		Query.MemberQuery.unbind(mContext, getCardNo(), getPassword(), getPhone(), getValidCode(),
			new SimpleRespondListener<Void>() {
				@Override
				public void onSuccess(Void data) {
					Progress.dismissProgress();
					toastShort("解绑会员卡成功");
					// The flag makes ActivityMemberCards reload on its next onResume. RESULT_OK
					// makes ActivityMemberCardDetail, which started this screen with request code
					// 1000, finish as well.
					MovieApp.sRefreshMembercardList = true;
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailure(int errorCode, String errorMsg,
						HttpResult result) {
					Progress.dismissProgress();
					toastShort(errorMsg);
				}
			});
	}
		
	private void requestValidCode(){		
		Query.MemberQuery.unbindValidcode(mContext, getPhone(), getCardNo(), getPassword(), 
			new SimpleRespondListener<Void>() { 
				@Override
				public void onSuccess(Void data) {
					Progress.dismissProgress();
					toastShort(R.string.send_validcode_suc);
					// Starts the countdown for the phone in the field now; that value is what
					// later calls to checkCountDownContinued are compared against.
					sendCodeButton.countDown(getPhone());	
				}
				@Override
				public void onFailure(int errorCode, String errorMsg, HttpResult result) {
					Progress.dismissProgress();
					toastShort(errorMsg);
				}
			});
	}
	
	@Override
	public void onCountDown(long millis) {
		// The value is shown as received, with a seconds suffix.
		sendCodeButton.setText(millis + "秒");
	}

	@Override
	public void onReset() {
		// Restores the idle label once the countdown ends, so the button can send again.
		sendCodeButton.setText("获取验证码");
	}
	
	private String getCardNo() {
		return cardNoView.getText().toString();
	}
	
	private String getPassword(){
		return passwordInput.getText().toString();
	}
	
	String getPhone() {
		return phoneInput.getText().toString();
	}

	private String getValidCode() {
		return validCodeInput.getText().toString();
	}
}
