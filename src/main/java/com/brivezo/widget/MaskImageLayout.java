/*
 * Provides a full-screen image mask: a ViewPager filling the layout, with an index label at the
 * bottom. showImage positions the pager and makes the mask visible. onPageSelected compares
 * against currentPosition to report the direction and first or last page. Single taps are caught
 * in dispatchTouchEvent before the pager sees them, and they hide the mask and call onDismiss.
 * setMaskAdapter must come before showImage for the label to show a count.
 */
package com.brivezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 全屏图片浮层：左右滑动切换图片，底部显示“当前/总数”，单击关闭。
 */
public class MaskImageLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView indexView;
	private GestureDetector tapDetector;
	private IOnImageChangeListener mListener;
	/** 上一次显示的图片位置 */
	private int currentPosition;

	public MaskImageLayout(Context context) {
		super(context);
		init(context);
	}

	public MaskImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		// A generated id lets the ViewPager save and restore its page state.
		viewPager.setId(View.generateViewId());
		viewPager.addOnPageChangeListener(this);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indexView = new TextView(context);
		indexView.setTextColor(Color.WHITE);
		// 16 dp, truncated to whole pixels.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		indexView.setPadding(padding, padding, padding, padding);
		addView(indexView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				dismiss();
				return true;
			}
		});
	}

	public void setMaskAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
	}

	public void setIOnImageChangeListener(IOnImageChangeListener l) {
		mListener = l;
	}

	/**
	 * 显示浮层并定位到position的图片
	 */
	public void showImage(int position) {
		// Set before setCurrentItem, so any onPageSelected that call fires sees last == position
		// and reports no move.
		currentPosition = position;
		viewPager.setCurrentItem(position, false);
		updateIndex();
		setVisibility(View.VISIBLE);
	}

	private void dismiss() {
		setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onDismiss();
		}
	}

	private void updateIndex() {
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// The label is 1-based: item 0 of 5 shows "1/5"; with no adapter or no items it is empty.
		indexView.setText(count == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + count);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pager consumes the touches, so taps are watched here before it sees them. A swipe is
		// not a tap. Every touch is kept from the screen below the mask.
		tapDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public void onPageSelected(int position) {
		// A jump from 2 to 0 calls movePrevious(2, 0) and then onMovedFirst. The label updates
		// even without a listener.
		int last = currentPosition;
		currentPosition = position;
		updateIndex();
		if (mListener == null || last == position) {
			return;
		}
		if (position < last) {
			mListener.movePrevious(last, position);
		} else {
			mListener.moveNext(last, position);
		}
		if (position == 0) {
			mListener.onMovedFirst();
		}
		// A page was selected, so the adapter is set here.
		if (position == viewPager.getAdapter().getCount() - 1) {
			mListener.onMovedLast();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface IOnImageChangeListener {
		/** 移到了第一张 */
		void onMovedFirst();

		/** 移到了最后一张 */
		void onMovedLast();

		/**
		 * Gets the position shown before the swipe and the one now shown.
		 */
		void movePrevious(int lastImagePosition, int currentImagePosition);

		void moveNext(int lastImagePosition, int currentImagePosition);

		/** 浮层被单击关闭 */
		void onDismiss();
	}
}
