/*
 * Lets the user pick one cinema and hands it back to the calling screen as an activity result. A
 * cinema-list fragment, told to show a back button, is placed in the container, and this activity
 * acts as its listener. A cinema click becomes RESULT_OK with the cinema attached, and the back
 * button becomes RESULT_CANCELED.
 */
package com.brivezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.brivezo.app.ActivityBase;
import com.brivezo.model.Cinema;
import com.brivezo.ui.fragment.FragmentTabCinemas;

public class ActivityChooseCinema extends ActivityBase implements FragmentTabCinemas.IFragmentCinemaListener {

	/**
	 * Key of the result extra that holds the chosen Cinema.
	 */
	public static final String EXTRA_CHOOSE_CINEMA = "extra_choose_cinema";

	private FrameLayout container;

	private FragmentTabCinemas cinemaFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_cinema);
		initViews();
	}

	private void initViews() {
		container = (FrameLayout) findViewById(R.id.choose_cinema_container);
		// cinema fragment
		Bundle bundle = new Bundle();
		// Argument that makes the fragment show its back button, which leads to onBackClicked.
		bundle.putBoolean("key_show_back_button", true);

		cinemaFragment = new FragmentTabCinemas();
		cinemaFragment.setArguments(bundle);

		container.removeAllViews();
		replaceFragment(R.id.choose_cinema_container, cinemaFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title is set on each resume, after onCreate has placed the fragment.
		cinemaFragment.setTitle("选择影院");
	}

	@Override
	public void onBackClicked() {
		performBack(Activity.RESULT_CANCELED);
	}

	@Override
	public boolean onInterceptClickCinema(Cinema curSelectedCinema) {
		Intent data = new Intent();
		// The Cinema is put straight into the result Intent before the screen finishes.
		data.putExtra(EXTRA_CHOOSE_CINEMA, curSelectedCinema);
		setResult(Activity.RESULT_OK, data);

		finish();
		return true;
	}

}
