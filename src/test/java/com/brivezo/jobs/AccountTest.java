/*
 * Drives the account screens under Robolectric against the server AppTest starts, typing into
 * fields and clicking buttons, then checking toasts, whether the screen finished with RESULT_OK,
 * and UserManager's login state. Server-side effects are checked separately through api, and
 * serverLogin turns a direct login into its errorCode: 0 on success, 403 for a wrong password and
 * 404 for an unknown phone, as these asserts use them. refused covers checks the screen makes at
 * once, without the server. finishes and waitToast cover replies that come back on the main looper
 * later, so they poll through waitFor.
 */
package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.brivezo.AppTest;
import com.brivezo.app.ActivityController;
import com.brivezo.core.UserManager;
import com.brivezo.hengdian.R;
import com.brivezo.ui.ActivityChangePassword;
import com.brivezo.ui.ActivityCouponManager;
import com.brivezo.ui.ActivityFindPassword;
import com.brivezo.ui.ActivityHomepager;
import com.brivezo.ui.ActivityLogin;
import com.brivezo.ui.ActivityRegister;
import com.brivezo.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Account: the tab, login, register, find and change password, logout; then the rules they rest on.
 * One server for the class: a test that changes a password uses a user of its own.
 */
public class AccountTest extends AppTest {

	@Test
	public void accountTabLogsInAndOut() throws Exception {
		// A saved city is set before the home screen is built.
		selectCity("5", "金华");
		org.robolectric.android.controller.ActivityController<ActivityHomepager> homeController =
				Robolectric.buildActivity(ActivityHomepager.class).setup();
		ActivityHomepager home = homeController.get();
		((ViewGroup) home.findViewById(R.id.rlv_tab_main)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Nobody logged in: the tab opens the login screen for result
		Intent intent = next(home, ActivityLogin.class);
		// The request code has to be REQUEST_CODE_LOGIN for the later receiveResult to reach the
		// right handler.
		assertEquals(ActivityController.REQUEST_CODE_LOGIN, shadowOf(home).getNextStartedActivityForResult().requestCode);
		Button loginButton = (Button) home.findViewById(R.id.btn_login);
		assertEquals("登录", loginButton.getText().toString());

		ActivityLogin login = start(ActivityLogin.class, intent);
		type(login, R.id.edit_login_phone, PHONE);
		type(login, R.id.edit_login_password, PASSWORD);
		finishes(login, R.id.btn_login_submit);
		assertTrue(UserManager.isLogin());
		assertEquals(PHONE, UserManager.getUserName());
		// Delivering the result and then pausing and resuming makes home show the new login state,
		// as the button text check expects.
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		homeController.pause().resume();
		assertEquals("退出登录", loginButton.getText().toString());
		home.findViewById(R.id.btn_coupon).performClick();
		next(home, ActivityCouponManager.class);

		loginButton.performClick();
		// The logout asks for confirmation; clicking the positive button performs it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UserManager.isLogin());
		assertEquals("登录", loginButton.getText().toString());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Logged out, the entries need a login again
		for (int id : new int[] { R.id.btn_change_password, R.id.btn_mem_card, R.id.btn_coupon, R.id.btn_ticket_order, R.id.btn_login }) {
			home.findViewById(id).performClick();
			next(home, ActivityLogin.class);
		}
	}

	/** A new user's empty password is refused with a message; then the phone and the server's refusal */
	@Test
	public void loginRefusesEmptyAndWrongInput() throws Exception {
		ActivityLogin login = start(ActivityLogin.class, null);
		// Checks run in order: phone empty, phone not a full number, then password empty, each
		// refused without the server.
		refused(login, R.id.btn_login_submit, "请输入手机号码");
		type(login, R.id.edit_login_phone, "1390000");
		refused(login, R.id.btn_login_submit, "请输入正确的手机号码");
		type(login, R.id.edit_login_phone, "13900000009");
		refused(login, R.id.btn_login_submit, "请输入密码");
		type(login, R.id.edit_login_phone, PHONE);
		type(login, R.id.edit_login_password, "654321");
		// A full phone and password pass the local checks, so the refusal comes from the server
		// and must be waited for.
		login.findViewById(R.id.btn_login_submit).performClick();
		waitToast("密码错误");
		assertFalse(UserManager.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerNeedsTheSmsCode() throws Exception {
		final String phone = "13900000001";
		ActivityLogin login = start(ActivityLogin.class, null);
		login.findViewById(R.id.btn_login_register).performClick();
		Intent intent = next(login, ActivityRegister.class);
		ActivityRegister register = start(ActivityRegister.class, intent);
		type(register, R.id.phone_edit, phone);
		register.findViewById(R.id.get_validcode_button).performClick();
		waitToast("验证码已发送，请注意查收短信");
		// lastSmsCode reads the code the test server sent to this phone.
		final String code = server.lastSmsCode(phone);
		// The button text shows the countdown starting at 60 seconds.
		assertEquals("60秒", ((Button) register.findViewById(R.id.get_validcode_button)).getText().toString());
		// Not again while the countdown runs
		refused(register, R.id.get_validcode_button, "验证码已发送，请稍后再获取");
		// The refused second request left the code unchanged.
		assertEquals(code, server.lastSmsCode(phone));

		refused(register, R.id.confirm_button, "请输入密码");
		type(register, R.id.password_edit, "12345");
		type(register, R.id.confirm_password_edit, "12345");
		refused(register, R.id.confirm_button, "密码长度不能少于6位");
		type(register, R.id.password_edit, "abcdef");
		type(register, R.id.confirm_password_edit, "abcdeg");
		refused(register, R.id.confirm_button, "两次输入的密码不一致");
		type(register, R.id.confirm_password_edit, "abcdef");
		refused(register, R.id.confirm_button, "请输入验证码");
		// Picks a code sure to differ from the one the server sent.
		type(register, R.id.validcode_edit, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.confirm_button).performClick();
		waitToast("验证码错误");
		assertFalse(UserManager.isLogin());
		// A 404 from a direct login shows the wrong code created no account.
		assertEquals(404, serverLogin(phone, "abcdef"));

		type(register, R.id.validcode_edit, code);
		finishes(register, R.id.confirm_button);
		assertEquals(phone, UserManager.getUserName());
		assertEquals(0, serverLogin(phone, "abcdef"));
		// Registered and logged in: the login screen closes too
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void findPasswordResetsItWithTheSmsCode() throws Exception {
		final String phone = "13900000002";
		// The user is made directly on the server with its own phone, so a password change cannot
		// affect other tests.
		arrangeUser(phone, "111111");
		ActivityLogin login = start(ActivityLogin.class, null);
		login.findViewById(R.id.btn_login_find_password).performClick();
		ActivityFindPassword find = start(ActivityFindPassword.class, next(login, ActivityFindPassword.class));
		type(find, R.id.edit_phone, phone);
		find.findViewById(R.id.btn_tip_validcode).performClick();
		waitToast("验证码已发送，请注意查收短信");
		type(find, R.id.edit_newpassword, "222222");
		type(find, R.id.edit_confirm_password, "222223");
		type(find, R.id.edit_validcode, server.lastSmsCode(phone));
		// Only Done or Enter submits; Next comes without a key event
		((EditText) find.findViewById(R.id.edit_validcode)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// Mismatched passwords are refused before any request is sent.
		refused(find, R.id.btn_submit, "两次输入的密码不一致");
		type(find, R.id.edit_confirm_password, "222222");
		finishes(find, R.id.btn_submit);
		assertEquals(phone, UserManager.getUserName());
		assertEquals(0, serverLogin(phone, "222222"));
		// The old password now gets 403, so the reset replaced it.
		assertEquals(403, serverLogin(phone, "111111"));
	}

	@Test
	public void changePasswordChecksOldAndNew() throws Exception {
		final String phone = "13900000003";
		arrangeUser(phone, "111111");
		ActivityLogin login = start(ActivityLogin.class, null);
		type(login, R.id.edit_login_phone, phone);
		type(login, R.id.edit_login_password, "111111");
		finishes(login, R.id.btn_login_submit);

		final ActivityChangePassword change = start(ActivityChangePassword.class, null);
		refused(change, R.id.accounts_editpwd_button_confirm, "请输入现有密码");
		type(change, R.id.accounts_editpwd_input_oldpsd, "111111");
		type(change, R.id.accounts_editpwd_input_newpsd, "22222");
		type(change, R.id.accounts_editpwd_input_repsd, "22222");
		refused(change, R.id.accounts_editpwd_button_confirm, "密码长度不能少于6位");
		type(change, R.id.accounts_editpwd_input_newpsd, "222222");
		type(change, R.id.accounts_editpwd_input_repsd, "222223");
		refused(change, R.id.accounts_editpwd_button_confirm, "两次输入的密码不一致哦~");
		// The new passwords now match, so this request reaches the server and fails only on the
		// old password.
		type(change, R.id.accounts_editpwd_input_oldpsd, "333333");
		type(change, R.id.accounts_editpwd_input_repsd, "222222");
		change.findViewById(R.id.accounts_editpwd_button_confirm).performClick();
		waitToast("原密码错误");
		assertFalse(change.isFinishing());
		// After the server's refusal the progress dialog must be closed again.
		assertFalse("progress closed", ShadowDialog.getLatestDialog().isShowing());

		type(change, R.id.accounts_editpwd_input_oldpsd, "111111");
		change.findViewById(R.id.accounts_editpwd_button_confirm).performClick();
		// The screen closes only after the change and the new login, so the test polls rather than
		// checking at once.
		waitFor("the new login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertTrue(UserManager.isLogin());
		assertEquals(0, serverLogin(phone, "222222"));
		assertEquals(403, serverLogin(phone, "111111"));
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen refuses at once with the message, and stays */
	private static void refused(Activity a, int button, String message) {
		// Clearing the toast first means a toast from an earlier step cannot pass this check.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** The screen asks the server and closes with RESULT_OK */
	private static void finishes(final Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		waitFor("the screen closing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// Reaching RESULT_OK, not just finishing, is what counts as success.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	private static void waitToast(final String message) throws Exception {
		waitFor("toast " + message, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast's text is compared, and nothing is reset here.
				return message.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static int serverLogin(String phone, String password) throws Exception {
		// A failed login comes back as a nonzero errorCode in the reply, and that code is
		// returned.
		return api("action", "user_Login", "mobile", phone, "password", MD5.makeMd5(password)).getIntValue("errorCode");
	}

	/** A user of the test's own, made on the server directly */
	private static void arrangeUser(String phone, String password) throws Exception {
		// Asking for a code first gives lastSmsCode a value for the registration that follows.
		api("action", "validcode_Register", "mobile", phone);
		api("action", "user_Register", "mobile", phone, "password", MD5.makeMd5(password), "validcode", server.lastSmsCode(phone));
	}
}
