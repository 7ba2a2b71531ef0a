/*
 * Login screen: it checks the phone and password, sends the phone with the password's MD5 through
 * Query.UserQuery.login, and closes with RESULT_OK when onLoginFinished reports success. The done
 * key on the password field and the submit button both lead to submitLogin, while the register and
 * find-password screens are started for a result.
 */
package com.brivezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.core.UserManager;
import com.brivezo.core.UserManager.IOnLoginListener;
import com.brivezo.net.query.Query;
import com.brivezo.util.MD5;
import com.brivezo.util.Progress;
import com.brivezo.util.VerifyUtil;

/**
 * 登录页面. Phone and password; returns RESULT_OK once logged in. Register and find-password log
 * in themselves, so their RESULT_OK ends this screen too.
 */
public class ActivityLogin extends ActivityBaseCommonTitle implements View.OnClickListener, IOnLoginListener {

	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_FIND_PASSWORD = 2;

	private EditText phoneEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initViews();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.edit_login_phone);
		// 上次登录的手机号
		phoneEdit.setText(UserManager.getUserName());

		passwordEdit = (EditText) findViewById(R.id.edit_login_password);
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME done action submits; returning false for other actions lets the
				// field handle them as usual.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitLogin();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.btn_login_submit).setOnClickListener(this);
		findViewById(R.id.btn_login_register).setOnClickListener(this);
		findViewById(R.id.btn_login_find_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_login_submit:
				submitLogin();
				break;
			case R.id.btn_login_register:
				// Each screen gets its own request code, so onActivityResult can tell which one
				// returned.
				startActivityForResult(new Intent(mContext, ActivityRegister.class), REQUEST_REGISTER);
				break;
			case R.id.btn_login_find_password:
				startActivityForResult(new Intent(mContext, ActivityFindPassword.class), REQUEST_FIND_PASSWORD);
				break;
		}
	}

	final void submitLogin() {
		// Validation stops at the first failing field, before any progress is shown or any request
		// is sent.
		if (!VerifyUtil.isPhoneEnable(mContext, phoneEdit)) {
			return;
		}
		if (VerifyUtil.isPasswordEmpty(mContext, passwordEdit, "请输入密码")) {
			return;
		}

		// This progress is dismissed only in onLoginFinished.
		Progress.showProgress(mContext);
		// Only the MD5 hash of the password is sent, and this activity is the listener that
		// receives onLoginFinished.
		Query.UserQuery.login(mContext, getPhone(), MD5.makeMd5(getPassword()), this);
	}

	@Override
	public void onLoginFinished(boolean success) {
		Progress.dismissProgress();

		// On failure Query has shown the server's reason; the user may try again.
		if (success) {
			performBack(Activity.RESULT_OK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 注册或找回密码后已登录
		if ((requestCode == REQUEST_REGISTER || requestCode == REQUEST_FIND_PASSWORD)
				&& resultCode == Activity.RESULT_OK) {
			// Closing here also hands RESULT_OK to whatever started the login screen, as if the
			// user had logged in on it.
			performBack(Activity.RESULT_OK);
		}
	}

	private String getPhone() {
		// The text is read at submit time, so the values sent are the ones validation just
		// checked.
		return phoneEdit.getText().toString();
	}

	private String getPassword() {
		return passwordEdit.getText().toString();
	}
}
