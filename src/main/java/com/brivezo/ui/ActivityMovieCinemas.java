/*
 * Hosts FragmentTabCinemas for the movie passed under "extra_data", giving it the movie and a flag
 * to show its back button. The fragment's back click finishes this screen, and every cinema click
 * returns false from onInterceptClickCinema.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.brivezo.app.ActivityBase;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.ui.fragment.FragmentTabCinemas;

/**
 * 对{@link com.brivezo.ui.fragment.FragmentTabCinemas}的封装，显示指定电影的影院。
 */
public class ActivityMovieCinemas extends ActivityBase implements
		FragmentTabCinemas.IFragmentCinemaListener {
	private FrameLayout container;

	private Movie movie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_cinemas);
		
		movie = (Movie)getIntent().getSerializableExtra("extra_data");
		
		showCinemasFragment();
	}
	
	private void showCinemasFragment(){
		container = (FrameLayout) findViewById(R.id.layout_cinemas_container);
	
		Bundle arguments = new Bundle();
		arguments.putSerializable("key_movie", movie);
		arguments.putBoolean("key_show_back_button", true);
		FragmentTabCinemas fTabCinema = new FragmentTabCinemas();
		fTabCinema.setArguments(arguments);
		
		// Any views left in the container are removed before the fragment is put there.
		container.removeAllViews();
		replaceFragment(R.id.layout_cinemas_container, fTabCinema);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public boolean onInterceptClickCinema(Cinema cinema) {
		return false;
	}
}
