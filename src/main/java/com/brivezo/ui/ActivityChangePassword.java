/*
 * Runs the change-password screen: three fields are checked locally, and only then does a two-step
 * network sequence start. submit validates the input and shows a progress indicator.
 * changePassword sends MD5 digests of the old and new passwords. On success, sendLogin logs in
 * again with the new password, syncs data and closes the screen. The progress indicator spans both
 * requests and is closed by whichever step ends the sequence.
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
import com.brivezo.core.UMeng;
import com.brivezo.core.UserManager;
import com.brivezo.model.User;
import com.brivezo.net.query.IQueryListener;
import com.brivezo.net.query.Query;
import com.brivezo.net.query.Wrapper;
import com.brivezo.util.MD5;
import com.brivezo.util.Progress;
import com.brivezo.util.Utility;
import com.brivezo.util.VerifyUtil;

public class ActivityChangePassword extends ActivityBaseCommonTitle implements View.OnClickListener {

	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_password);
		initViews();
	}

	private void initViews() {
		oldPasswordInput = (EditText) findViewById(R.id.accounts_editpwd_input_oldpsd);
		newPasswordInput = (EditText) findViewById(R.id.accounts_editpwd_input_newpsd);
		confirmPasswordInput = (EditText) findViewById(R.id.accounts_editpwd_input_repsd);
		// Pressing the keyboard's done action in the confirm field submits, just like the button.
		// Returning false lets the editor still run its default handling for that action.
		confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
				}
				return false;
			}
		});
		submitButton = (Button) findViewById(R.id.accounts_editpwd_button_confirm);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are cleared on every resume, so anything typed before leaving the screen is
		// gone when it returns.
		oldPasswordInput.setText("");
		newPasswordInput.setText("");
		confirmPasswordInput.setText("");

		// Opens the keyboard on the old-password field, which is the first one checked in submit.
		Utility.showSoftInputWindow(mContext, oldPasswordInput, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accounts_editpwd_button_confirm:
			submit();
			break;
		default:
			break;
		}
	}

	final void submit() {
		// 旧密码为空、新密码为空、新密码确认密码为空
		if (VerifyUtil.isPasswordEmpty(mContext, oldPasswordInput, "请输入现有密码")) {
			return;
		} else if (VerifyUtil.isPasswordEmpty(mContext, newPasswordInput, "请输入新密码")) {
			return;
		} else if (VerifyUtil.isPasswordEmpty(mContext, confirmPasswordInput, "请输入确认密码")) {
			return;
		} else if (VerifyUtil.isPasswordLess(mContext, 6, oldPasswordInput, newPasswordInput, confirmPasswordInput)) {// 密码长度检测
			return;
		} else if (!getNewPassword().equals(getConfirmPassword())) {// 两次密码输入一致性
			toastShort("两次输入的密码不一致哦~");
			return;
		} else {
			UMeng.event(mContext, "event_editpsw");
		}
		Utility.hideSoftInputWindow(this);

		// This progress indicator is not closed here. It stays up until changePassword fails or
		// the follow-up login answers.
		Progress.showProgress(mContext);
		changePassword();
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		// Both passwords go out as MD5 digests of the field text rather than the text itself.
		Query.UserQuery.changePassword(mContext, MD5.makeMd5(getOldPassword()),
				MD5.makeMd5(getNewPassword()), new IQueryListener<Void>() {

					@Override
					public void onQueryStart(Bundle param) {
					}

					@Override
					public void onQueryEnd(Wrapper wrapper, Bundle param) {
						// On success the progress indicator stays open and the re-login starts.
						if (Utility.checkResultWrapper(mContext, wrapper)) {
							sendLogin();
						} else {
							Progress.closeProgress();
						}
					}
				});
	}

	/**
	 * 重新登陆
	 */
	protected void sendLogin() {
		// The new password is read from its field again, so the field must still hold the same
		// text that was used for the change.
		Query.UserQuery.login(mContext, UserManager.getUserName(),
				MD5.makeMd5(getNewPassword()), new IQueryListener<User>() {

					@Override
					public void onQueryStart(Bundle param) {
					}

					@Override
					public void onQueryEnd(Wrapper wrapper, Bundle param) {
						Progress.closeProgress();

						// Only a successful login syncs data and closes the screen. On failure the
						// screen stays open with the fields still filled.
						if (Utility.checkResultWrapper(mContext, wrapper)) {
							Progress.synchronizeData(mContext);
							finish();
						}
					}
				});
	}

	private String getOldPassword() {
		return oldPasswordInput.getText().toString();
	}

	private String getNewPassword() {
		return newPasswordInput.getText().toString();
	}

	private String getConfirmPassword() {
		return confirmPasswordInput.getText().toString();
	}

}
