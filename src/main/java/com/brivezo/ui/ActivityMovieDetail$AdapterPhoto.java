package com.brivezo.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView$ViewHolder;
import android.view.View;
import android.view.ViewGroup;

import com.brivezo.model.movie.MovieGallery;
import com.brivezo.widget.adapter.AdapterRecyclerView;

/**
 * Horizontal thumbnail strip. Tapping a thumbnail opens the full-screen overlay at the same index.
 */
class ActivityMovieDetail$AdapterPhoto extends
		AdapterRecyclerView<MovieGallery> implements
		View.OnClickListener {
	/**
	 * Thumbnails load the big image, scaled to 100dp square.
	 */
	private final int thumbSize = dp2px(100);

	final ActivityMovieDetail owner;
	
	public ActivityMovieDetail$AdapterPhoto(ActivityMovieDetail owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void onBindViewHolder(RecyclerView$ViewHolder holder, MovieGallery ticketMovie, int position) {
		MovieGallery mGallery = getItem(position);
		ActivityMovieDetail$PhotoHolder mHolder = (ActivityMovieDetail$PhotoHolder) holder;
		loadImage(mHolder.imageView, mGallery.getImgBig(), thumbSize, thumbSize);
		// The position is stored on the view because all items share this one click handler.
		mHolder.imageView.setTag(R.id.tag_position, position);
		mHolder.imageView.setOnClickListener(this);
	}

	@Override
	public RecyclerView$ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(mContext, R.layout.item_movie_photo, null);
		return new ActivityMovieDetail$PhotoHolder(view);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.tag_position);
		// Immersive mode starts before the image shows. ActivityMovieDetail.onDismiss leaves it
		// again.
		owner.enterImmersiveMode();
		owner.maskLayout.showImage(position);
	}
}
