/*
 * Shows a pull-to-refresh list of cinemas in the selected city, sorted nearest first, and can
 * limit the list to cinemas showing one movie passed in the arguments. onCreate reads the
 * arguments and builds the adapter, and initView wires the title bar, footer and list. onResume
 * starts a query when the list is empty or a global refresh flag is set. The shared
 * responseListener fills in each cinema's distance from the current location and hands the list to
 * onCinemasLoaded, which sorts it and updates the list and footer. Back clicks and cinema clicks
 * go to the hosting activity when it implements IFragmentCinemaListener.
 */
package com.brivezo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivezo.adapter.AdapterCinema;
import com.brivezo.adapter.AdapterCinema.IAdapterCinemaListener;
import com.brivezo.app.FragmentBase;
import com.brivezo.app.MovieApp;
import com.brivezo.app.TitleLayout;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.lib.map.GeoPoint;
import com.brivezo.lib.map.LocationUtils;
import com.brivezo.lib.map.MapLocationManager;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.net.query.Query.CinemaQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.ui.ActivityChooseCity;
import com.brivezo.ui.ActivityCtrl;
import com.brivezo.util.CollectionUtil;

import java.util.Comparator;
import java.util.List;

public class FragmentTabCinemas extends FragmentBase implements IAdapterCinemaListener, IOnRefreshListener
{
	/**
	 * Argument keys; the movie value must be a Serializable Movie, and without it the query runs
	 * for the whole city with no movie filter.
	 */
	public static final String KEY_MOVIE = "key_movie";
	public static final String KEY_SHOW_BACK_BUTTON = "key_show_back_button";
	
	private AdapterCinema adapter;
	protected TitleLayout layTitleBar;
	private PRListView listView;
	private Movie movie;
	private View emptyHint;
	private boolean showBackButton;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The listener is kept only when the host implements the interface; otherwise it stays
		// null, back clicks do nothing and cinema clicks always use the default navigation.
		if (activity instanceof IFragmentCinemaListener)
		{
			cinemaListener = (IFragmentCinemaListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			if (bundle.containsKey(KEY_MOVIE))
			{
				movie = (Movie) bundle.getSerializable(KEY_MOVIE);
			}
			if (bundle.containsKey(KEY_SHOW_BACK_BUTTON))
			{
				showBackButton = bundle.getBoolean(KEY_SHOW_BACK_BUTTON);
			}
		}
		// The adapter is created here rather than in onCreateView, so its rows outlive a recreated
		// view, and onResume then skips reloading while it still holds data.
		adapter = new AdapterCinema(mContext);
		adapter.setIAdapterCinemaListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ui_tab_cinemas, container, false);
		initView(view);
		return view;
	}

	protected void initView(View view)
	{
		layTitleBar = (TitleLayout) view.findViewById(R.id.lay_title_bar);
		if (showBackButton)
		{
			layTitleBar.showBackButton();
		}
		else
		{
			layTitleBar.hideBackButton();
		}
		layTitleBar.setTitle("影城");
		layTitleBar.setBackClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cinemaListener != null)
				{
					cinemaListener.onBackClicked();
				}
			}
		});
		
		listView = (PRListView) view.findViewById(R.id.listview);
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);
		listView.setLoadingTip("正在查询影院列表，请稍候...");
		listView.setNoDataTip("亲，目前还没获取到影院列表\n下拉刷新试试吧～");
		listView.setIOnRefreshListener(this);
	}

	private View createFooterView()
	{
		final View view = View.inflate(mContext, R.layout.ui_item_cinema_footer, null);
		// emptyHint is assigned only here, so initView must run before onResume or onCinemasLoaded
		// touch it; tapping it opens the city chooser.
		emptyHint = view.findViewById(R.id.lay_empty_hint);
		emptyHint.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				ActivityCtrl.gotoSimple(mContext, ActivityChooseCity.class);
			}
		});

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Because of the short-circuit, an empty adapter loads without calling
		// shouldRefreshCinemas, so a pending refresh flag stays set and is consumed on a later
		// resume.
		if (adapter.isEmpty() || shouldRefreshCinemas())
		{
			listView.showLoadingProgress();
			// hide footer.
			emptyHint.setVisibility(View.GONE);
			loadCinemas();
		}
	}
	
	private void loadCinemas()
	{
		if (movie != null)
		{
			queryCinemasForMovie();
		}
		else
		{
			queryCinemasInCity();
		}
	}

	/**
	 * Reads and clears the MovieApp flag for this fragment's mode (city-wide or per movie), so
	 * each time a flag is set it triggers one reload, in whichever instance checks it first.
	 */
	private boolean shouldRefreshCinemas()
	{
		if (movie == null)
		{
			if (MovieApp.sRefreshCinemaInCity)
			{
				MovieApp.sRefreshCinemaInCity = false;
				return true;
			}
		}
		else
		{
			if (MovieApp.sRefreshCinemaForMovie)
			{
				MovieApp.sRefreshCinemaForMovie = false;
				return true;
			}
		}
		return false;
	}
	
	private void queryCinemasInCity()
	{
		CinemaQuery.queryCinemas(mContext, MovieApp.getSelectedCityId(), responseListener);
	}
	
	private void queryCinemasForMovie()
	{
		CinemaQuery.queryCinemas(mContext, MovieApp.getSelectedCityId(), movie.getMovieId(), responseListener);
	}
	
	final void onCinemasLoaded(List<Cinema> cinemas)
	{
		// Sorts nearest first by the sign of the distance difference: a cinema at 500 m against
		// one at 1200 m gives -700, so -1, and the 500 m cinema goes first. When no location was
		// known, the distances keep whatever values the cinemas already held.
		CollectionUtil.sort(cinemas, new Comparator<Cinema>()
		{
			@Override
			public int compare(Cinema lhs, Cinema rhs)
			{
				return lhs.getDistanceMetres() - rhs.getDistanceMetres() > 0 ? 1 : (lhs.getDistanceMetres() - rhs
						.getDistanceMetres() < 0 ? -1 : 0);
			}
		});
		ListViewHelper.handleResult(mContext, listView, adapter, cinemas);
		// The check reads the adapter after handleResult has filled it, so the footer follows the
		// new rows.
		if(adapter.isEmpty()) // Hide footer when there is no cinema.
		{
			emptyHint.setVisibility(View.GONE);
		}
		else
		{
			emptyHint.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh()
	{
		// Pull-to-refresh reruns the same query as onResume, but the footer is not hidden first
		// here.
		loadCinemas();
	}
	
	/**
	 * Paging is not supported, so load-more requests do nothing.
	 */
	@Override
	public void loadMore()
	{
	}

	/**
	 * Usable only after onCreateView, since layTitleBar is null until initView runs.
	 */
	public void setTitle(String title)
	{
		layTitleBar.setTitle(title);
	}
	
	/**
	 * Created with the fragment and shared by both query paths; mContext is read when a reply
	 * arrives, not when the query starts.
	 */
	SimpleRespondListener<List<Cinema>> responseListener = new SimpleRespondListener<List<Cinema>>()
	{
		@Override
		public void onSuccess(List<Cinema> response)
		{
			// Distances are filled in only when a current location is known, measured to each
			// cinema's GCJ point.
			GeoPoint point = MapLocationManager.getLocationPoint(mContext);
			if(point != null)
			{
				int count = CollectionUtil.size(response);
				for(int i = 0; i < count; i++)
				{
					Cinema cinema = response.get(i);
					double distance = LocationUtils.getDistanceMeter(point, cinema.getCinemaGeoPointGcj());
					cinema.setDistanceMetres(distance);
				}
			}
			onCinemasLoaded(response);
		}

		@Override
		public void onFailure(int errorCode, String error, HttpResult result)
		{
			// A failed query is passed on as a null list through the same path as a success.
			onCinemasLoaded(null);
		}
	};
	

	/*
	 * (non-Javadoc)
	 * @see com.brivezo.adapter.AdapterCinema.IAdapterCinemaListener#onClickCinema(com.brivezo.model.Cinema)
	 */
	@Override
	public void onClickCinema(Cinema cinema)
	{
		if (cinemaListener == null || !cinemaListener.onInterceptClickCinema(cinema))
		{	// 如果有监听器且拦截则不跳转
			// 判断有无选择电影 有则场次 无则影院详情
			if(movie == null)
			{
				ActivityCtrl.gotoCinemaDetail(mContext, cinema);
			}
			else
			{
				ActivityCtrl.gotoPlans(mContext, movie, cinema);
			}
		}
	}

	/** 设置Fragment中的业务逻辑监听器 */
	IFragmentCinemaListener cinemaListener;

	/** Fragment中的业务逻辑监听器接口 */
	public interface IFragmentCinemaListener
	{
		/**
		 * 点击了返回按钮，Fragment不做处理，由监听器的实现者进行处理
		 */
		void onBackClicked();
		
		/**
		 * 点击了某个影城
		 * 
		 * @param cinema
		 *          影城
		 * @return true：监听器拦截点击事件，不会进行默认操作，即不会跳转界面；false：不拦截，进行默认操作
		 */
		boolean onInterceptClickCinema(Cinema cinema);
	}
}
