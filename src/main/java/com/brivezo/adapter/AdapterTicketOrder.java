/*
 * Lists cinema ticket orders, showing the movie and cinema names, a show-time line built from the
 * order's Plan, and a coloured status label. Rows are recycled through a ViewHolder, and bindData
 * clears every text when data is missing, so a reused row shows nothing stale. bindStatus also
 * checks the current time, so an unpaid order can show as cancelled once its payment window has
 * passed.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.Plan;
import com.brivezo.util.ResourceUtil;
import com.brivezo.util.TimeUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterTicketOrder extends AdapterBase<TicketOrder> 
{
	
	public AdapterTicketOrder(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = ViewUtil.inflate(mContext, R.layout.item_ticket_order);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		bindData(holder, getItem(position));
		
		return convertView;
	}
	
	private void bindData(ViewHolder holder, TicketOrder order)
	{
		Plan plan = order.getPlan();
		// With no plan, all three texts are cleared below. With a plan, a missing movie or cinema
		// clears only its own field.
		if (plan != null)
		{
			Movie movie = plan.getMovie();
			if (movie != null) 
				holder.movieName.setText(movie.getMovieName());
			else 
				holder.movieName.setText("");
			
			Cinema cinema = plan.getCinema();
			if (cinema != null)
				holder.cinemaName.setText(cinema.getCinemaName());
			else 
				holder.cinemaName.setText("");
			
			long starttimeLong = plan.getFeatureTimeLong();
			String date = TimeUtil.getDateRelativeNow(starttimeLong);
			String time = TimeUtil.formatTime(starttimeLong, "M月d日 HH:mm ");
			String screenType = plan.getScreenType();
			String language = plan.getLanguage();
			// Parts are joined with single spaces, and each optional part is skipped when empty;
			// the formatted time already ends in a space. A show on 5 March at 19:30 with no
			// relative date, screen type "IMAX" and language "English" gives "3月5日 19:30 IMAX
			// English ", with a trailing space.
			StringBuilder builder = new StringBuilder();
			if (!TextUtils.isEmpty(date)) {
				builder.append(date);
				builder.append(" ");
			}
			builder.append(time);
			if (!TextUtils.isEmpty(screenType)) {
				builder.append(screenType);
				builder.append(" ");
			}
			if (!TextUtils.isEmpty(language)) {
				builder.append(language);
				builder.append(" ");
			}
			holder.info.setText(builder);
		}
		else
		{
			holder.movieName.setText("");
			holder.cinemaName.setText("");
			holder.info.setText("");
		}
		
		bindStatus(holder, order);
	}
	
	private void bindStatus(ViewHolder holder, TicketOrder order)
	{
		long now = System.currentTimeMillis();
		long orderTime = order.getOrderTimeLong();
		// Joining with an empty string turns the status into text whatever its type. A null status
		// becomes "null", which matches no code and falls through to the hidden label.
		String status =  "" + order.getOrderStatus();
		if ("1".equals(status)) // 未支付
		{
			// The window is 15 × 60 × 1000 = 900000 ms. An unpaid order placed 10 minutes ago
			// (600000 ms) shows as unpaid, while one placed 20 minutes ago shows as cancelled.
			// Only the label changes; the order's stored status is left untouched.
			if ((now - orderTime) < 15 * 60 * 1000) // 未支付且15分钟之内
			{
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("未支付");
				holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_pending));
			}
			else // 未支付且为15分钟之外
			{
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("已取消");
				holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_cancel));
			}
		}
		else if ("2".equals(status)) // 已取消
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("已取消");
			holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_cancel));
		}
		else if ("3".equals(status)) // 出票中
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("出票中");
			holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_paying));
		}
		else if ("4".equals(status)) // 购票成功
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("购票成功");
			holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_paying));
		}
		else if ("5".equals(status)) // 购票失败
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("购票失败");
			holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_failed));
		}
		else if ("6".equals(status)) // 购票失败
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("购票失败");
			holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_failed));
		}
		else if ("9".equals(status)) // 已退款
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("已退款");
			holder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.order_failed));
		}
		else
		{
			// Unknown codes make the label INVISIBLE, so it still keeps its space in the row.
			holder.status.setVisibility(View.INVISIBLE);
		}
	}
	
	private ViewHolder createViewHolder(View root)
	{
		ViewHolder holder = new ViewHolder();
		holder.movieName = (TextView) root.findViewById(R.id.movie_item_name);
		holder.cinemaName = (TextView) root.findViewById(R.id.cinema_name);
		holder.info = (TextView) root.findViewById(R.id.info);
		holder.status = (TextView) root.findViewById(R.id.order_status);
		return holder;
	}
	
	static class ViewHolder
	{
		TextView movieName, cinemaName, info, status;
	}
	
}
