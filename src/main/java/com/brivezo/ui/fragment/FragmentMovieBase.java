/*
 * Base screen for movie lists: a pull-to-refresh list whose header is an image banner loaded from
 * a separate query. onAttach asks the subclass for its adapter once, onCreateView builds the list
 * and banner header, and onResume either shows banners already loaded or queries them. The fields
 * lv, mAdapter, bannerAdapter and banner are shared with subclasses and with the query callbacks.
 * Pull-to-refresh reloads the banners and calls the subclass's onRefreshListData, so subclasses
 * only supply the adapter, list tips and list query.
 */
package com.brivezo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivezo.adapter.AdapterBanner;
import com.brivezo.adapter.AdapterBanner.IOnClickBannerListener;
import com.brivezo.adapter.AdapterMovie;
import com.brivezo.adapter.AdapterMovie.IAdapterMovieListener;
import com.brivezo.app.FragmentBase;
import com.brivezo.hengdian.model.Privilege;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.ui.ActivityCtrl;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.BannerLayout;

import java.util.List;

/**
 * 影片列表页面基类（列表头部带banner）
 */
public abstract class FragmentMovieBase extends FragmentBase implements IOnClickBannerListener,
        IAdapterMovieListener, IOnRefreshListener {

    /**
     * The list and adapter are protected so subclasses can show progress and pass both to
     * ListViewHelper.
     */
    protected PRListView lv;
    protected AdapterMovie mAdapter;
    AdapterBanner bannerAdapter;
    BannerLayout banner;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created only once per fragment instance, so when the fragment is attached
        // again it keeps the data it already holds.
        if(mAdapter == null){
            // 用于子类初始化
            mAdapter = initMovieAdapter(activity);
            mAdapter.setIAdapterMovieListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_movie_base, container, false);

        initListView(contentView);

        return contentView;
    }

    private void initListView(View contentView) {
        lv = (PRListView) contentView.findViewById(R.id.lv_save_data);
        // The header is added before setAdapter because older Android ListView versions do not
        // allow addHeaderView after an adapter is set.
        lv.addHeaderView(createBannerHeader());
        lv.setAdapter(mAdapter);
        lv.setLoadingTip("正在查询影片，请稍候...");
        lv.setIOnRefreshListener(this);
        // 去除边沿阴影
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Called last so the subclass can override the default loading tip set above.
        settingPRListView(lv);
    }

    /**
     * 创建首页头View(首页上方View banner)
     */
    private View createBannerHeader() {
        View bannerHeader = ViewUtil.inflate(mContext, R.layout.movie_banner_header);
        banner = (BannerLayout) bannerHeader.findViewById(R.id.banner_layout);
        // Starts hidden and is only made visible in onResume or once banner data arrives, so an
        // empty banner never takes up space.
        banner.setVisibility(View.GONE);
        // banner高度为屏幕宽度的215/1080
        int bannerHeight = getScreenWidth() * 215 / 1080;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        banner.setLayoutParams(params);
        // When the view is rebuilt after banners were already loaded, the existing adapter is set
        // again instead of querying.
        if (bannerAdapter != null && !bannerAdapter.isEmpty()) {
            banner.setAdapter(bannerAdapter);
        }
        return bannerHeader;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdapter != null && !bannerAdapter.isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            banner.setAdapter(bannerAdapter);
        } else {
            // Banners are queried on every resume until a non-empty result has been stored in
            // bannerAdapter.
            loadBanners();
        }
    }

    private void loadBanners() {
        HengDianQuery.searchActivity(mContext, new SimpleRespondListener<List<Privilege>>() {
            // Only success is handled; on failure the banner keeps whatever visibility it already
            // had.
            @Override
            public void onSuccess(List<Privilege> data) {
                if (CollectionUtil.isEmpty(data)) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    bannerAdapter = new AdapterBanner(mContext, data);
                    bannerAdapter.setIOnClickBannerListener(FragmentMovieBase.this);
                    banner.setAdapter(bannerAdapter);
                }
            }
        });
    }

    /**
     * banner的Item点击事件
     */
    @Override
    public void onClickBanner(Privilege privilege) {
        // Opens a web page titled with the privilege title, addressed by appending the privilege
        // id to a fixed page address.
        ActivityCtrl.gotoWebView(mContext, privilege.getTitle(), "http://movie.cinemaportal.example/movie/activie.jsp?activity_id=" + privilege.getId());
    }

    @Override
    public void onRefresh() {
        // A refresh reloads banners as well as the list, so banners that failed or were empty get
        // another chance.
        loadBanners();
        onRefreshListData();
    }

    @Override
    public void loadMore() { // Do nothing!
    }

    /*
     * 初始化Adapter, 由子类实现
     */
    protected abstract AdapterMovie initMovieAdapter(Activity activity);

    /**
     * 对下拉列表进行设置
     */
    protected abstract void settingPRListView(PRListView lv);

    /*
     * 刷新列表数据，由子类实现
     */
    protected abstract void onRefreshListData();
}
