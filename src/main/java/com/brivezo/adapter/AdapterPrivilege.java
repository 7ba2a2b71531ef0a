/*
 * Shows each Privilege as one cover image in a list row and reports taps on that image to an
 * OnPrivilegeItemClickListener. The image view carries its current item under R.id.data, and the
 * adapter itself is the click listener that reads the item back.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivezo.hengdian.model.Privilege;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterPrivilege extends AdapterBase<Privilege> implements OnClickListener
{
	
	public AdapterPrivilege(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{
			// Inflating against the parent with attach set to false gives the row the parent's
			// layout params, while leaving it to the list to attach the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_privilege, parent, false);	
			holder = new ViewHolder(this);
			holder.ivPrivilege = (ImageView) convertView.findViewById(R.id.privilege_iv);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 复用的视图也要绑定当前条目
		holder.ivPrivilege.setTag(R.id.data,getItem(position));
		
		loadImage(holder.ivPrivilege, getItem(position).getCover());	
		
		holder.ivPrivilege.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
		if (listener != null){
			// The item is taken from the tapped view's tag, so it matches the row as it was last
			// bound. With no listener set, the tap is dropped.
			listener.onPrivilegeItemClick((Privilege)v.getTag(R.id.data));
		}
	}
	
	static class ViewHolder {
		final AdapterPrivilege adapter;
		
		public ImageView ivPrivilege;
		
		ViewHolder(AdapterPrivilege adapter){
			super();
			this.adapter = adapter;
		}
	}
	
	private OnPrivilegeItemClickListener listener;
	
	public void setPrivilegeItemClickListener(OnPrivilegeItemClickListener listener){
		this.listener = listener;
	}
	
	public interface OnPrivilegeItemClickListener
	{
		public void onPrivilegeItemClick(Privilege privilege);
	}
	
	
}
