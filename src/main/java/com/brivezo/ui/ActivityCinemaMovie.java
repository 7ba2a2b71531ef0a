/*
 * Lists the movies showing at one cinema, which is taken from the intent. The adapter is created
 * before the views so the list can bind it. Movies are fetched by cinema id when the screen
 * resumes with an empty adapter, and again on pull-to-refresh. A success replaces the list, while
 * a failure empties it and passes the error to the list view. Tapping a movie opens that movie's
 * screenings at this cinema. Paging is not used.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.brivezo.adapter.AdapterMovie;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;

import java.util.List;

/**
 * 某个影院的上映影片列表
 *
 */
public class ActivityCinemaMovie extends ActivityBaseCommonTitle 
	implements AdapterMovie.IAdapterMovieListener, IOnRefreshListener{

	private TextView cinemaNameView;
	private TextView addressView;
	PRListView movieList;
	
	AdapterMovie adapter;
	
	private Cinema cinema;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_movie);
		// Must exist before initViews, which sets it on the list; the true argument is passed as
		// it stands.
		adapter = new AdapterMovie(mContext, true);
		adapter.setIAdapterMovieListener(this);
		
		// The cinema has to be read here, before onResume, because showCinemaInfo and loadMovies
		// dereference it.
		loadCinema();
		initViews();
	}
	
	/**
	 * 加载影院信息
	 */
	private void loadCinema(){
		cinema = (Cinema) this.getIntent().getSerializableExtra("extra_data");
	}
	
	private void initViews(){
		// info
		cinemaNameView = (TextView) findViewById(R.id.cinema_name);
		addressView = (TextView) findViewById(R.id.text_address_value);
		
		// list
		movieList = (PRListView) findViewById(R.id.listview_movie);
		movieList.setAdapter(adapter);
		movieList.setLoadingTip("正在查询上映的影片，请稍候...");
		movieList.setNoDataTip("亲，还没获取到影院上映的影片列表\n下拉刷新试试吧～");
		movieList.setIOnRefreshListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading only while the adapter is empty keeps an already loaded list when the user
		// returns, without a refetch; pull-to-refresh forces one.
		if(adapter.isEmpty()){
			movieList.showLoadingProgress();
			loadMovies();
		}
		
		showCinemaInfo();
	}
	
	private void showCinemaInfo(){
		this.setTitleText(cinema.getCinemaName());
		
		cinemaNameView.setText(cinema.getCinemaName());
		addressView.setText(cinema.getAddress());
	}
	
	/**
	 * 获取影院的上映影片列表
	 */
	private void loadMovies(){
		Query.MovieQuery.queryMovieInCinema(mContext, cinema.getCinemaId(), new SimpleRespondListener<List<Movie>>(){

			@Override
			public void onSuccess(List<Movie> data) {
				
				adapter.setListData(data);

				movieList.onLoadOk();
			}

			@Override
			public void onFailure(int retCode, String retMsg, HttpResult result) {
				
				// The old movies are cleared on failure, so the failure tip is never shown next to
				// stale entries.
				adapter.getListData().clear();
				adapter.notifyDataSetChanged();
				movieList.onLoadFailed(retCode, retMsg);
			}
			
		});
	}

	@Override
	public void onRefresh(){
		loadMovies();
	}
	
	/**
	 * Left empty: the whole list comes back in one request, so there is nothing more to load.
	 */
	@Override
	public void loadMore(){
	}

	/**
	 * 点击影片
	 */
	@Override
	public void onClickMovie(Movie movie) {
		// Opens the screenings of the tapped movie, limited to this cinema.
		ActivityCtrl.gotoPlans(mContext, movie, cinema);
	}

}
