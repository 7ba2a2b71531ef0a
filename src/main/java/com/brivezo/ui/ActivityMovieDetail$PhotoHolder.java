package com.brivezo.ui;

import android.support.v7.widget.RecyclerView$ViewHolder;
import android.view.View;
import android.widget.ImageView;

/**
 * Holds the image view of one item_movie_photo row.
 */
class ActivityMovieDetail$PhotoHolder extends RecyclerView$ViewHolder {
	ImageView imageView;

	public ActivityMovieDetail$PhotoHolder(View itemView) {
		super(itemView);
		imageView = (ImageView) itemView.findViewById(R.id.iv_movie_photo);
	}
}
