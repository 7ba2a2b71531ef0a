/*
 * Shows the details of a paid ticket order passed in the launching intent, then offers two ways
 * back to the home page. onCreate binds the views once and wires the orders button. onResume reads
 * the order from the intent again and refills the views each time the page comes to the front. The
 * orders button asks the home page to forward to the order list, while the back button returns
 * home with no forward target.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.Plan;
import com.brivezo.util.TimeUtil;

/**
 * 订单支付成功
 * @ClassName: ActivityPayOrderSuccess 
 */
public class ActivityPayOrderSuccess extends ActivityBaseCommonTitle implements View.OnClickListener {

	/**
	 * Read anew on every onResume from the intent's "extra_data" serializable extra; fillOrderInfo
	 * expects it to be set.
	 */
	private TicketOrder ticketOrder;
	
	private TextView headerText;
	private ImageView statusImage;
	
	private TextView movieNameText;
	private TextView cinemaNameText;
	private TextView planInfoText;
	private TextView seatInfoText;
	private TextView ticketCountText;
	private TextView mobileText;
	private View goodsLayout;
	private TextView goodsText;
	
	private Button viewOrdersButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_success);
        
        initViews();
    }

	private void initViews() {
		this.headerText = (TextView) findViewById(R.id.activity_success_header_text);
		this.statusImage = (ImageView) findViewById(R.id.activity_success_status_image);
		this.cinemaNameText = (TextView) findViewById(R.id.view_cinema_info_name_text);
		this.movieNameText = (TextView) findViewById(R.id.view_plan_info_movie_name_text);
		this.planInfoText = (TextView) findViewById(R.id.view_plan_info_show_info_text);
		this.seatInfoText = (TextView) findViewById(R.id.view_order_info_seat_text);
		this.ticketCountText = (TextView) findViewById(R.id.view_order_info_ticket_number_text);
		this.mobileText = (TextView) findViewById(R.id.activity_success_mobile_text);
		
		this.goodsLayout = findViewById(R.id.activity_success_goods_layout);
		
		this.viewOrdersButton = (Button) findViewById(R.id.activity_success_view_my_orders_button);
		this.viewOrdersButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ticketOrder = (TicketOrder) getIntent().getSerializableExtra("extra_data");
		
		fillOrderInfo();
	}

	/**
	 * Movie, cinema and show line are set only when the order has a plan, and movie and cinema
	 * each only when present, so those views otherwise keep the text they already had; seat, count
	 * and mobile are always set.
	 */
	private void fillOrderInfo() {
		Plan plan = ticketOrder.getPlan();
		if(plan != null){
			Movie movie = plan.getMovie();
			if(movie != null){
				movieNameText.setText(movie.getMovieName());
			}
			
			Cinema cinema = plan.getCinema();
			if(cinema != null){
				cinemaNameText.setText(cinema.getCinemaName());
			}
			
	    	StringBuilder builder = new StringBuilder();
	    	// The show line is the feature time in the pattern "M月d日 HH:mm ", then language and
	    	// screen type, each followed by a space and skipped when empty; language "A" with no
	    	// screen type gives the time, "A" and a trailing space.
	    	builder.append(TimeUtil.formatTime(plan.getFeatureTimeLong(), "M月d日 HH:mm "));
	    	
	        String language = plan.getLanguage();
	        if(!TextUtils.isEmpty(language)){
	            builder.append(language).append(" ");
	        }
	        String screenType = plan.getScreenType();
	        if(!TextUtils.isEmpty(screenType)){
	            builder.append(screenType).append(" ");
	        }
	        planInfoText.setText(builder);
		}
		
		seatInfoText.setText(ticketOrder.getSeatInfo());
		ticketCountText.setText("共" + ticketOrder.getCount() + "张");
		mobileText.setText("接收手机号：" + ticketOrder.getMobile());
		
		// The goods row is made visible only when the goods count text is non-empty and parses to
		// a number above zero. A count of "2" shows it, while "0" leaves it as the layout set it.
		// Name and count are joined with no space, so name "X" and count "2" read "X2份".
		if(!TextUtils.isEmpty(ticketOrder.getGoodsCount()) 
				&& Double.parseDouble(ticketOrder.getGoodsCount()) > 0){
			goodsLayout.setVisibility(View.VISIBLE);
			goodsText = (TextView) findViewById(R.id.activity_success_goods_text);
			goodsText.setText(ticketOrder.getGoodsName() + ticketOrder.getGoodsCount() + "份");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_success_view_my_orders_button:	// 查看订单
				forwardToActivity(ActivityTicketOrderManager.class);
				break;
		}
	}

	/**
	 * Back returns to the home page with no forward target and reports the press as handled.
	 */
	@Override
	protected boolean onBackButtonPressed() {
		ActivityController.returnHomepager(mContext, null);
		
		return true;
	}

	/**
	 * A non-null class goes into the extras under "extra_forward_activity" for the home page to
	 * read; a null class sends null extras, the same as the back button.
	 */
	private void forwardToActivity(Class<?> activityClass){
		Bundle extras = null;
		if(null != activityClass){  // 转发目标页面
			extras = new Bundle();
			extras.putSerializable("extra_forward_activity", activityClass);
		}
		ActivityController.returnHomepager(mContext, extras);
	}
	
}
