/*
 * Shows one cinema, passed in the intent as a Serializable under "extra_data": its name, address,
 * introduction and a map marker, refreshed on every resume. Taps lead to actions. The hotline text
 * opens the dialer with a fixed number, and the movies button opens this cinema's movie list. The
 * call button asks for confirmation before dialing the cinema's own phone, and the navigation
 * button hands its latitude and longitude to a map application.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityController;
import com.brivezo.app.MapActivity;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.model.Cinema;

public class ActivityCinemaDetail extends MapActivity implements View.OnClickListener{
	
	Cinema cinema;

	private TextView cinemaNameView;
	private TextView addressView;
	private TextView introView;
	private TextView hotlineView;
	
	private Button moviesButton;
	private Button callButton;	
	private Button navButton;
	
	@Override
	protected int initContentView() {
		// Layout id supplied to the MapActivity base instead of calling setContentView here.
		return R.layout.activity_cinema_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read after super.onCreate; every display and click handler dereferences it without a
		// null check.
		cinema = (Cinema) getIntent().getSerializableExtra("extra_data");
		
		initViews();
	}
	
	private void initViews(){
		// info
		cinemaNameView = (TextView) findViewById(R.id.cinema_name);
		addressView = (TextView) findViewById(R.id.text_address_value);
		introView = (TextView) findViewById(R.id.text_introduction_value);
		hotlineView = (TextView) findViewById(R.id.text_hotline_value);
		hotlineView.setOnClickListener(this);
		
		// button
		moviesButton = (Button) findViewById(R.id.button_movies);
		moviesButton.setOnClickListener(this);
		
		callButton = (Button) findViewById(R.id.button_call);
		callButton.setOnClickListener(this);
		
		// map
		navButton = (Button) findViewById(R.id.button_navigation);
		navButton.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		showCinemaInfo();
	}
	
	private void showCinemaInfo(){
		// title
		this.cinemaNameView.setText(cinema.getCinemaName());
		// 地址
		this.addressView.setText(cinema.getAddress());
		// 简介
		this.introView.setText(cinema.getIntroduction());
		
		// 地图标记
		addMapMarker(cinema.getCinemaGeoPointGcj(), cinema.getCinemaName(), "", -1);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_hotline_value:{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in, and this case uses
				// the fixed number, not cinema.getTel().
				intent.setData(Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
			break;
		case R.id.button_movies:
			ActivityCtrl.gotoCinemaMovies(mContext, cinema);
			break;
		case R.id.button_call:{
				// An empty phone skips the dialog and shows a toast instead.
				if(TextUtils.isEmpty(cinema.getTel())){
					toastShort("亲，暂时还没有影院的联系电话");
				}else{
					DialogUtil.showDialog(this, "确定要拨打影城的电话吗？", "确定", 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Dialing happens only from the confirm button; the cancel button
								// has no listener.
								ActivityController.awakenDialApplication(mContext, cinema.getTel());
							}
						}, "取消", null);
				}
			} 
			break;
		case R.id.button_navigation:
			// Both coordinates must be non-empty strings, or no map application is opened.
			if(TextUtils.isEmpty(cinema.getLat()) || TextUtils.isEmpty(cinema.getLon())){
				toastShort("亲，暂时还没有影院的经纬度");
			}else{
				ActivityController.awakenMapApplication(mContext, cinema.getLat(), cinema.getLon());
			}
			break;
		}		
	}
	
}
