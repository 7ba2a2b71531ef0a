/*
 * Shows the list of upcoming movies for the selected city, on top of the banner-and-list screen
 * from FragmentMovieBase. The base class calls initMovieAdapter and settingPRListView while it
 * builds the list, then calls onRefreshListData on pull-to-refresh, which runs the same query that
 * onResume starts the first time. Every response goes through ListViewHelper.handleResult, which
 * fills the shared adapter and list.
 */
package com.brivezo.ui.fragment;

import android.app.Activity;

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

public class FragmentComingMovie extends FragmentMovieBase {

    @Override
    protected AdapterMovie initMovieAdapter(Activity owner) {
        return new AdapterMovie(owner, false);
    }

    @Override
    protected void settingPRListView(PRListView lv) {
        lv.setLoadingTip("正在查询即将上映的影片，请稍候...");
        lv.setNoDataTip("亲，目前还没获取的即将上映的影片列表\n请您下拉刷新试试吧～");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only queries while the adapter is empty, so coming back to this screen keeps the list
        // already loaded instead of fetching it again.
        if (mAdapter.isEmpty()) {
            lv.showLoadingProgress();
            loadComingMovies();
        }
    }

    @Override
    public void onRefreshListData() {
        loadComingMovies();
    }

    private void loadComingMovies() {
        MovieQuery.queryComing(mContext, MovieApp.getSelectedCityId(), new SimpleRespondListener<List<Movie>>() {

            @Override
            public void onFetchCache(List<Movie> data) {
                // Cached data is shown only when there is no network; when online, the list waits
                // for onSuccess so stale entries are not shown first.
                if (!NetworkManager.isNetworkAvailable(mContext)) {
                    handleResult(data);
                }
            }

            @Override
            public void onSuccess(List<Movie> data) {
                handleResult(data);
            }

            @Override
            public void onFailure(int statusCode, String content, HttpResult result) {
                // Online failures pass null so the helper can show the no-data tip; offline
                // failures only toast and leave the list as it is, which may still hold cached
                // data.
                if (NetworkManager.isNetworkAvailable(mContext)) {
                    handleResult(null);
                } else {
                    toastShort(R.string.toast_net_unavailable);
                }
            }

            private void handleResult(List<Movie> data) {
                ListViewHelper.handleResult(mContext, lv, mAdapter, data);
            }
        });
    }

    /*
     * adapter点击影片事件
     */
    @Override
    public void onClickMovie(Movie movie) {
        ActivityCtrl.gotoMovieDetail(mContext, movie);
    }
}
