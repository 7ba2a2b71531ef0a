/*
 * Registers a new account from phone, password, confirmation and SMS code, then logs in with the
 * same phone and the password's MD5 hash. Getting a code first checks the phone, then asks the
 * CountDownButton whether a countdown for that phone is still running; a code is requested only if
 * not, and a successful request starts the countdown. Submitting validates the fields in order and
 * stops at the first failure, then shows a progress dialog that stays up through register and
 * login. It is dismissed on register failure or when login finishes. Login success or failure ends
 * the screen through performBack with RESULT_OK or RESULT_CANCELED.
 */
package com.brivezo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.core.UserManager.IOnLoginListener;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.MD5;
import com.brivezo.util.Progress;
import com.brivezo.util.Utility;
import com.brivezo.util.VerifyUtil;
import com.brivezo.widget.CountDownButton;
import com.brivezo.widget.CountDownButton.ICountDownListener;

/**
 * 注册页面
 *
 */
public class ActivityRegister extends ActivityBaseCommonTitle implements OnClickListener, 
		IOnLoginListener, ICountDownListener{

	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private EditText validcodeEdit;
	private Button registerButton;
	
	/**
	 * 获取验证码按钮
	 */
	CountDownButton validcodeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initViews();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
		validcodeEdit = (EditText) findViewById(R.id.validcode_edit);
		
		// The Done key on the code field submits like the register button; other actions return
		// false so default handling runs.
		validcodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	submitRegister();
	            	return true;
	            }
	            return false;
	        }
	    });
		
		validcodeButton = (CountDownButton) findViewById(R.id.get_validcode_button);
		validcodeButton.settingCountDown(60, 1);
		validcodeButton.setOnClickListener(this);
		validcodeButton.setICountDownListener(this);
		
		registerButton = (Button) findViewById(R.id.confirm_button);
		registerButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Utility.showSoftInputWindow(mContext, phoneEdit, 200);
		
		validcodeButton.checkCountDownContinued(getPhone());
	}

	@Override 
	public void onClick(View view) {
		int id = view.getId(); 
		switch(id){
			case R.id.confirm_button:
				submitRegister();
				break;
			
			case R.id.get_validcode_button:
				if(!VerifyUtil.isPhoneEnable(mContext, phoneEdit)){
					break;
				}
				
				// A running countdown for this phone blocks another request and shows a warning
				// instead.
				if(validcodeButton.checkCountDownContinued(getPhone())){
					toastShort(R.string.warning_validcode_frequently);
				} else {
					// Dismissed by both callbacks in requestValidcode.
					Progress.showProgress(mContext);
					
					requestValidcode();
				}
				break;
		}
	}
	
	final void submitRegister() {
		//电话号码
		if (!VerifyUtil.isPhoneEnable(mContext, phoneEdit)) {
			return;
		}
		
		// 密码
		if (VerifyUtil.isPasswordEmpty(mContext, passwordEdit, "请输入密码")
				|| VerifyUtil.isPasswordEmpty(mContext, confirmPasswordEdit, "请输入确认密码")
				|| VerifyUtil.isPasswordLess(mContext, 6, passwordEdit, confirmPasswordEdit)) {
			return;
		}
		
		// Reached only after both fields pass the emptiness and length checks.
		if (!getPassword().equals(getConfirmPassword())) {
			toastShort("两次输入的密码不一致");
			return;
		}
		
		//验证码是否为空
		if(VerifyUtil.isValidcodeEmpty(mContext,validcodeEdit)){
			return;
		}
		
		Progress.showProgress(mContext);
		
		requestRegister();
	}

	private void requestRegister() {
		// Only the MD5 hash of the password is sent, here and in the login that follows.
		Query.UserQuery.register(mContext, getPhone(), MD5.makeMd5(getPassword()), 
				getValidcode(), new SimpleRespondListener<Void>() {

					@Override
					public void onSuccess(Void result) {
						
						// The progress dialog stays up; onLoginFinished dismisses it.
						loginAfterRegister();
					}

					@Override
					public void onFailure(int statusCode, String reason,
							HttpResult responseBody) {
						
						Progress.dismissProgress();
						
						toastShort(reason);
					} 
			
		});
	}
	
	/**
	 * 注册成功后登陆
	 */
	final void loginAfterRegister() {
		// This activity is the login listener, so the outcome arrives in onLoginFinished.
		Query.UserQuery.login(mContext, getPhone(), MD5.makeMd5(getPassword()), this);
	}
	
	/**
	 * 请求验证码
	 */
	private void requestValidcode() {
		Query.ValidcodeQuery.registerValidcode(mContext, getPhone(), new SimpleRespondListener<Void>() {

			@Override
			public void onSuccess(Void result) {
				Progress.dismissProgress();

				toastShort(R.string.hit_validcode_has_sent);
				// The countdown is keyed by phone, matching the checks in onResume and onClick.
				validcodeButton.countDown(getPhone());
			}

			@Override
			public void onFailure(int statusCode, String reason,
					HttpResult responseBody) {
				Progress.dismissProgress();

				toastShort(reason);
			}

		});
	}

	/**
	 * 处理登陆完成后的回调方法
	 */
	@Override
	public void onLoginFinished(boolean success) {
		Progress.dismissProgress();

		if (success) {
			performBack(Activity.RESULT_OK);
		} else {
			performBack(Activity.RESULT_CANCELED);
		}
	}
	
	@Override
	public void onCountDown(long remaining) {
		// Called on each countdown tick with the remaining count; onReset restores the original
		// label.
		validcodeButton.setText(remaining + "秒");
	}

	@Override
	public void onReset() {
		validcodeButton.setText("获取验证码");
	}

	final String getPhone() {
		return phoneEdit.getText().toString();
	}
	
	private String getPassword() {
		return passwordEdit.getText().toString();
	}

	private String getConfirmPassword() {
		return confirmPasswordEdit.getText().toString();
	}
	
	private String getValidcode(){
		return validcodeEdit.getText().toString();
	}
}
