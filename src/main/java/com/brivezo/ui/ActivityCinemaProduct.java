/*
 * Lists a cinema's concession products and submits an order for the selected items in one of two
 * modes, chosen by whether a SeatInfo extra was passed. Without a SeatInfo, the products are
 * ordered on their own using the phone the user typed, sent as a JSON array. With a SeatInfo, the
 * products are ordered together with the chosen seat as one ticket order, using the last saved
 * trade phone and comma-joined ids and counts. onResume reads the intent extras, builds a Cinema
 * from the seat info when needed, and loads products only while the adapter is empty. Count
 * changes in the adapter call back here to update the total price. The seat path may return an
 * unpaid order for the same showing, which the user can delete so the seat order is submitted
 * again.
 */
package com.brivezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivezo.adapter.AdapterCinemaProduct;
import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.core.UserManager;
import com.brivezo.dialog.DialogUtil;
import com.brivezo.hengdian.model.Product;
import com.brivezo.hengdian.model.ProductData;
import com.brivezo.hengdian.model.SeatInfo;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.hengdian.query.HengDianQuery;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRListView;
import com.brivezo.log.Log;
import com.brivezo.model.Cinema;
import com.brivezo.model.ProductOrder;
import com.brivezo.model.data.ProductInfo;
import com.brivezo.net.AsyncHttpResponseHandler;
import com.brivezo.net.RequestWrapper;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.NumberUtil;
import com.brivezo.util.Progress;
import com.brivezo.util.VerifyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 影院卖品
 */
public class ActivityCinemaProduct extends ActivityBaseCommonTitle 
implements View.OnClickListener, AdapterCinemaProduct.IAdapterProductListener, IOnRefreshListener{

	/**
	 * Intent key for the SeatInfo extra. Its presence switches the screen into seat-plus-products
	 * mode, while the plain Cinema arrives under "extra_data".
	 */
	public static final String EXTRA_CINEMA_PRODUCT = "extra_cinema_product";
	
	PRListView productList;
	View orderBar;
	private TextView totalPriceView;
	private EditText phoneInput;
	private Button submitButton;
	
	AdapterCinemaProduct productAdapter;
	
	private Cinema cinema;
	/**
	 * Null in products-only mode. When set, products are ordered together with this seat, the
	 * phone field is hidden, and loading and results leave the order bar's visibility as the
	 * layout set it.
	 */
	SeatInfo seatInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_product);

		// The adapter must exist before initViews, which binds it to the list.
		productAdapter = new AdapterCinemaProduct(mContext);
		productAdapter.setIAdapterProductListener(this);
		initViews();
	}

	private void initViews() {
		orderBar = findViewById(R.id.lv_order_bar);
		totalPriceView = (TextView) findViewById(R.id.tv_order_price);
		
		phoneInput = (EditText) findViewById(R.id.et_contact_phone);
		phoneInput.setText(UserManager.getLastTradePhone());
		
		submitButton = (Button) findViewById(R.id.btn_action_1);
		submitButton.setOnClickListener(this);
		
		productList = (PRListView) findViewById(R.id.listview);
		productList.setAdapter(productAdapter);
		productList.setLoadingTip("正在查询影院中的卖品，请稍候...");
		productList.setNoDataTip("亲，目前还没获取到影院中的卖品\n请您下拉刷新试试吧～");
		productList.setIOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		final Intent intent = getIntent();
		// Extras are re-read on each resume, and cinema must be non-null before loadProducts reads
		// its id.
		cinema = (Cinema) intent.getSerializableExtra("extra_data");
		seatInfo = (SeatInfo) intent.getSerializableExtra(EXTRA_CINEMA_PRODUCT);
		
		productAdapter.setGoodsLimit(1, AdapterCinemaProduct.COUNT_UNLIMITED);
		
		// The SeatInfo overload of gotoCinemaProducts sends no Cinema, so a Cinema carrying only a
		// name and id is built from the seat. The phone field is hidden because getPhone then uses
		// the saved trade phone.
		if(seatInfo != null && cinema == null){
			cinema = new Cinema();
			cinema.setCinemaName(seatInfo.getCinemaName());
			cinema.setCinemaId(seatInfo.getCinemaID());
			
			phoneInput.setVisibility(View.GONE);
		}
		
		// Loading runs only while the adapter holds nothing, so returning to this screen keeps the
		// list already fetched; pull-to-refresh reloads it.
		if(productAdapter.isEmpty()){
			showLoading();
			
			loadProducts();
		}
	}

	/**
	 * 加载卖品数据
	 */
	private void loadProducts() {
		// Success and failure both go through showResult. Failure passes null, which
		// ListViewHelper.handleResult receives as no data.
		HengDianQuery.queryProducts(mContext, cinema.getCinemaId(), new 
				SimpleRespondListener<List<Product>>(){
			@Override
			public void onSuccess(List<Product> data) {
				showResult(data);
			}
			@Override
			public void onFailure(int error, String errorMsg, HttpResult result) {
				showResult(null);
			}
			private void showResult(List<Product> data) {
				ListViewHelper.handleResult(mContext, productList, productAdapter, data);
				
				// In products-only mode the order bar shows only when there are products to choose
				// from.
				if(seatInfo == null){
					if(productAdapter.isEmpty()){
						orderBar.setVisibility(View.GONE);
					}else{
						orderBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void showLoading() {
		if(seatInfo == null){
			// The order bar is hidden while the request runs so nothing can be submitted against a
			// list that is still loading.
			orderBar.setVisibility(View.GONE);
		}
		productList.showLoadingProgress();
	}

	@Override
	public void onClick(View v) {
		// Only submitButton registers this listener.
		final List<ProductData> goods = productAdapter.getSelectedProducts();
		if(seatInfo == null){
			if(CollectionUtil.isEmpty(goods)){
				toastShort("请选择卖品");
				return;
			}
			
			if(!VerifyUtil.isPhoneEnable(mContext, phoneInput)){
				return;
			}

			Progress.showProgress(mContext);
			submitProductOrder(buildProductsJson(goods));
		}else{
			Progress.showProgress(mContext);
			submitSeatOrder(goods);
		}
	}

	/**
	 * 提交卖品订单
	 * @param goods 卖品的JSON数据
	 */
	private void submitProductOrder(final String goods) {
		// The progress shown in onClick is dismissed in both callbacks. On success the typed phone
		// is saved so the next visit pre-fills it.
		Query.ProductQuery.addProductOrder(mContext, goods, cinema.getCinemaId(), getPhone(), 
				new SimpleRespondListener<ProductOrder>(){
			@Override
			public void onSuccess(ProductOrder data) {
				UserManager.saveTradePhone(getPhone());
				
				Progress.dismissProgress();
				ActivityCtrl.gotoPayProductOrder(mContext, data);
			}
			@Override
			public void onFailure(int error, String errorMsg, HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}
	
	/**
	 * 提交在线选座的卖品和座位订单
	 * @param itemGoods 卖品
	 */
	private void submitSeatOrder(final List<ProductData> itemGoods) {
		// Ids and counts are joined from the same list in the same order, so the n-th count
		// belongs to the n-th id.
		HengDianQuery.addOrderTogether(mContext, getPhone(), 
				seatInfo.getCinemaID(), seatInfo.getSeatNo(),
				seatInfo.getSeatDesc(), seatInfo.getPlanID(),
				joinProductIds(itemGoods), 
				joinProductCounts(itemGoods), 
				new AsyncHttpResponseHandler.SimpleHttpResponseHandler(){
			@Override
			public void onFinish(HttpResult result) {
				Progress.dismissProgress();
				
				// 返回数据中可能包含unpaid，直接解析JSON
				JSONObject data = null;
				// A parse failure leaves data null, which is reported with the add-order error
				// toast.
				try{
					data = JSONObject.parseObject(result.getData());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(data == null){
					toastShort(R.string.hengdian_add_order_error);
				}else if(data.containsKey("order")){
					toastShort(R.string.hengdian_add_order_success);
					
					// 缓存当前交易手机号
					UserManager.saveTradePhone(getPhone());
					// 需要刷新订单列表
					MovieApp.sRefreshOrderList = true;
					
					ActivityCtrl.gotoPayOrder(mContext, data.getObject("order", TicketOrder.class));
				}else if(data.containsKey("unpaid")){
					// 有同场次未支付订单
					// The user decides whether to delete the pending order for this showing and
					// order again.
					confirmReplaceOrder(data.getObject("unpaid", TicketOrder.class));
				}else if(RequestWrapper.isLoginExpired(result)){
					// Login expiry is checked only when neither key is present in the parsed data.
					ActivityController.gotoActivityLogin(mContext);
				}else{
					RequestWrapper.toastResultError(mContext, result);
				}
			}
		});
	}
	
	/**
	 * 询问是否删除原订单并重新下单
	 * @param order 原订单
	 */
	private void confirmReplaceOrder(final TicketOrder order) {
		// Cancel passes a null listener, so choosing it leaves the unpaid order in place and does
		// nothing more.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Progress.showProgress(mContext);
				deleteOrder(order);
			}
		};
		DialogUtil.showDialog(mContext, 
				"已有同场次订单，是否删除原订单重新下单？", 
				"删除", listener, 
				"取消", null);
	}
	
	/**
	 * 删除订单
	 * @param order 原订单
	 */
	private void deleteOrder(final TicketOrder order) {
		// After a successful delete the seat order is resubmitted with the adapter's current
		// selection, not the list from the first submit, and with the seat fields read again from
		// seatInfo.
		Query.OrderQuery.delete(mContext, order.getOrderId(), 
				new SimpleRespondListener<Void>(){
			@Override
			public void onSuccess(Void data) {
				Progress.showProgress(mContext);
				submitSeatOrder(productAdapter.getSelectedProducts());
			}
			@Override
			public void onFailure(int error, String errorMsg, HttpResult result) {
				Progress.dismissProgress();
				toastShort(errorMsg);
			}
		});
	}

	/**
	 * Products-only mode reads the field; seat mode uses the last saved trade phone, which is also
	 * the value the field was pre-filled with.
	 */
	final String getPhone(){
		return seatInfo == null ? phoneInput
				.getText().toString() : UserManager.getLastTradePhone();
				
	}

	/**
	 * 转换为订单所需的JSON数据
	 */
	private String buildProductsJson(final List<ProductData> goods) {
		// Each selected item becomes a ProductInfo holding its count and its id as a string, and
		// fastjson serialises the list as a JSON array with one object per item.
		final List<ProductInfo> infos = new ArrayList<ProductInfo>();
		for(ProductData data : goods){
			final ProductInfo info = new ProductInfo();
			info.setCount(data.count);
			info.setProductId(data.product.getId() + "");
			infos.add(info);
		}
		final String s = JSONObject.toJSONString(infos);
		Log.i("Cinema Products info ----> " + s);
		return s;
	}

	/**
	 * 卖品id，以逗号分隔
	 * 
	 * @return ids
	 */
	private String joinProductIds(final List<ProductData> itemGoods) {
		// Each id is followed by a comma and the final comma is cut, so ids 5 and 9 give "5,9"; an
		// empty list gives an empty string.
		final StringBuilder builder = new StringBuilder();

		for (ProductData data : itemGoods) {
			builder.append(data.product.getId() + ",");
		}

		return builder.length() <= 0 ? builder.append("").toString() : builder
				.toString().subSequence(0, builder.length() - 1).toString();
	}

	/**
	 * 卖品对应的数量，111,222,333
	 * 
	 * @return amounts
	 */
	private String joinProductCounts(final List<ProductData> itemGoods) {
		// Same joining as the ids: counts 2 and 1 give "2,1".
		final StringBuilder builder = new StringBuilder();

		for (ProductData data : itemGoods) {
			builder.append(data.count + ",");
		}

		Log.d(TAG, "getGoodsCount ---->" + builder.toString());

		return builder.length() <= 0 ? builder.append("").toString() : builder
				.toString().subSequence(0, builder.length() - 1).toString();
	}

	@Override
	public void loadMore() {
	}
	@Override
	public void onRefresh() {
		loadProducts();
	}

	@Override
	public void onProductCountChanged() {
		// The total is summed with BigDecimal built from the price's string form. For example,
		// price 12.5 with count 3 plus price 8 with count 1 gives 45.5, shown as "￥45.5元" by the
		// "0.##" pattern; an empty selection shows "￥0元".
		final List<ProductData> selectedProducts = productAdapter.getSelectedProducts();
		if(CollectionUtil.isEmpty(selectedProducts)){
			totalPriceView.setText("￥0元");
		}else{
			BigDecimal total = new BigDecimal("0");
			for(ProductData data : selectedProducts){
				total = total.add(new BigDecimal("" + data.product.getPrice())
					.multiply(new BigDecimal(data.count)));
			}
			totalPriceView.setText("￥" + NumberUtil.formatDouble(total.doubleValue(), "0.##") + "元");
		}
	}

}
