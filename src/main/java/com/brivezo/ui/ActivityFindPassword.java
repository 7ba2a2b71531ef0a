/*
 * Runs the password-reset screen. The user enters a phone number, asks for a verification code,
 * types the new password twice and submits. Code and reset requests go out through the query
 * classes with listener callbacks. A successful reset at once logs in with the same phone and the
 * MD5 of the new password, and the login callback closes the screen with RESULT_OK or
 * RESULT_CANCELED. A CountDownButton keyed by phone number blocks repeat code requests while a
 * countdown runs. A progress dialog covers each network round trip until a callback dismisses it.
 */
package com.brivezo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.core.UMeng;
import com.brivezo.core.UserManager.IOnLoginListener;
import com.brivezo.net.query.Query.UserQuery;
import com.brivezo.net.query.Query.ValidcodeQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.MD5;
import com.brivezo.util.Progress;
import com.brivezo.util.Utility;
import com.brivezo.util.VerifyUtil;
import com.brivezo.widget.CountDownButton;
import com.brivezo.widget.CountDownButton.ICountDownListener;

public class ActivityFindPassword extends ActivityBaseCommonTitle
		implements View.OnClickListener, IOnLoginListener, ICountDownListener{

	private EditText phoneEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private EditText validcodeEdit;

	CountDownButton validcodeButton;

	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_findpassword);
		initViews();
	}

	private void initViews() {
		// EditText
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		newPasswordEdit = (EditText) findViewById(R.id.edit_newpassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.edit_confirm_password);
		validcodeEdit = (EditText) findViewById(R.id.edit_validcode);
		validcodeEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the keyboard Done action or on an Enter key press (other actions come
				// without a key event); returning true consumes the event.
				if(actionId == EditorInfo.IME_ACTION_DONE 
						|| event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					submitPasswordReset();
					return true;
				}
				return false;
			}
		});
		
		// Tip Button
		validcodeButton = (CountDownButton) findViewById(R.id.btn_tip_validcode);
		// Configures the countdown before the listeners are attached; this activity is registered
		// as the button's ICountDownListener, whose onCountDown and onReset below set the label
		// text.
		validcodeButton.settingCountDown(60, 1);
		validcodeButton.setOnClickListener(this);
		validcodeButton.setICountDownListener(this);
		
		// Button
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume with the phone currently typed, the same key that onClick
		// checks and requestValidcode passes to countDown; the boolean result is not needed here.
		validcodeButton.checkCountDownContinued(getPhone());
		
		// Puts the keyboard on the phone field each time the screen comes back to the front.
		Utility.showSoftInputWindow(mContext, phoneEdit, 200);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tip_validcode:{
			// When VerifyUtil rejects the phone field, no code request is sent.
			if(!VerifyUtil.isPhoneEnable(mContext, phoneEdit))	break;
			
			// True means a countdown for this phone is still running, so the request is refused
			// with a toast instead of being sent again.
			if(validcodeButton.checkCountDownContinued(getPhone())){
				toastShort(R.string.plz_wait_validcode_count_down);
				break;
			}
			
			// Shown before the request; either callback in requestValidcode dismisses it.
			Progress.showProgress(mContext);
			requestValidcode();
			
			break;
		}
		case R.id.btn_submit:{
			submitPasswordReset();
			
			break;
		}
		}
	}
	
	
	/**
	 * Runs the checks in order and stops at the first failure, so the user sees one message at a
	 * time: phone, both password fields filled, minimum length 6 over both fields, code present,
	 * then equality of the two passwords. The analytics event and the request happen only after
	 * all of them pass.
	 */
	final void submitPasswordReset() {
		if(!VerifyUtil.isPhoneEnable(mContext, phoneEdit))	return;
		if(VerifyUtil.isPasswordEmpty(mContext, newPasswordEdit, "请输入新密码")) return;
		if(VerifyUtil.isPasswordEmpty(mContext, confirmPasswordEdit, "请输入确认密码")) return;
		if(VerifyUtil.isPasswordLess(mContext, 6, newPasswordEdit, confirmPasswordEdit)) return;
		if(VerifyUtil.isValidcodeEmpty(mContext, validcodeEdit)) return;
		
		// Compared exactly as typed, with no trimming, so "abc123" and "abc123 " count as
		// different.
		if(!getNewPassword().equals(getConfirmPassword())){
			toastShort("两次输入的密码不一致");
			return;
		}
		
		UMeng.event(mContext, "event_findpsw");
		
		// The failure callbacks of the reset request and the end of the login dismiss this progress.
		Progress.showProgress(mContext);
		
		resetPassword();
	}

	/**
	 * 发送验证码请求
	 */
	private void requestValidcode() {
		// Both callbacks dismiss the progress shown in onClick; only success starts the countdown,
		// so a failed request leaves the button free to retry at once.
		ValidcodeQuery.resetValidcode(mContext, getPhone(), new SimpleRespondListener<Void>() {
			@Override
			public void onSuccess(Void t) {
				Progress.dismissProgress();
				toastShort(R.string.tip_validcode_success);
				validcodeButton.countDown(getPhone());
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg, HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}
	/**
	 * 重置密码请求
	 */
	private void resetPassword() {
		// Sends the MD5 digest from MD5.makeMd5 rather than the typed text, with the phone and
		// code. Success leaves the progress up and goes straight to login; failure dismisses it
		// and shows the server's message.
		UserQuery.resetPassword(mContext, getPhone(), MD5.makeMd5(getNewPassword()), getValidcode(), new SimpleRespondListener<Void>() {
			@Override
			public void onSuccess(Void t) {
				login();
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg, HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}

	final void login() {
		// Uses the same phone and MD5 digest just sent with the reset; the answer arrives in
		// onLoginFinished because this activity is the IOnLoginListener.
		UserQuery.login(mContext, getPhone(), MD5.makeMd5(getNewPassword()), this);
	}

	@Override
	public void onLoginFinished(boolean successful) {
		// Ends the flow either way: the progress from submitPasswordReset is dismissed and
		// performBack passes RESULT_OK only when login succeeded.
		Progress.dismissProgress();
		if(successful){
			performBack(Activity.RESULT_OK, null);
		}else{
			performBack(Activity.RESULT_CANCELED, null);
		}
	}
	
	@Override
	public void onCountDown(long count) {
		// Shows the remaining count with a seconds suffix, e.g. a count of 42 becomes "42秒".
		validcodeButton.setText(count + "秒");
	}
	
	@Override
	public void onReset() {
		// Restores the idle label that invites a new code request.
		validcodeButton.setText("获取验证码");
	}

	// Getters

	final String getPhone() {
		// The getters return the raw field text without trimming; each check and request reads the
		// fields afresh rather than caching values.
		return phoneEdit.getText().toString();
	}
	private String getNewPassword() {
		return newPasswordEdit.getText().toString();
	}
	private String getConfirmPassword() {
		return confirmPasswordEdit.getText().toString();
	}
	private String getValidcode() {
		return validcodeEdit.getText().toString();
	}

}
