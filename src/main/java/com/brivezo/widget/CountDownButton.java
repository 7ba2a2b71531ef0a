/*
 * Shows a per-phone code countdown through a listener. End times live in a static map keyed by
 * phone and measured with elapsedRealtime, so they outlive any one button. countDown stores an end
 * and starts ticking, and checkCountDownContinued resumes from a stored end. tick reposts itself
 * on the handler until no time is left, then drops the entry and calls onReset. Detaching stops
 * this button's ticks but keeps the map entry.
 */
package com.brivezo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取验证码按钮：按手机号倒计时。
 * 倒计时的结束时间按手机号保存在进程内，新打开的页面通过checkCountDownContinued继续显示。
 */
public class CountDownButton extends Button {

	/** 手机号 -> 倒计时结束时间(SystemClock.elapsedRealtime) */
	private static final Map<String, Long> sCountDownEnds = new HashMap<String, Long>();

	private int totalSeconds = 60;
	private int stepSeconds = 1;

	/** 本按钮正在显示的手机号，null表示没有倒计时 */
	private String countingPhone;
	private ICountDownListener mListener;

	private final Handler handler = new Handler();
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CountDownButton(Context context) {
		super(context);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param totalSec 倒计时总秒数
	 * @param stepSec 每次回调的间隔秒数
	 */
	public void settingCountDown(int totalSec, int stepSec) {
		totalSeconds = totalSec;
		// A step of zero or less becomes 1 second, so the repost delay never comes from a zero
		// step.
		stepSeconds = stepSec > 0 ? stepSec : 1;
	}

	public void setICountDownListener(ICountDownListener l) {
		mListener = l;
	}

	/**
	 * 验证码已发送到phone，开始倒计时
	 */
	public void countDown(String phone) {
		// A null phone is stored under the same key as an empty one.
		String key = phone == null ? "" : phone;
		sCountDownEnds.put(key, SystemClock.elapsedRealtime() + totalSeconds * 1000L);
		start(key);
	}

	/**
	 * phone的倒计时是否还在进行。进行中时本按钮继续显示它的倒计时。
	 */
	public boolean checkCountDownContinued(String phone) {
		String key = phone == null ? "" : phone;
		if (remainingMillis(key) <= 0) {
			sCountDownEnds.remove(key);
			return false;
		}
		// Only a different phone restarts, so a button already showing this phone keeps its single
		// pending tick.
		if (!key.equals(countingPhone)) {
			start(key);
		}
		return true;
	}

	private long remainingMillis(String key) {
		Long end = sCountDownEnds.get(key);
		return end == null ? 0 : end - SystemClock.elapsedRealtime();
	}

	private void start(String key) {
		// Removing any pending tick first keeps one chain of ticks per button.
		handler.removeCallbacks(tickRunnable);
		countingPhone = key;
		tick();
	}

	private void tick() {
		if (countingPhone == null) {
			return;
		}
		long remaining = remainingMillis(countingPhone);
		if (remaining <= 0) {
			// Ended entries are removed, so later checks for the phone return false.
			sCountDownEnds.remove(countingPhone);
			countingPhone = null;
			if (mListener != null) {
				mListener.onReset();
			}
			return;
		}
		if (mListener != null) {
			// 剩余秒数向上取整：刚开始时为totalSec
			mListener.onCountDown((remaining + 999) / 1000);
		}
		// Waits the step or the rest, whichever is shorter. With a 1 s step and 2300 ms left,
		// roughly 3, 2 and 1 are shown, then 300 ms later onReset runs.
		handler.postDelayed(tickRunnable, Math.min(stepSeconds * 1000L, remaining));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The end times stay in sCountDownEnds; only this button stops showing them.
		handler.removeCallbacks(tickRunnable);
		countingPhone = null;
	}

	public interface ICountDownListener {
		/** @param remaining 剩余秒数 */
		void onCountDown(long remaining);

		/** 倒计时结束 */
		void onReset();
	}
}
