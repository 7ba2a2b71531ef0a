/*
 * Fills each row of a movie list from a Movie, and reuses row views through a ViewHolder kept in
 * the view's tag. The ticketMode flag is fixed at construction and picks one of two row styles: a
 * score with a buy or presale button, or a release date with an intro button. The row root and its
 * button both carry the Movie under R.id.data and share this adapter as their click listener.
 * onClick reads the item back from whichever view was tapped and passes it to the listener set
 * through setIAdapterMovieListener.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.model.helper.ModelHelper;
import com.brivezo.model.movie.Movie;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.brivezo.util.TextUtil;
import com.brivezo.util.TimeUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.AdapterBase;
import com.brivezo.widget.flat.FlatButton;

import java.util.Locale;

public class AdapterMovie extends AdapterBase<Movie> implements OnClickListener 
{
	/**
	 * Fixed for the life of the adapter. It decides whether the point text shows the score or the
	 * release date, and whether the new-movie tag and the presale check apply.
	 */
	private final boolean ticketMode;
	/**
	 * Poster target of 85 by 119 dp, converted to pixels once here and passed to every loadImage
	 * call.
	 */
	private final ImageSize posterSize;
	
	/**
	 * The same field that setIAdapterMovieListener assigns; while it is null, taps on rows are
	 * ignored.
	 */
	public IAdapterMovieListener mAdapterMovieListener;
	
	
	public AdapterMovie(Context context, boolean ticketMode) {
		super(context);
		this.ticketMode = ticketMode;
		posterSize = new ImageSize(dp2px(85), dp2px(119));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = ViewUtil.inflate(mContext, R.layout.item_movie);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Binding runs for fresh and recycled rows alike, so bindData sets every view on both
		// sides of each branch, and a reused row never keeps content from its previous movie.
		bindData(holder, getItem(position));
		
		return convertView;
	}
	
	private void bindData(ViewHolder holder, Movie movie)
	{
		loadImage(holder.poster, movie.getMoviePoster(), posterSize);
		holder.name.setText(movie.getMovieName());
		
		if (movie.isPromotion())
			holder.promotion.setVisibility(View.VISIBLE);
		else
			holder.promotion.setVisibility(View.GONE);
		
		// 导演
		String directors = movie.getDirector();
		if (!TextUtil.isEmpty(directors))
			holder.director.setText("导演：" + directors);
		else
			holder.director.setText("");
		
		// 主演
		String actor = movie.getActors();
		if (!TextUtil.isEmpty(actor))
			holder.actors.setText("主演：" + actor);
		else
			holder.actors.setText("");
		
		if (ticketMode)
		{
			// 评分
			if (!TextUtil.isEmpty(movie.getPoint())) 
			{
				// When there is no score the view is made INVISIBLE rather than GONE, so its slot
				// still takes space in the layout.
				holder.point.setVisibility(View.VISIBLE);
				String srcText = movie.getPoint();
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(srcText);
				builder.append("分");
				// The span covers only the single appended unit character. For a score of "8.5"
				// the text is "8.5分", start is 3 and end is 4, so that character is drawn at 70%
				// size.
				int start = srcText.length();
				int end = start + 1;
				builder.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.point.setText(builder);
			} 
			else 
				holder.point.setVisibility(View.INVISIBLE);
		}
		else
		{
			// 上映日期
			String srcText = TimeUtil.formatTime(movie.getShowdateLong(), "M.d");
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(srcText);
			builder.append("上映");
			// The two-character suffix gets the smaller span. A date formatted as "3.15" gives
			// "3.15上映", with start 4 and end 6.
			int start = srcText.length();
			int end = start + 2;
			builder.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.point.setText(builder);
		}
		
		boolean isNewMovie = ModelHelper.isNewMovie(movie.getShowdateLong());
		String screenType = movie.getScreenTypes();
		boolean hasIMAX = false;
		boolean has3D = false;
		if (!TextUtils.isEmpty(screenType)) 
		{
			// Matching runs on an upper-cased copy, so "imax" or "3d" in any case still turns the
			// tags on. A value such as "IMAX 3D" turns on both tags.
			String upper = screenType.toUpperCase(Locale.getDefault());
			hasIMAX = upper.contains("IMAX");
			has3D = upper.contains("3D");
		}
		
		// The new-movie tag appears only in ticket mode, even when ModelHelper rates the show date
		// as new.
		if (isNewMovie && ticketMode) 
			holder.newTag.setVisibility(View.VISIBLE);
		else 
			holder.newTag.setVisibility(View.GONE);
		
		if (has3D) 
			holder.tag3D.setVisibility(View.VISIBLE);
		else 
			holder.tag3D.setVisibility(View.GONE);
		
		if (hasIMAX) 
			holder.tagImax.setVisibility(View.VISIBLE);
		else 
			holder.tagImax.setVisibility(View.GONE);
		
		if (ticketMode)
		{
			// A positive day interval from now to the show date means the movie has not opened
			// yet, so the button shows the presale label and style. An interval of zero or less
			// gives the buy-now label and style.
			long interval = TimeUtil.getDateInterval(System.currentTimeMillis(), movie.getShowdateLong());
			if (interval > 0)
			{
				holder.buyButton.setText("预售");
				holder.buyButton.setTextAppearance(mContext, R.style.movie_item_buy_button_preSold);
			}
			else
			{
				holder.buyButton.setText("立即购票");
				holder.buyButton.setTextAppearance(mContext, R.style.movie_item_buy_button_buy);
			}
		}
		else
		{
			// Intro mode changes only the label and leaves the button's text appearance as it is.
			holder.buyButton.setText("查看介绍");
		}
		
		// These tags use the R.id.data key, so they do not clash with the ViewHolder stored in the
		// row's plain tag.
		holder.buyButton.setTag(R.id.data, movie);
		holder.buyButton.setOnClickListener(this);
		holder.root.setTag(R.id.data, movie);
		holder.root.setOnClickListener(this);
	}
	
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.root = (RelativeLayout) convertView.findViewById(R.id.movie_item_root);
		holder.poster = (ImageView) convertView.findViewById(R.id.movie_item_poster);
		holder.name = (TextView) convertView.findViewById(R.id.movie_item_name);
		holder.point = (TextView) convertView.findViewById(R.id.movie_item_point);
		holder.director = (TextView) convertView.findViewById(R.id.movie_item_director);
		holder.actors = (TextView) convertView.findViewById(R.id.movie_item_actors);
		holder.promotion = (TextView) convertView.findViewById(R.id.movie_item_tag_promotion);
		holder.newTag = (TextView) convertView.findViewById(R.id.movie_item_tag_newMovie);
		holder.tag3D = (TextView) convertView.findViewById(R.id.movie_item_tag_3D);
		holder.tagImax = (TextView) convertView.findViewById(R.id.movie_item_tag_Imax);
		holder.buyButton = (FlatButton) convertView.findViewById(R.id.movie_item_buy);
		return holder;
	}
	
	static class ViewHolder {
		RelativeLayout root;
		ImageView poster;
		TextView name;
		TextView point;
		TextView director;
		TextView actors;
		TextView promotion;
		TextView newTag;
		TextView tag3D;
		TextView tagImax;
		Button buyButton;
	}

	@Override
	public void onClick(View v) 
	{
		// Works for both the root and the button, since bindData tagged each of them with the same
		// Movie.
		Movie movie = (Movie)v.getTag(R.id.data);
		if (mAdapterMovieListener != null)
			mAdapterMovieListener.onClickMovie(movie);
	}
	
	public void setIAdapterMovieListener(IAdapterMovieListener l)
	{
		this.mAdapterMovieListener = l;
	}
	
	public interface IAdapterMovieListener
	{
		void onClickMovie(Movie movie);
	}
}
