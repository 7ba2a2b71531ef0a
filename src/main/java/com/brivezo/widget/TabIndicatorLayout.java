/*
 * Draws an equal-width tab bar built from titles. Each tab's tag is its index, and a click goes to
 * check, which stores checkedIndex, recolors the tabs and notifies the listener. The line under
 * the checked tab is painted in dispatchDraw after the children, from that tab's left and right
 * bounds, so it follows the layout without a view of its own.
 */
package com.brivezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 横向等宽的标签栏，选中的标签文字高亮，下方画一条指示线。
 */
public class TabIndicatorLayout extends LinearLayout implements View.OnClickListener {

	private static final int COLOR_CHECKED = Color.parseColor("#FF6600");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");

	private final Paint indicatorPaint = new Paint();
	private int checkedIndex = -1;
	private IOnTabChangedListener mListener;

	public TabIndicatorLayout(Context context) {
		super(context);
		init();
	}

	public TabIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		indicatorPaint.setColor(COLOR_CHECKED);
	}

	/**
	 * 每个标题一个标签，默认选中第一个
	 */
	public void setTabs(String[] titles) {
		removeAllViews();
		int padding = dp2px(10);
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(0, padding, 0, padding);
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Zero width with weight 1 gives every tab an equal share.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The first tab is selected without a listener call; with no titles -1 means no tab is
		// selected and no indicator is drawn.
		checkedIndex = titles.length > 0 ? 0 : -1;
		updateTabs();
	}

	public void setIOnTabChangedListener(IOnTabChangedListener l) {
		mListener = l;
	}

	/**
	 * 选中第which个标签；选中发生变化时通知checked(which)
	 */
	public void check(int which) {
		// The same index, or one outside the tabs, is ignored without a callback.
		if (which == checkedIndex || which < 0 || which >= getChildCount()) {
			return;
		}
		checkedIndex = which;
		updateTabs();
		if (mListener != null) {
			mListener.checked(which);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in setTabs.
		check((Integer) v.getTag());
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(i == checkedIndex);
			((TextView) child).setTextColor(i == checkedIndex ? COLOR_CHECKED : COLOR_NORMAL);
		}
		// Redraws so dispatchDraw moves the indicator to the new tab.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (checkedIndex >= 0 && checkedIndex < getChildCount()) {
			View tab = getChildAt(checkedIndex);
			// A 2 dp line along the bottom edge of the bar.
			int height = dp2px(2);
			canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
		}
	}

	private int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface IOnTabChangedListener {
		void checked(int which);
	}
}
