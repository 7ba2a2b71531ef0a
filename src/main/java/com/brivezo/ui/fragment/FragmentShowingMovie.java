/*
 * Loads the showing-movie list for the selected city through MovieQuery.queryShowing and fills the
 * adapter through ListViewHelper. loadedCityId records the city of the last answered query, and
 * onResume reloads when the list is empty or the selected city differs from it. Pull-to-refresh
 * reloads without the loading progress that refreshShowingMovie shows first.
 */
package com.brivezo.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;

import com.brivezo.adapter.AdapterMovie;
import com.brivezo.app.MovieApp;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.model.movie.Movie;
import com.brivezo.net.core.NetworkManager;
import com.brivezo.net.query.Query.MovieQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.ui.ActivityCtrl;

import java.util.List;

/**
 * List of movies showing now in the selected city, in ticket mode (score, buy/presale button).
 * The banner header and pull-to-refresh come from FragmentMovieBase.
 */
public class FragmentShowingMovie extends FragmentMovieBase {

    /** The city whose movies the list holds; another selected city reloads the list. */
    private String loadedCityId;

    @Override
    protected AdapterMovie initMovieAdapter(Activity owner) {
        return new AdapterMovie(owner, true);
    }

    @Override
    protected void settingPRListView(PRListView lv) {
        lv.setLoadingTip("正在查询正在上映的影片，请稍候...");
        lv.setNoDataTip("亲，目前还没获取的正在上映的影片列表\n请您下拉刷新试试吧～");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: after a load for city A, choosing city B elsewhere and returning makes the ids
        // differ and triggers a reload, and an empty list reloads on every resume.
        if (mAdapter.isEmpty() || !TextUtils.equals(MovieApp.getSelectedCityId(), loadedCityId)) {
            refreshShowingMovie();
        }
    }

    @Override
    public void onRefreshListData() {
        loadShowingMovies();
    }

    /**
     * 重新查询正在上映的影片
     */
    public void refreshShowingMovie() {
        // FragmentTabMovie may call this before the list view is created.
        if (lv == null) {
            return;
        }
        lv.showLoadingProgress();
        loadShowingMovies();
    }

    private void loadShowingMovies() {
        // The city is captured now, so a reply is recorded under the city it was asked for even if
        // the selection changes in the meantime.
        final String cityId = MovieApp.getSelectedCityId();
        MovieQuery.queryShowing(mContext, cityId, new SimpleRespondListener<List<Movie>>() {

            @Override
            public void onSuccess(List<Movie> data) {
                handleResult(data);
            }

            @Override
            public void onFailure(int statusCode, String content, HttpResult result) {
                // With the network up, a failure is shown like an empty result; without it only a
                // toast appears and loadedCityId stays unchanged.
                if (NetworkManager.isNetworkAvailable(mContext)) {
                    handleResult(null);
                } else {
                    toastShort(R.string.toast_net_unavailable);
                }
            }

            private void handleResult(List<Movie> data) {
                // This is set for null data too, so an answered failure counts as loaded for that
                // city, and onResume reloads it only while the list is empty.
                loadedCityId = cityId;
                ListViewHelper.handleResult(mContext, lv, mAdapter, data);
            }
        });
    }

    /*
     * adapter点击影片事件：进入放映该影片的影院列表购票
     */
    @Override
    public void onClickMovie(Movie movie) {
        ActivityCtrl.gotoMovieCinemas(mContext, movie);
    }
}
