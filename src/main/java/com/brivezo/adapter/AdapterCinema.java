/*
 * Lists cinemas with an image, name, address and, when known, the distance in kilometres. Each row
 * view carries its Cinema under the CONTENT_ID tag, and the one onClick handler passes that cinema
 * to the registered listener. Image size is fixed at construction and reused for every row's image
 * load.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.model.Cinema;
import com.brivezo.util.NumberUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterCinema extends AdapterBase<Cinema> implements OnClickListener{
	private final int imageWidth;
	private final int imageHeight;
	
	public AdapterCinema(Context context) {
		super(context);
		// Converts 90 x 64 dp to pixels once, so each bindView passes the same target size to
		// loadImage.
		imageWidth = dp2px(90);
		imageHeight = dp2px(64);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = ViewUtil.inflate(mContext, R.layout.list_item_cinema);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Cinema cinema = getItem(position);
		bindView(holder,cinema);
		// Re-tagged on every bind because a recycled convertView may previously have shown a
		// different cinema.
		convertView.setTag(R.id.CONTENT_ID, cinema);
		
		convertView.setOnClickListener(this);
		return convertView;
	}
	
	private void bindView(ViewHolder holder, Cinema cinema) {
		// Falls back to the logo when the front image path is empty.
		String imagePath = TextUtil.isEmpty(cinema.getFrontImg())
				? cinema.getLogo() : cinema.getFrontImg();
		loadImage(holder.image, imagePath, imageWidth, imageHeight);
		holder.name.setText(cinema.getCinemaName());
		holder.address.setText(cinema.getAddress());
		// A distance of zero or less counts as unknown and hides the label.
		if (cinema.getDistanceMetres() > 0) {
			holder.distance.setVisibility(View.VISIBLE);
			// Converts metres to kilometres and formats them with the pattern "0.0" before
			// appending the unit.
			String distance = NumberUtil.formatDouble(cinema.getDistanceMetres() / 1000, "0.0");
			holder.distance.setText(distance + "km");
		} else {
			holder.distance.setVisibility(View.GONE);
		}
		
	}
	private IAdapterCinemaListener listener;
	@Override
	public void onClick(View v) {
		Cinema cinema = (Cinema) v.getTag(R.id.CONTENT_ID);
		if(listener != null){
			// The tag is set on every bind, so the listener receives the cinema shown in the
			// tapped row.
			listener.onClickCinema(cinema);
		}
	}
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
		holder.name = (TextView) convertView.findViewById(R.id.tv_cinema_name);
		holder.address = (TextView) convertView.findViewById(R.id.tv_address);
		holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
		return holder;
	}
	
	public void setIAdapterCinemaListener(IAdapterCinemaListener listener){
		this.listener = listener;
	}

	public interface IAdapterCinemaListener {
		public void onClickCinema(Cinema cinema);
	}

    static class ViewHolder{
        ImageView image;
        TextView name;
        TextView address;
        TextView distance;
    }
}
