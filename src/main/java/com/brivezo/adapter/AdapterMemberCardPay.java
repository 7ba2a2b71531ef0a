/*
 * Lists member cards for payment and allows at most one of them to be chosen. selectedIndex holds
 * the chosen row, and -1 means none. Tapping a different row stores its position, redraws the
 * check boxes so only that row is ticked, and notifies the listener. getCheckedMemberCard reads
 * the card back, and clearChecked returns to no selection.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivezo.model.MemberCard;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterMemberCardPay extends AdapterBase<MemberCard> implements OnClickListener{
	private IOnMemberCardCheckedListener listener;
	/**
	 * Starts at -1 and returns there after clearChecked.
	 */
	private int selectedIndex = -1;

	public AdapterMemberCardPay(Context context) {
		super(context);
	}
	
	public MemberCard getCheckedMemberCard(){
		// Looks up the card by the stored row index, which is -1 until a row is tapped.
		return getItem(selectedIndex);
	}
	
	public void clearChecked(){
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = ViewUtil.inflate(mContext, R.layout.list_item_member_card_pay);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder,getItem(position),position);
		// Position tag read by the shared onClick; set on every bind because row views are
		// recycled.
		convertView.setTag(R.id.CONTENT_ID, position);
		convertView.setOnClickListener(this);
		return convertView;
	}
	private void bindView(ViewHolder holder, MemberCard memberCard, int position) {
		holder.name.setText(memberCard.getCardName());
		holder.cardNo.setText("卡号："+memberCard.getCardNo());
		// Comparing with a single index means at most one check box is ticked.
		holder.checkBox.setChecked(position == selectedIndex);
	}
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.cardNo = (TextView) convertView.findViewById(R.id.tv_number);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_member_card);
		return holder;
	}
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.CONTENT_ID);
		// Tapping the already selected row does nothing, and the listener is not called again.
		if(position == selectedIndex){
			return;
		}
		selectedIndex = position;
		//更新选中状态
		notifyDataSetChanged();
		if(listener != null){
			// The listener gets no argument; it must call getCheckedMemberCard to learn which card
			// was chosen.
			listener.onMemberCardChecked();
		}
	}
	public void setIOnMemberCardCheckedListener(IOnMemberCardCheckedListener listener){
		this.listener = listener;
	}

	public interface IOnMemberCardCheckedListener {
		public void onMemberCardChecked();
	}

    static class ViewHolder{
        TextView name,cardNo;
        CheckBox checkBox;
    }
}
