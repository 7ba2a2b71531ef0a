/*
 * Hosts the movie section: a city label, a two-tab indicator and a ViewPager holding the
 * now-showing and coming-soon pages. The tab indicator and the pager drive each other: a tab tap
 * scrolls the pager, and a page change checks the tab. The city label is rewritten on every resume
 * from MovieApp's selected city, and tapping it opens the city chooser. The pager adapter stores
 * its pages in showingFragment and comingFragment, which lets refreshShowingMovieIfNecessary reach
 * the now-showing page.
 */
package com.brivezo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivezo.app.FragmentBase;
import com.brivezo.app.MovieApp;
import com.brivezo.ui.ActivityChooseCity;
import com.brivezo.ui.ActivityCtrl;
import com.brivezo.widget.TabIndicatorLayout;
import com.brivezo.widget.TabIndicatorLayout.IOnTabChangedListener;

/**
 * 电影界面
 * -- 分类 ：
 * 正在上映，即将上映
 */
public class FragmentTabMovie extends FragmentBase
			implements OnPageChangeListener, View.OnClickListener, IOnTabChangedListener
{
	/**
	 * The tab labels; their count also sets the pager's page count, and index 0 must stay the
	 * now-showing page that getItem and instantiateItem assume.
	 */
	private static final String[] tabTitles = new String[] { "正在上映", "即将上映" };

	private MovieFragmentAdapter pagerAdapter;

	private LinearLayout cityLayout;
	private TextView cityNameView;
	
	private TabIndicatorLayout tabIndicator;
	private ViewPager viewPager;

	public FragmentTabMovie()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.movie_main, container, false);
		initViews(view);
		return view;
	}
	
	private void initViews(View view)
	{
		cityLayout = (LinearLayout) view.findViewById(R.id.lay_city_select);
		cityLayout.setOnClickListener(this);

		cityNameView = (TextView) view.findViewById(R.id.tv_city);
		
		tabIndicator = (TabIndicatorLayout) view.findViewById(R.id.lay_tab_indicator);
		tabIndicator.setTabs(tabTitles);
		tabIndicator.setIOnTabChangedListener(this);
		
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		pagerAdapter = new MovieFragmentAdapter(this, getChildFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.vp_content);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on each resume, so a city picked in the chooser shows on return.
		updateCityName();
	}
	
	private void updateCityName()
	{
		if (!MovieApp.isSelectedCity())
		{
			cityNameView.setText("未选择城市");
		}
		else
		{
			cityNameView.setText(MovieApp.getSelectedCityName());
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.lay_city_select:
			ActivityCtrl.gotoSimple(mContext, ActivityChooseCity.class);
			break;
		}
	}
	
	@Override
	public void checked(int which)
	{
		// Called by the tab indicator with the tapped index; when the page changes, onPageSelected
		// then checks the same tab.
		viewPager.setCurrentItem(which, true);
	}

	@Override
	public void onPageSelected(int position)
	{
		tabIndicator.check(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	/** 切换到正在上映页 */
	public void onChangeComingPager()
	{
		viewPager.setCurrentItem(0, true);
	}

	FragmentShowingMovie showingFragment;
	FragmentComingMovie comingFragment;

	class MovieFragmentAdapter extends FragmentPagerAdapter
	{
		final FragmentTabMovie	movieTab;
		FragmentManager fragmentManager;

		public MovieFragmentAdapter(FragmentTabMovie movieTab, FragmentManager fm)
		{
			super(fm);
			this.movieTab = movieTab;
			fragmentManager = fm;
		}

		/**
		 * Caches pages in the outer fields for refreshShowingMovieIfNecessary.
		 * FragmentPagerAdapter calls getItem only when it holds no fragment for the position, so
		 * a page restored by the manager is taken into its field in instantiateItem.
		 */
		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			if (position == 0)
			{
				if (movieTab.showingFragment == null)
				{
					movieTab.showingFragment = new FragmentShowingMovie();
				}
				fragment = movieTab.showingFragment;
			}
			else if (position == 1)
			{
				if (movieTab.comingFragment == null)
				{
					movieTab.comingFragment = new FragmentComingMovie();
				}
				fragment = movieTab.comingFragment;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// super returns the fragment the manager already holds for this position when there is
			// one, so showingFragment keeps pointing at the live page after a restore.
			Object fragment = super.instantiateItem(container, position);
			if (position == 0)
			{
				movieTab.showingFragment = (FragmentShowingMovie) fragment;
			}
			return fragment;
		}
		
		@Override
		public int getCount()
		{
			return tabTitles.length;
		}
	}
	
	protected void refreshShowingMovieIfNecessary() {
		// Refreshes only while the now-showing page is on screen and has been created; otherwise
		// it does nothing.
		if(viewPager.getCurrentItem() == 0 && showingFragment != null)
		{
			showingFragment.refreshShowingMovie();
		}
	}
	
	public void onShowingPagerChange()
	{
		// Moves the pager to the coming-soon page, index 1.
		viewPager.setCurrentItem(1, true);
	}
}
