/*
 * Lists the bookable show times of one movie at one cinema on one date, and opens seat selection
 * when a time is tapped. Movie, cinema and date come from the fragment arguments under the KEY_
 * constants; the date defaults to today when absent. Each plan response updates ticketLeadTime and
 * drops plans that start too soon, so isBookable gives the same cutoff both when filtering and
 * when a plan is clicked. A tap on a plan that has gone past the cutoff since loading shows a
 * dialog that reloads the list.
 */
package com.brivezo.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivezo.adapter.AdapterTicketPlan;
import com.brivezo.app.FragmentBase;
import com.brivezo.core.UserManager;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.model.Cinema;
import com.brivezo.model.data.ChooseSeatExtra;
import com.brivezo.model.data.ExtraDataHelper;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.MoviePlan;
import com.brivezo.model.movie.Plan;
import com.brivezo.net.query.Query.MovieQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.ui.ActivityCtrl;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 影片排期Fragment
 */
public class FragmentMoviePlan extends FragmentBase implements AdapterView.OnItemClickListener,
        IOnRefreshListener {

    /**
     * Argument keys: KEY_CINEMA and KEY_MOVIE hold Serializable objects and KEY_PLAN_DATE holds a
     * date string.
     */
    public static final String KEY_CINEMA = "key_cinema";
    public static final String KEY_MOVIE = "key_movie";
    public static final String KEY_PLAN_DATE = "key_plan_date";

    private AdapterTicketPlan adapter;

    private Movie movie;
    private Cinema cinema;
    private String planDate;
    /**
     * 购票需要提前时间, 毫秒
     */
    private long ticketLeadTime = 15 * 60 * 1000;

    PRListView listView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new adapter is built on every attach, so the list starts empty and onResume queries
        // again.
        adapter = new AdapterTicketPlan(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            movie = (Movie) argument.getSerializable(KEY_MOVIE);
            cinema = (Cinema) argument.getSerializable(KEY_CINEMA);
            planDate = argument.getString(KEY_PLAN_DATE);
            if (TextUtil.isEmpty(planDate)) {
                // Formatted as yyyy-MM-dd, the same form expected from the argument and passed to
                // queryPlans.
                planDate = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_movie_base, container, false);
        initListView(contentView);

        return contentView;
    }

    private void initListView(View contentView) {
        listView = (PRListView) contentView.findViewById(R.id.lv_save_data);
        listView.setDividerHeight(dp2px(2));
        listView.setAdapter(adapter);
        listView.setLoadingTip("正在查询影片的场次，请稍候...");
        listView.setNoDataTip("亲，还没获取到影片上映的场次\n请您下拉刷新试试吧～");
        listView.setOnItemClickListener(this);
        listView.setIOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only queries when nothing is loaded, so returning from seat selection keeps the current
        // list.
        if (adapter.isEmpty()) {
            listView.showLoadingProgress();
            loadPlans();
        }
    }

    /*
     * 点击购票
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UserManager.checkLogin(mContext)) {
            return;
        }

        // ListView positions count header rows, so they are subtracted to get the adapter index.
        Plan plan = adapter.getItem(position - listView.getHeaderViewsCount());

        // Checked again because time has passed since filtering; a plan bookable at load time may
        // now be inside the cutoff.
        if (isBookable(plan.getStarttimeLong())) {
            ChooseSeatExtra extra = ExtraDataHelper.createChooseSeatExtra(plan, movie, cinema);
            ActivityCtrl.gotoChooseSeat(mContext, extra);

        } else {
            DialogUtil.showDialog(
                    mContext,
                    "客户端购票时间已过，请您重新选择场次",
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog button shows progress and reloads, which drops plans that
                            // are no longer bookable.
                            listView.showLoadingProgress();
                            onRefresh();
                        }
                    });
        }
    }

    private void loadPlans() {
        MovieQuery.queryPlans(mContext, movie.getMovieId(), cinema.getCinemaId(), planDate,
                new SimpleRespondListener<MoviePlan>() {
                    @Override
                    public void onSuccess(MoviePlan data) {
                        handlePlanResult(data);
                    }

                    @Override
                    public void onFailure(int statusCode, String content, HttpResult result) {
                        // Failure is handled like an empty response, so the helper gets an empty
                        // list and can show the no-data tip.
                        handlePlanResult(null);
                    }
                });
    }

    /*
     * 处理网络请求回调结果
     */
    private void handlePlanResult(MoviePlan data) {
        // Stays empty when data is null, so the helper always gets a list, never null.
        List<Plan> bookablePlans = new ArrayList<Plan>();
        if (data != null) {
            Log.d(TAG, "handlePlanResult: movieInfo-->" + data.getMovie());

            int leadTime = data.getMovie().getLockTime();
            // Lock time is in minutes: 20 gives 20 * 60 * 1000 = 1200000 ms, while 0 or a negative
            // value falls back to 15 minutes.
            ticketLeadTime = (leadTime > 0 ? leadTime * 60 * 1000L : 15 * 60 * 1000L);

            List<Plan> plans = data.getPlanInfo();
            // CollectionUtil.size is used as the loop bound instead of plans.size().
            int count = CollectionUtil.size(plans);
            // 过滤出可选的plan
            for (int i = 0; i < count; i++) {
                Plan plan = plans.get(i);
                if (isBookable(plan.getStarttimeLong())) {
                    bookablePlans.add(plan);
                }
            }

            // 按时间排序
            CollectionUtil.sort(bookablePlans, new Comparator<Plan>() {
                @Override
                public int compare(Plan lhs, Plan rhs) {
                    long lhTime = lhs.getStarttimeLong();
                    long rhTime = rhs.getStarttimeLong();
                    if (lhTime < rhTime) {
                        return -1;
                    } else if (lhTime > rhTime) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        ListViewHelper.handleResult(mContext, listView, adapter, bookablePlans);
    }

    private boolean isBookable(long planTime) {
        // The margin must be strictly greater than the lead time: with 15 minutes, a plan starting
        // in exactly 900000 ms is not bookable.
        return (planTime - System.currentTimeMillis()) > ticketLeadTime;
    }

    @Override
    public void onRefresh() {
        // Refresh reloads only the plans; the movie, cinema and date stay as read in onCreate.
        loadPlans();
    }

    /*
     * 无需加载更多
     */
    @Override
    public void loadMore() {
    }

}
