/*
 * Lists the show plans of a movie. Each row gives the date and time, hall, screen type and
 * language, the face price, and a card price when one is set.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivezo.model.movie.Plan;
import com.brivezo.util.TextUtil;
import com.brivezo.util.TimeUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterTicketPlan extends AdapterBase<Plan> 
{
	
	public AdapterTicketPlan(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = ViewUtil.inflate(mContext, R.layout.item_ticket_plan);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		bindData(holder, getItem(position), position);
		
		return convertView;
	}
	
	private void bindData(ViewHolder holder, Plan plan, int position)
	{
		long starttimeLong = plan.getStarttimeLong();
		String date = TimeUtil.getDateRelativeNow(starttimeLong);
		// The relative-to-now label is used when there is one. Otherwise the date falls back to
		// month and day, so a show on 5 March at 19:30 reads "3月5日  19:30".
		if (TextUtils.isEmpty(date))
			date = TimeUtil.formatTime(starttimeLong, "M月d日");
		String time = TimeUtil.formatTime(starttimeLong, "HH:mm");
		holder.time.setText(date + "  " + time);
		
		String hallName = plan.getHallName();
		String screenType = plan.getScreenType();
		String language = plan.getLanguage();
		// Hall, screen type and language are each followed by two spaces and skipped when empty.
		// The text therefore always ends in two spaces, unless all three are empty.
		StringBuilder builder = new StringBuilder();
		if (!TextUtil.isEmpty(hallName)) {
			builder.append(hallName);
			builder.append("  ");
		}
		if (!TextUtil.isEmpty(screenType)) {
			builder.append(screenType);
			builder.append("  ");
		}
		if (!TextUtil.isEmpty(language)) {
			builder.append(language);
			builder.append("  ");
		}
		holder.info.setText(builder);
		
		// 面价
		holder.price.setText(plan.getPrice() + "元");
		
		// 白金卡价格
		if(plan.getVipPrice() > 0) {
			// A card price of zero or less counts as unset, and the view is made GONE so it takes
			// no space. A later bind with a positive price sets it back to VISIBLE.
			holder.vipPrice.setVisibility(View.VISIBLE);
			holder.vipPrice.setText("白金卡:" + plan.getVipPrice() + "元");
		}else {
			holder.vipPrice.setVisibility(View.GONE);
		}
	}
	
	private ViewHolder createViewHolder(View root)
	{
		ViewHolder holder = new ViewHolder();
		holder.time = (TextView) root.findViewById(R.id.time);
		holder.info = (TextView) root.findViewById(R.id.info);
		holder.price = (TextView) root.findViewById(R.id.price);
		holder.vipPrice = (TextView) root.findViewById(R.id.vip_price);
		return holder;
	}
	
	static class ViewHolder
	{
		TextView time, info, price, vipPrice;
	}
		
}
