package com.brivezo.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivezo.lib.special.movie.R;

/**
 * Activity with a TitleLayout above its content, titled from the activity label (getTitle()).
 * The title's back button goes through performBackPressed.
 */
public class ActivityBaseCommonTitle extends ActivityBase {

	protected TitleLayout layTitleBar;

	private RelativeLayout rootView;

	@Override
	public void setContentView(int layoutResID) {
		rootView = new RelativeLayout(this);

		layTitleBar = new TitleLayout(this);
		layTitleBar.setId(R.id.lay_common_title);
		rootView.addView(layTitleBar, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View content = getLayoutInflater().inflate(layoutResID, rootView, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.lay_common_title);
		rootView.addView(content, params);

		super.setContentView(rootView);

		CharSequence title = getTitle();
		layTitleBar.setTitle(title == null ? "" : title.toString());
	}

	public void setTitleText(String title) {
		layTitleBar.setTitle(title);
	}

	/** The RelativeLayout holding the title bar and the content. */
	public ViewGroup getRootView() {
		return rootView;
	}
}
