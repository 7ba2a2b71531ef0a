/*
 * Lets the user pick seats for one screening and hands the choice on to the next step of ordering.
 * On each resume it reads the screening extra from the intent, shows its details, clears any
 * selection and, 200 ms later, fetches the seat map by plan id into a SeatView. SeatView calls
 * back updateSelectedSeatInfo on every selection change, which rebuilds the strip of chosen seats.
 * The next button checks that seats are loaded and chosen, that the phone is valid and that the
 * user is logged in, then saves the phone. It builds a SeatInfo from the selection and moves on,
 * asking for confirmation first for screenings that start before 06:00.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UMeng;
import com.brivezo.core.UserManager;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.hengdian.model.SeatInfo;
import com.brivezo.improver.view.EmptyLayout;
import com.brivezo.model.data.ChooseSeatExtra;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.TextUtil;
import com.brivezo.util.TimeUtil;
import com.brivezo.util.VerifyUtil;
import com.brivezo.widget.seat.Seat;
import com.brivezo.widget.seat.SeatView;

import java.util.Calendar;
import java.util.List;

public class ActivityChooseSeat extends ActivityBaseCommonTitle 
	implements View.OnClickListener, SeatView.IOnChooseSeatListener{
	
	/**
	 * Screening data (cinema, movie, hall, plan id, start time) read from the intent in onResume;
	 * showPlanInfo, loadSeats and buildSeatInfo all dereference it, so they rely on onResume
	 * having run.
	 */
	private ChooseSeatExtra extra;
	
	private TextView cinemaNameView;
	private TextView sessionInfoView;
	
	private LinearLayout selectedSeatsLayout;
	private LinearLayout emptyTipLayout;
	
	private EditText phoneEdit;
	private Button submitButton;
	
	/**
	 * Created once by buildSeatInfo and reused, its fields overwritten on every call.
	 */
	private SeatInfo seatInfo;
	
	/**
	 * Overlay over the seat area: shows progress while loading and a no-data tip on an empty or
	 * failed load; it is hidden only after a non-empty load.
	 */
	EmptyLayout emptyLayout;
	
	private RelativeLayout seatContainer;
	SeatView seatView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_seat);
		
		initViews();
	}
	
	private void initViews(){
		// info
		cinemaNameView = (TextView) findViewById(R.id.cinema_name);
		sessionInfoView = (TextView) findViewById(R.id.text_show_session);
		
		seatView = new SeatView(mContext);	// 必须先创建实例才能添加到父视图
		// Makes SeatView call updateSelectedSeatInfo, so the selected-seat strip follows each tap
		// on the map.
		seatView.setOnChooseSeatListener(this);
		
		seatContainer = (RelativeLayout) findViewById(R.id.seatContainer);
		seatContainer.addView(seatView);
		
		selectedSeatsLayout = (LinearLayout) findViewById(R.id.linear_selected_seats);
		emptyTipLayout = (LinearLayout) findViewById(R.id.linear_empty_tip);
		
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		// 默认手机号码
		phoneEdit.setText(getDefaultPhone());
		
		// button
		submitButton = (Button) findViewById(R.id.button_next);
		submitButton.setOnClickListener(this);
		
		emptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
		// The retry link re-shows the progress and refetches; the result is handled exactly as in
		// the first load.
		emptyLayout.setLinkClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				emptyLayout.showLoadingProgress();
				loadSeats();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on every resume, before showPlanInfo and the delayed loadSeats use it.
		extra = getIntent().getParcelableExtra("extra_data");
		
		showPlanInfo();
		
		// The selection is dropped on each resume, so coming back from the login screen or the
		// next step starts with no seats chosen.
		seatView.clearSelectedSeats();
		// 更新选座
		refreshSelectedSeats();
		
		emptyLayout.showLoadingProgress();
		// The load is posted rather than called directly; the Runnable runs on the thread that
		// owns the handler after at least 200 ms.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				loadSeats();
			}
		}, 200);

	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper and
	 * posted loads run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 显示场次信息
	 */
	private void showPlanInfo(){
		this.setTitleText(extra.getMovieName());
		
		cinemaNameView.setText(extra.getCinemaName());
		
		long planTimeMillis = extra.getPlanTimeLong();
		// 日期
		String planDate = TimeUtil.getDateRelativeNow(planTimeMillis);
		// 时间
		String planTime = TimeUtil.formatTime(planTimeMillis, "MM月dd日 HH:mm");
		
		// Parts are joined with single spaces in a fixed order: hall, language, screen type,
		// relative date, then time. The hall and the time are always present. The other parts are
		// skipped when empty, so the string never has double spaces.
		StringBuilder sessionInfo = new StringBuilder();
		// 影厅
		sessionInfo.append(extra.getHallName()).append(" ");
		// 语言
		if(!TextUtils.isEmpty(extra.getLanguage())){
			sessionInfo.append(extra.getLanguage()).append(" ");
		}			
		// 放映类型
		if(!TextUtils.isEmpty(extra.getScreenType())){
			sessionInfo.append(extra.getScreenType()).append(" ");
		}
		// 日期
		if(!TextUtils.isEmpty(planDate)){
			sessionInfo.append(planDate).append(" ");
		}
		// 时间
		sessionInfo.append(planTime);

		this.sessionInfoView.setText(sessionInfo.toString());
	}
	
	/**
	 * 更新选中的座位信息
	 */
	final void refreshSelectedSeats(){
		// The strip is rebuilt from scratch on each call instead of being updated in place.
		selectedSeatsLayout.removeAllViews();
		
		// 已选座位	
		List<Seat> selectedSeats = seatView.getSelectedSeat();
		int seatCount = CollectionUtil.size(selectedSeats);
		if(seatCount == 0){ // 还没有选座
			emptyTipLayout.setVisibility(View.VISIBLE);
			selectedSeatsLayout.setVisibility(View.GONE);
		}else{
			emptyTipLayout.setVisibility(View.GONE);
			selectedSeatsLayout.setVisibility(View.VISIBLE);
			// 显示已选座位
			for (int i = 0; i < MovieApp.sMaxSeatSelectedCount; i++) {
				View childView;
				if(i < seatCount){
					childView = createSeatItemView(selectedSeats.get(i));
				}else{
					childView = new View(mContext);
				}
				childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				selectedSeatsLayout.addView(childView);
			}
		}
		
	}
	
	/**
	 * 创建已选座位
	 */
	private View createSeatItemView(Seat seat){
		View itemView = View.inflate(mContext, R.layout.listitem_selected_seat, null);
		TextView seatNameTView = (TextView) itemView.findViewById(R.id.text_seat_name);
		seatNameTView.setText(seat.getSeatInfo());
		
		return itemView;
	}
	
	/**
	 * 获取影院的座位列表
	 */
	final void loadSeats(){
		// The listener replaces the SeatView data only on a non-empty result. On an empty result
		// or a failure the previous seat data is left in place and the no-data tip is shown.
		Query.SeatQuery.seats(mContext, extra.getPlanId(), new SimpleRespondListener<List<Seat>>(){
			@Override
			public void onSuccess(List<Seat> data) {
				if(CollectionUtil.size(data) == 0){
					emptyLayout.showNoDataTip();
				}else{
					seatView.setData(data);
					seatView.invalidate();
					
					//清空已选
					seatView.clearSelectedSeats();
					//刷新已选
					refreshSelectedSeats();
					
					emptyLayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(int retCode, String retMsg, HttpResult result) {
				// The server message is shown as is, then the overlay switches to its no-data tip.
				toastShort(retMsg);
				emptyLayout.showNoDataTip();
			}
		});
	}
		
	private String getPhoneText(){
		return phoneEdit.getText().toString();
	}
	
	/**
	 * 默认手机号码<br>1. 上一次交易手机号<br>2. 当前用户的手机号<br>3. 空
	 */
	private String getDefaultPhone(){
		String tradePhone = UserManager.getLastTradePhone();
		if(TextUtil.isEmpty(tradePhone)){
			// The user name is used only if it is an 11-digit string starting with 1. Otherwise
			// the result is an empty string, never null.
			if(UserManager.getUserName().matches("1\\d{10}")){
				tradePhone = UserManager.getUserName();
			}else{
				tradePhone = "";
			}
		}
		
		return tradePhone;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_next:{
				// The checks run in order and stop at the first failure. validateSelection toasts
				// only when the map is loaded but no seat is chosen. When the user is not logged
				// in, the login screen opens, and the selection is cleared by onResume when the
				// user returns.
				if(validateSelection()){
					if(VerifyUtil.isPhoneEnable(mContext, phoneEdit)){
						if(!UserManager.isLogin()){
							toastShort("请先登录");
							
							ActivityController.gotoActivityLogin(mContext);
						}else{
							// Saving here makes getDefaultPhone pre-fill this number the next time
							// the screen opens.
							UserManager.saveTradePhone(getPhoneText());
							
							UMeng.event(mContext, "event_add_order");
							
							proceedToProducts();
						}
					}
				}
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * 选好座位后，进入下一步
	 */
	private void proceedToProducts(){
		// The hour is read in the device's default time zone. A start at 01:30 gives hour 1, so
		// the dialog is shown and navigation happens only from its button. A start at 06:00 gives
		// hour 6 and navigates at once.
		long planTime = extra.getPlanTimeLong();
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(planTime);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		if(hours < 6){
			String planTimeStr = TimeUtil.formatTime(planTime, "yyyy-MM-ddEHH:mm");
			String message = "您选择的是" + planTimeStr + "的场次，请您仔细核对，合理安排时间，注意休息";
			
			DialogUtil.showDialog(mContext, message, "我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCtrl.gotoCinemaProducts(mContext, buildSeatInfo());
				}
			});
		}else{
			ActivityCtrl.gotoCinemaProducts(mContext, buildSeatInfo());
		}
	}
	
	/**
	 * 是否选座了。
	 */
	private boolean validateSelection(){
		// With no seat data the method returns false without a toast, since the overlay already
		// shows the state. Seat data with nothing chosen toasts and then falls through to the
		// final return false.
		if(seatView.getData() == null || seatView.getData().size() == 0){
			return false;			
		}else if(seatView.getSelectSeatCount() == 0){
			toastShort(R.string.seat_selected_empty_tip);
		}else{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 构造下单用数据
	 */
	final SeatInfo buildSeatInfo(){
		// 已选座位
		StringBuilder seatAreaStr = new StringBuilder();
		StringBuilder seatString = new StringBuilder();
		List<Seat> selectedSeats = seatView.getSelectedSeat();
		int size = selectedSeats.size();
		for (int i = 0; i < size; i++) {
			Seat selectedSeat = selectedSeats.get(i);
			seatString.append(selectedSeat.getSeatNo());
			                
			seatAreaStr.append(selectedSeat.getSeatAreaId()).append("_")
				.append(selectedSeat.getSeatRow()).append("_")
				.append(selectedSeat.getSeatCol());
			
			// The separator is added after every seat except the last, so neither string ends with
			// a comma.
			if(i != size - 1){
				seatString.append(",");
				seatAreaStr.append(",");
			}
		}
		if(seatInfo == null){
			seatInfo = new SeatInfo();
		}
		
		seatInfo.setCinemaID(extra.getCinemaId());
		seatInfo.setCinemaName(extra.getCinemaName());
		seatInfo.setMovieID(extra.getMovieId());
		seatInfo.setMovieName(extra.getMovieName());
		seatInfo.setSeatDesc(seatAreaStr.toString());
		seatInfo.setPlanID(extra.getPlanId());
		seatInfo.setSeatNo(seatString.toString());
		
		return seatInfo;
	}

	@Override
	public void updateSelectedSeatInfo() {
		refreshSelectedSeats();
	}

}
