package com.brivezo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 广告条：一个填满自身的ViewPager，翻页显示给定的PagerAdapter。
 */
public class BannerLayout extends FrameLayout {

	private ViewPager viewPager;

	public BannerLayout(Context context) {
		super(context);
		init(context);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		// ViewPager keeps its page state by id, so it gets one of its own.
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(PagerAdapter adapter) {
		// The same adapter is set again on every resume; the pager is left as it is then.
		if (viewPager.getAdapter() != adapter) {
			viewPager.setAdapter(adapter);
		}
	}
}
