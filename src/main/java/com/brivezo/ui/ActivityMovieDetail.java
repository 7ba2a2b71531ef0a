/*
 * Shows a movie passed under "extra_data": title, poster, description and a horizontal strip of
 * gallery thumbnails. If the description is empty, the detail is fetched and the returned movie
 * replaces the held one, with the text rendered as HTML only when it has line-break tags. The
 * gallery list is fed to both the thumbnail adapter and the pager of a full-screen
 * MaskImageLayout, so thumbnail i and overlay page i are the same image. Tapping a thumbnail
 * enters immersive mode and opens the overlay at that position; paging the overlay scrolls the
 * strip, back hides the overlay first, and dismissal restores the saved system UI flags.
 */
package com.brivezo.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.improver.recyclerview.HorizontalRecyclerView;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.MovieGallery;
import com.brivezo.net.query.Query;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivezo.widget.MaskImageLayout;
import com.brivezo.widget.adapter.AdapterRecyclerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 影片详情，包括海报、简介、和剧照。
 */
public class ActivityMovieDetail extends ActivityBaseCommonTitle implements
		View.OnClickListener,
		MaskImageLayout.IOnImageChangeListener {
	private ImageView posterView;
	TextView descView;
	LinearLayout galleryContainer;
	private HorizontalRecyclerView photoList;	
	ActivityMovieDetail.AdapterPhoto photoAdapter;
	
	// 支持images的滑动显示, 点击显示mask 浮动层
	MaskImageLayout maskLayout;		
	ActivityMovieDetail.AdapterMaskPhoto maskAdapter;
		
	Movie movie;
	/**
	 * System UI flags captured by enterImmersiveMode and written back by exitImmersiveMode; until
	 * an enter has run it holds the int default 0.
	 */
	private int savedUiVisibility;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_detail);
		
		// Both adapters are built before initViews, which attaches them to the strip and the
		// overlay.
		photoAdapter = new ActivityMovieDetail.AdapterPhoto(this, mContext);
		maskAdapter = new ActivityMovieDetail.AdapterMaskPhoto();
		
		initViews();
	}
	
	private void initViews(){
		posterView = (ImageView) findViewById(R.id.iv_movie_detail_poster);
		descView = (TextView) findViewById(R.id.tv_movie_desc);
		galleryContainer = (LinearLayout) findViewById(R.id.layout_movie_gallery_container);
		// Hidden until loadGalleries receives a non-empty list.
		galleryContainer.setVisibility(View.GONE);

		photoList = (HorizontalRecyclerView) findViewById(R.id.list_movie_gallery);
		photoList.setAdapter(photoAdapter);
		// This button is the only view given this listener, so onClick does not check the id.
		findViewById(R.id.btn_movie_cinemas).setOnClickListener(this);
		
		// 添加mask 层
		maskLayout = new MaskImageLayout(mContext);
		maskLayout.setMaskAdapter(maskAdapter);
		maskLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		maskLayout.setVisibility(View.GONE);
		maskLayout.setBackgroundResource(R.color.background_mask_image_viewer);
		maskLayout.setIOnImageChangeListener(this);
		// The overlay fills the root view above the content and stays hidden until a thumbnail is
		// tapped.
		getRootView().addView(maskLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
		// Read again on every resume; a movie that needed loadDetail still lacks its description
		// in the extra, so it is fetched again on each resume.
		movie = (Movie) getIntent().getSerializableExtra("extra_data");
		
		showTitleAndPoster();
		showDesc();
		loadGalleries();
	}
	
	private void showDesc(){
		String desc = movie.getDesc();
		if(TextUtils.isEmpty(desc)){
			descView.setText("");
			// Blank until loadDetail answers.
			loadDetail();
		} else {
			descView.setText(desc);
		}
	}
	
	private void showTitleAndPoster(){
		// 设置标题
		setTitleText(movie.getMovieName());

		ImageLoader.getInstance().displayImage(movie.getMoviePoster(), posterView);
	}

	private void loadDetail(){
		Query.MovieQuery.queryDetail(mContext, movie.getMovieId(), 
			new SimpleRespondListener<Movie>() {
				@Override
				public void onSuccess(Movie movie) {
					// A null result keeps the held movie but still clears the description.
					if(movie != null){
						ActivityMovieDetail.this.movie = movie;
					}
					if(movie == null || TextUtils.isEmpty(movie.getDesc())){
						descView.setText("");
					} else {
						String content = movie.getDesc();
						// Matches "<br>", "<br >", "<br/>" and "<br />". Only then is the text
						// parsed as HTML, so "Line1<br/>Line2" shows on two lines, while text
						// without these tags is shown as it came.
						Pattern pattern = Pattern.compile("<br ?/?>");
						Matcher matcher = pattern.matcher(content);
						if (matcher.find()) {
							 Log.d(TAG, "onSuccess --->" + Html.fromHtml(content));
							descView.setText(Html.fromHtml(movie.getDesc()));
						} else {
							descView.setText(content);
						}
					}
				}
		});
	}
	
	private void loadGalleries(){
		Query.MovieQuery.queryGalleries(mContext, movie.getMovieId(), 
			new SimpleRespondListener<List<MovieGallery>>() {
				@Override
				public void onSuccess(List<MovieGallery> data) {
					// A null or empty list hides the section. The same list goes to both adapters,
					// which keeps thumbnail and overlay positions equal.
					galleryContainer.setVisibility(data == null || data.isEmpty() ? View.GONE : View.VISIBLE);
					photoAdapter.setList(data);
					
					// 填充mask 层
					maskAdapter.setList(data);
				}
		});
	}
	
	@Override
	public void onClick(View v) {
		ActivityCtrl.gotoMovieCinemas(mContext, movie);
	}

	@Override
	public void onMovedFirst() {
		
	}

	@Override
	public void onMovedLast() {
		
	}

	@Override
	public void movePrevious(int lastImagePosition, int currentImagePosition) {
		// Keeps the thumbnail of the page now shown in the overlay in view in the strip; moveNext
		// does the same.
		photoList.scrollToPosition(currentImagePosition);
	}

	@Override
	public void moveNext(int lastImagePosition, int currentImagePosition) {
		photoList.scrollToPosition(currentImagePosition);
	}

	@Override
	protected boolean onBackButtonPressed() {
		// While the overlay is shown, back only hides it and the true result consumes the press;
		// otherwise the base handling applies.
		if(maskLayout.getVisibility() == View.VISIBLE){
			maskLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onBackButtonPressed();
	}
	
	@Override
	public void onDismiss() {
		exitImmersiveMode();
	}
	
	void enterImmersiveMode(){
		// The flags are set only on KitKat and later, the level that added
		// SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			savedUiVisibility = decorView.getSystemUiVisibility();
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |   // 隐藏虚拟按键
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |        // 全屏
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |          // 也是隐藏导航栏
					View.SYSTEM_UI_FLAG_FULLSCREEN;                // 还是全屏
			decorView.setSystemUiVisibility(uiOptions);		
		}
	}
	
	private void exitImmersiveMode(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(savedUiVisibility);
			// After the saved flags are restored, the decor view again lays its content out around
			// the system bars.
			decorView.setFitsSystemWindows(true);
		}
	}

	static class AdapterPhoto extends
			AdapterRecyclerView<MovieGallery> implements
			View.OnClickListener {
		/**
		 * 100dp converted to pixels once per adapter and used as both width and height of every
		 * thumbnail load.
		 */
		private final int thumbSize = dp2px(100);

		final ActivityMovieDetail owner;
	
		public AdapterPhoto(ActivityMovieDetail owner, Context context) {
			super(context);
			this.owner = owner;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, MovieGallery gallery, int position) {
			PhotoHolder photoHolder = (PhotoHolder) holder;
			loadImage(photoHolder.imageView, gallery.getImgBig(), thumbSize, thumbSize);
			// The row's position is stored on the image so the adapter, the one click listener for
			// all thumbnails, knows which image was tapped.
			photoHolder.imageView.setTag(R.id.tag_position, position);
			photoHolder.imageView.setOnClickListener(this);
		}

		@Override
		public RecyclerView.ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
			return new PhotoHolder(View.inflate(mContext, R.layout.item_movie_photo, null));
		}

		@Override
		public void onClick(View v) {
			// Reads the position set in onBindViewHolder; immersive mode is entered before the
			// overlay opens at that page.
			int position = (Integer) v.getTag(R.id.tag_position);
			owner.enterImmersiveMode();
			owner.maskLayout.showImage(position);
		}
	}

	static class PhotoHolder extends RecyclerView.ViewHolder {
		ImageView imageView;

		public PhotoHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_movie_photo);
		}
	}

	/**
	 * Pages of the full-screen overlay, one big image each, in the order of the thumbnails.
	 */
	static class AdapterMaskPhoto extends PagerAdapter {
		private List<MovieGallery> list;

		public void setList(List<MovieGallery> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so the overlay is empty until the galleries load.
			return list == null ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check pairs
			// view and key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			ImageLoader.getInstance().displayImage(list.get(position).getImgBig(), imageView);
			// Each page view is added here and removed again in destroyItem when the pager drops
			// it.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
