/*
 * Polls the server for one order's status after payment and leaves for the success or failure page
 * once the status is settled. Each query goes through queryOrderDetail and its reply through
 * handleOrderResult. A pending retry lives in the handler as message 1, so every path that starts
 * a query clears the handler first. The progress dialog opens on each query and is dismissed only
 * on a final status.
 */
package com.brivezo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.MovieApp;
import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.Progress;

import java.lang.ref.WeakReference;

/**
 * 支付处理中：轮询订单状态，并跳转到支付成功或支付失败页面
 * @ClassName: ActivityPayProcessSuccess 
 */
public class ActivityPayProcessSuccess extends ActivityBaseCommonTitle implements View.OnClickListener {

	/**
	 * Holds the order id that is queried; it is refreshed from the intent on each resume.
	 */
	private PayOrderExtra payOrderExtra;
	
	private TextView serviceTelText;
	private Button detailButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_process_success);
        
        initViews();
    }
    
    private void initViews() {
		this.serviceTelText = (TextView) findViewById(R.id.activity_success_service_tel_text);
		this.serviceTelText.setText("客服电话：" + MovieApp.sServiceTel);
		this.detailButton = (Button) findViewById(R.id.activity_success_detail_button);
		this.detailButton.setOnClickListener(this);
		
		this.layTitleBar.hideBackButton();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		// The order id comes from the "extra_data" parcelable; the first query runs 2000 ms after
		// every resume. onPause drops what is scheduled, so one poll runs at a time.
		this.payOrderExtra = getIntent().getParcelableExtra("extra_data");
    	// 2s后查询订单详情
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryOrderDetail();
			}
		}, 2000);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onClick(View v) {
    	// A click queries at once, in place of any retry already scheduled.
    	handler.removeCallbacksAndMessages(null);
    	queryOrderDetail();
    }
    
    /**
     * Skips the request once the activity is finishing; success and failure replies both end in
     * handleOrderResult, a failure passed as null.
     */
    final void queryOrderDetail(){
    	if (!isFinishing()) {
    		Progress.showProgress(mContext);
        	// 获取订单详情
        	HengDianQuery.detail(mContext, payOrderExtra.getOrderId(), new SimpleRespondListener<TicketOrder>() {
        		@Override
        		public void onSuccess(TicketOrder result) {
        			handleOrderResult(result);
        		}
        		
        		@Override
        		public void onFailure(int status, String msg, HttpResult httpResult) {
        			handleOrderResult(null);
        		}
        	});
		}
    }

    private void handleOrderResult(TicketOrder result) {
    	// Each reply schedules the one next query, in place of any other
    	handler.removeCallbacksAndMessages(null);
    	if(null != result){
        	// Appending "" turns the status into text whatever its type, so 3 and "3" match alike;
        	// a null status becomes "null" and takes the failure branch.
        	String orderStatus = result.getOrderStatus() + "";
        	if("3".equals(orderStatus) || "1".equals(orderStatus)){    // 订单处理中，稍后再次查询
        		// Message 1 is what InternalHandler turns into the next query.
        		handler.sendEmptyMessageDelayed(1, 3000L);
        	}else if("4".equals(orderStatus)){     // 订单状态：已支付
        		Progress.dismissProgress();
        		
        		ActivityCtrl.gotoPayOrderSuccess(mContext, result);
        	}else{     // 订单状态：支付失败 
        		Progress.dismissProgress();

        		ActivityCtrl.gotoSimple(mContext, ActivityPayOrderFailure.class);
        	}
    	}else{
    		// A failed request is retried like a pending order, 3000 ms later, with the progress
    		// dialog left open.
    		handler.sendEmptyMessageDelayed(1, 3000L);
    	}
    }

    /**
     * 订单支付后续处理. 
     */
    private Handler handler = new InternalHandler(this);
    
    /**
     * Holds the activity only weakly, so a queued retry does not keep a closed page alive; a
     * message whose activity is gone or finishing is dropped.
     */
    private static class InternalHandler extends Handler {
    	
    	private WeakReference<ActivityPayProcessSuccess> activityRef;
    	
    	public InternalHandler(ActivityPayProcessSuccess activity){
    		activityRef = new WeakReference<ActivityPayProcessSuccess>(activity);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if(activityRef != null && activityRef.get() != null){
    			ActivityPayProcessSuccess activity = activityRef.get();
    			
    			if(activity.isFinishing()){
    				return;
    			}
        		// Only message 1 is acted on; any other code is ignored.
        		if(msg.what == 1){  // 3s后再次查询订单结果
        			activity.queryOrderDetail();
        		}
    			
    		}
    	}
    }

}
