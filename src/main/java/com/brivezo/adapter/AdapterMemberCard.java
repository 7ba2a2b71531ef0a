/*
 * Shows a read-only list of member cards with name, card number and, when set, an expiry date.
 * Views are reused through a ViewHolder stored as the row tag, and rows handle no clicks.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivezo.model.MemberCard;
import com.brivezo.util.TimeUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterMemberCard extends AdapterBase<MemberCard>{

	public AdapterMemberCard(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = ViewUtil.inflate(mContext, R.layout.list_item_member_card);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder,getItem(position));
		return convertView;
	}
	private void bindView(ViewHolder holder, MemberCard memberCard) {
		holder.name.setText(memberCard.getCardName());
		holder.cardNo.setText("卡号："+memberCard.getCardNo());
		//判断是否设置了有效期
		if(TextUtils.isEmpty(memberCard.getInvalidationDate()) || "null".equals(memberCard.getInvalidationDate())){
			holder.invalidationDate.setVisibility(View.GONE);
		}else{
			holder.invalidationDate.setVisibility(View.VISIBLE);
			// The check above uses the string form, but the displayed date is formatted from the
			// long value with pattern "yyyy年MM月dd日 HH:mm".
			holder.invalidationDate.setText("有效期至："+TimeUtil.formatTime(memberCard.getInvalidationDateLong(), "yyyy年MM月dd日 HH:mm"));
		}
	}
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.cardNo = (TextView) convertView.findViewById(R.id.tv_number);
		holder.invalidationDate = (TextView) convertView.findViewById(R.id.tv_validity);
		return holder;
	}

	static class ViewHolder{
		TextView name;
		TextView cardNo;
		TextView invalidationDate;
	}
}
