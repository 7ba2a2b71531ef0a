/*
 * Base activity that subclasses extend to share lifecycle logging, fragment lookup and
 * replacement, transition animations on each start and finish, and back-key handling. onCreate
 * fills mContext and mManager, and the helpers below read them, so those helpers work only after
 * super.onCreate has run. A back press flows from onKeyDown through performBackPressed to
 * performBack, which sets the result and calls the overridden finish, so closing by the back key
 * also plays the finish animation. The resource, toast and screen-size helpers pass mContext on to
 * shared utility classes.
 */
package com.brivezo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivezo.core.Configurators;
import com.brivezo.core.UMeng;
import com.brivezo.lib.special.movie.R;
import com.brivezo.log.Log;
import com.brivezo.util.Progress;
import com.brivezo.util.ResourceUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.util.ToastUtil;
import com.brivezo.util.Utility;

public class ActivityBase extends AppCompatActivity {

	public Context mContext;
	protected FragmentManager mManager;
	
	/**
	 * Built from the runtime class, so each subclass logs under its own tag; a subclass named
	 * MainActivity logs as "ui.MainActivity".
	 */
	public final String TAG = "ui." + this.getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d(TAG, "onCreate");
	    mContext = this;
	    mManager = getSupportFragmentManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		UMeng.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.w(TAG, "onPause");

		// UMeng.pause here pairs with UMeng.resume in onResume, both called with this same
		// activity.
		UMeng.pause(this);
		// Hiding the soft keyboard and dismissing the shared progress indicator here keeps neither
		// on screen once the activity leaves the foreground.
		Utility.hideSoftInputWindow(this);
		Progress.dismissProgress();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    Log.i(TAG, "onNewIntent");
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Log.e(TAG, "onDestroy");
	}
	
	/**
	 * 替换显示某个Fragment
	 * @param id 替换的View的id
	 * @param fragment 对应的Fragment
	 */
	protected void replaceFragment(final int id, final Fragment fragment) {
		// A null fragment is ignored and no transaction is begun.
		if(fragment != null) {
			FragmentTransaction transaction = mManager.beginTransaction();
			transaction.replace(id, fragment);
			// commitAllowingStateLoss lets the commit run even after onSaveInstanceState without
			// throwing, but the replacement may then be lost if the activity is recreated.
			transaction.commitAllowingStateLoss();
		}
	}
	
	protected Fragment getFragmentByTag(final int strId) {
		// Resolves the string resource to its text and looks the fragment up by that text, so the
		// tag used when the fragment was added must equal the resource text.
		return getFragmentByTag(TextUtil.getString(this, strId));
	}
	
	protected Fragment getFragmentByTag(final String tag) {
		return mManager.findFragmentByTag(tag);
	}
	
	protected <T> T getFragmentByTag(final Object tag, Class<T> clazz) {
		// clazz is only checked for null and fixes the return type; the fragment found by
		// tag.toString() is cast without being compared to clazz, and a null tag, a null class or
		// no match all give null.
		if(tag != null && clazz != null) {
			return (T) mManager.findFragmentByTag(tag.toString());
		}
		return null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Log.i(TAG, "onRestoreInstanceState");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    Log.i(TAG, "onActivityResult");
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition must follow the start call directly to replace the default
		// transition for it.
		overridePendingTransition(R.anim.activity_start_enter, R.anim.activity_start_exit);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_start_enter, R.anim.activity_start_exit);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_exit);
	}

	/**
	 * Calls super.startActivity, so this class's own startActivity override and its default
	 * animation are skipped and only enterAnim and exitAnim apply.
	 */
	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		super.startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Calls super.finish, so the default finish animation from the finish override is skipped in
	 * favour of the given pair.
	 */
	public void finish(int enterAnim, int exitAnim) {
		super.finish();
		overridePendingTransition(enterAnim, exitAnim);
	}

	protected final String formatString(int resId, Object object) {
		return TextUtil.formatString(mContext, resId, object);
	}
	
	protected final String formatStrings(int resId, Object... objects){
		return TextUtil.formatStrings(mContext, resId, objects);
	}

	protected final int dp2px(int dp) {
		return ResourceUtil.dp2px(mContext, dp);
	}

	protected final int dimen2px(int dimenRid) {
		return ResourceUtil.dimen2px(mContext, dimenRid);
	}

	protected final Animation loadAnimation(int id) {
		return AnimationUtils.loadAnimation(mContext, id);
	}
	
	public final void toastShort(int msgId){
		ToastUtil.showShort(mContext, msgId);
	}
	
	public final void toastShort(String msg){
		ToastUtil.showShort(mContext, msg);
	}
	
	protected final void toastLong(int msgId){
		ToastUtil.showLong(mContext, msgId);
	}
	
	protected final void toastLong(String msg){
		ToastUtil.showLong(mContext, msg);
	}

	protected final int getScreenWidth() {
		return Configurators.getScreenWidth(mContext);
	}

	protected final int getScreenHeight() {
		return Configurators.getScreenHeight(mContext);
	}

	protected final int getStatusBarHeight() {
		return Configurators.getStatusBarHeight(mContext);
	}
	
	/**
	 * Subclass hook: return true to consume the back press and keep the activity open; the default
	 * false lets performBackPressed cancel and finish.
	 */
	protected boolean onBackButtonPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and it never reaches the superclass, so
		// performBackPressed replaces the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			performBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void performBackPressed() {
		if(!onBackButtonPressed()) {
			performBack(Activity.RESULT_CANCELED, null);
		}
	}

	public void performBack(int resultCode) {
		performBack(resultCode, null);
	}
	
	protected void performBack(int resultCode, Intent intent) {
		// A null intent uses the one-argument setResult, so no data Intent is returned; finish
		// then goes through the overridden finish and plays the finish animation.
		if(intent == null) {
			setResult(resultCode);
		} else {
			setResult(resultCode, intent);
		}
		finish();
	}
}
