package com.brivezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 排期页面：每个日期一页，日期作为PagerSlidingTabStrip的标题。
 * A state adapter removes its pages when the pager gets a new adapter, so the pages of the
 * previous movie are not found again by tag (as FragmentPagerAdapter would do).
 */
public class AdapterFragmentPlan extends FragmentStatePagerAdapter {

	private final Fragment[] pages;
	private final List<String> titles;

	public AdapterFragmentPlan(FragmentManager fm, Fragment[] pages, List<String> titles) {
		super(fm);
		this.pages = pages;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
