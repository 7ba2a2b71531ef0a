/*
 * Shows the screening schedule of one movie in one cinema, with both taken from the starting
 * intent. onResume loads the plan dates and the cinema's movie list when they are not loaded yet.
 * Each date becomes a FragmentMoviePlan page in a ViewPager, with tabs from the strip. Tapping a
 * poster in the horizontal list replaces the shared movie field, updates the titles and reloads
 * the dates. The movie field is read by the title, the date request, the fragment arguments and
 * the poster highlighting.
 */
package com.brivezo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.adapter.AdapterFragmentPlan;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.improver.view.EmptyLayout;
import com.astuetz.PagerSlidingTabStrip;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.ui.fragment.FragmentMoviePlan;
import com.brivezo.util.CollectionUtil;
import com.brivezo.widget.adapter.AdapterRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排片表界面，在前一个界面传入了所选的电影，该界面封装成FragmentPlan，以日期为标题
 */
public class ActivityMoviePlans extends ActivityBaseCommonTitle implements View.OnClickListener {
    /**
     * Intent key for the Cinema; the Movie is read under "extra_data" instead.
     */
    public static final String EXTRA_CINEMA = "extra_cinema";

    private PagerSlidingTabStrip planTabStrip;
    private ViewPager planPager;
    EmptyLayout emptyLayout;
    TextView titleText;
    private Button detailButton;
    private AdapterFragmentPlan planAdapter;

    RecyclerView movieList;
    Movie movie;
    private Cinema cinema;

    private List<Movie> movies;
    AdapterMovies movieAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_by_movie);
        // initViews also reads movie and cinema from the intent, so it must finish before
        // onResume, which uses both.
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        detailButton = (Button) findViewById(R.id.btn_movie_details);
        detailButton.setOnClickListener(this);
        planTabStrip = (PagerSlidingTabStrip) findViewById(R.id.plan_tab_strip);
        planPager = (ViewPager) findViewById(R.id.vp_movie_plans);
        movieList = (RecyclerView) findViewById(R.id.lv_movie_list);
        movies = new ArrayList<>();
        // The adapter keeps a reference to this activity so a poster tap can change movie and call
        // loadPlanDates.
        movieAdapter = new AdapterMovies(ActivityMoviePlans.this, mContext);
        movieAdapter.setData(movies);
        movieList.setAdapter(movieAdapter);

        emptyLayout = (EmptyLayout) findViewById(R.id.layout_error_view);
        // The retry link on the error view reloads only the plan dates, not the movie list.
        emptyLayout.setLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoadingProgress();
                loadPlanDates();
            }
        });

        Intent intent = getIntent();
        movie = (Movie) intent.getSerializableExtra("extra_data");
        cinema = (Cinema) intent.getSerializableExtra(EXTRA_CINEMA);

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshTitle();
        // Dates load only when no pager adapter has been set or it has no pages, so returning to
        // this screen does not rebuild the tabs.
        if (planAdapter == null || planAdapter.getCount() == 0) {
            emptyLayout.showLoadingProgress();
            loadPlanDates();
        }
        // movieAdapter is set in initViews, so in practice this checks for an empty list; a failed
        // or empty load leaves it empty, and the next resume retries.
        if (movieAdapter == null || movieAdapter.getItemCount() == 0) {
            loadMoviesInCinema();
        }
    }

    private void refreshTitle() {
        // Writes the name to both the base title bar and the layout's own title view; movie must
        // be non-null here.
        setTitleText(movie.getMovieName());
        titleText.setText(movie.getMovieName());
    }

    /**
     * 加载排期日期
     */
    final void loadPlanDates() {
        // Uses the current movie field. Tapping a poster replaces it before calling here, so the
        // tabs follow the last picked movie; a reply for a movie picked before is dropped.
        final Movie requested = movie;
        Query.MovieQuery.queryPlanDate(mContext, cinema.getCinemaId(), movie.getMovieId(), new SimpleRespondListener<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                if (requested == movie) {
                    showPlanDates(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, HttpResult errorResult) {
                if (requested == movie) {
                    // A failed request is shown the same way as an empty reply, through the
                    // no-data tip.
                    showPlanDates(null);
                }
            }
        });
    }

    /**
     * 显示正确的排期日期
     */
    private void showPlanDates(List<String> planDates) {
        if (CollectionUtil.isEmpty(planDates)) {
            emptyLayout.showNoDataTip();
        } else {
            // 剔除时间
            List<String> dates = new ArrayList<>();
            for (String date : planDates) {
                // Keeps only the text before the first comma: "A,B" gives "A", and an entry
                // without a comma is kept whole. An entry made only of commas splits to an empty
                // array and is skipped.
                String[] splitDate = date.split(",");
                if (splitDate.length > 0) {
                    dates.add(splitDate[0]);
                }
            }
            // 生成plan fragments
            int fragmentCount = CollectionUtil.size(dates);
            List<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < fragmentCount; i++) {
                FragmentMoviePlan fragment = new FragmentMoviePlan();

                Bundle args = new Bundle();
                args.putString("key_plan_date", dates.get(i));
                // Each page gets the date plus the movie and cinema as they are at this moment, so
                // a later poster tap does not change existing pages.
                args.putSerializable("key_movie", movie);
                args.putSerializable("key_cinema", cinema);
                fragment.setArguments(args);

                fragments.add(fragment);
            }
            // 显示PlanFragment排期
            planAdapter = new AdapterFragmentPlan(mManager, fragments.toArray(new Fragment[0]),
                    dates);
            // Each successful load makes a new adapter, and the tab strip is re-bound so its tabs
            // follow the new dates.
            planPager.setAdapter(planAdapter);
            planTabStrip.setViewPager(planPager);

            // Hidden only when pages exist; the empty branch keeps the view up with the no-data
            // tip.
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void loadMoviesInCinema() {
        Query.MovieQuery.queryMovieInCinema(mContext, cinema.getCinemaId(), new SimpleRespondListener<List<Movie>>() {
            @Override
            public void onSuccess(List<Movie> result) {
                handleMovieResult(result);
            }

            @Override
            public void onFailure(int errorCode, String message, HttpResult errorResult) {
                handleMovieResult(null);
            }

            private void handleMovieResult(List<Movie> result) {
                // A failure is passed in as null, so both failure and an empty list hide the
                // poster row.
                if (result == null || result.isEmpty()) {
                    movieList.setVisibility(View.GONE);
                } else {
                    movieList.setVisibility(View.VISIBLE);
                    // Appends to the existing list, which is empty on the first load because
                    // onResume calls this only then.
                    movieAdapter.addData(result);
                    int moviePosition = movieAdapter.getMoviePosition(movie);
                    Log.d(TAG, "handleMovieResult: movie Position->" + moviePosition);
                    // Scrolls to one item before the current movie so the poster before it stays
                    // in view: position 3 scrolls to 2, while position 0 stays 0.
                    movieList.scrollToPosition(moviePosition - 1 >= 0 ? moviePosition - 1 : moviePosition);
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        // Only the detail button is registered with this listener.
        ActivityCtrl.gotoMovieDetail(mContext, movie);
    }

    static class AdapterMovies extends AdapterRecyclerView<Movie> implements View.OnClickListener {
        final ActivityMoviePlans plans;
        /**
         * Index of the highlighted poster, or -1 when none is known; it is set during binding and
         * on taps.
         */
        private int selectedPosition = -1;
        private final int imageSize = dp2px(100);
        public AdapterMovies(ActivityMoviePlans plans, Context context) {
            super(context);
            this.plans = plans;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Movie data, int position) {
            PhotoHolder holder = (PhotoHolder) viewHolder;
            loadImage(holder.poster, data.getMoviePoster(), imageSize,
                    imageSize);
            // The position is stored on the view so the one shared click listener can find which
            // movie was tapped.
            holder.poster.setTag(R.id.tag_position, position);
            holder.poster.setOnClickListener(this);
            // Highlighting compares movie ids with the activity's current movie, not object
            // identity, so a movie from the network list matches the one from the intent.
            if(plans.movie.getMovieId().equals(getItem(position).getMovieId())){
                holder.poster.setSelected(true);
                selectedPosition = position;
            }else{
                holder.poster.setSelected(false);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_movies_plans, parent, false));
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_position);
            Movie movie = getItem(position);
            // The titles are updated even when the tapped movie is already the current one.
            plans.layTitleBar.setTitle(movie.getMovieName());
            plans.titleText.setText(movie.getMovieName());
            if(!plans.movie.getMovieId().equals(movie.getMovieId())) {
                if (selectedPosition > -1) {
                    // Rebinding happens on a later layout pass, after plans.movie has been
                    // replaced below, so the old poster is then drawn as not selected.
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                plans.movie = movie;
                // Marks the tapped poster at once instead of waiting for a rebind.
                v.setSelected(true);
                // Runs after plans.movie is set, so the request and the stale-reply check use the
                // new movie.
                plans.loadPlanDates();
            }

        }

        /**
         * Scans in order and returns the index of the first movie with the same id, or -1 when
         * none matches or the list is null or empty. With ids [a, b, c], searching for b gives 1.
         */
        public int getMoviePosition(Movie movie) {
            List<Movie> data = getData();
            int position = -1;
            if(data != null && !data.isEmpty()){
                int index = -1;
                for(Movie item : data){
                    index += 1;
                    if (item.getMovieId().equals(movie.getMovieId())){
                        position = index;
                        break;
                    }
                }
            }
            return position;
        }
    }

    /**
     * Holds the poster view of one row so binding does not search the layout again.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder{
        ImageView poster;
        public PhotoHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.iv_movie_poster);
        }
    }
}
