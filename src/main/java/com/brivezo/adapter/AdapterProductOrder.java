/*
 * Lists product orders with their order number, amount, date and a status label, and offers a
 * resend button on successful orders. Tapping resend opens a confirmation dialog. Confirming calls
 * resendSms, which asks the server through Query.OrderQuery to send the pickup code to the order's
 * mobile number. ResendSmsCallback then reports the outcome as a short toast. The order travels
 * from getView to the button's tag, then into the dialog listener, and finally into the request.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivezo.dialog.DialogUtil;
import com.brivezo.model.ProductOrder;
import com.brivezo.net.query.Query;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.wrapper.SimpleRespondListener;
import com.brivezo.widget.adapter.AdapterBase;

public class AdapterProductOrder extends AdapterBase<ProductOrder> implements OnClickListener 
{
	
	public AdapterProductOrder(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = View.inflate(mContext, R.layout.item_product_order, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ProductOrder order = getItem(position);
		bindData(holder, order);
		// The button's plain tag holds the order being shown and is replaced on every bind, so a
		// recycled row resends for its current order. The ViewHolder lives on the row view's tag,
		// not on the button's.
		holder.resend.setTag(order);
		holder.resend.setOnClickListener(this);
		
		return convertView;
	}
	
	private void bindData(ViewHolder holder, ProductOrder order)
	{
		// 订单号
		holder.orderNo.setText("订单号：" + order.getChannelOrderId());
		
		// 消费金额
		holder.money.setText("消费金额：" + order.getMoney() + "元");
		
		// 消费日期
		holder.orderTime.setText("消费日期：" + order.getOrderTime());
		
		bindStatus(holder, order);
	}
	
	private void bindStatus(ViewHolder holder, ProductOrder order)
	{
		// Status is compared as a string code. Each known code sets both the label and the resend
		// visibility, so a recycled row never keeps an earlier state. Only code "4" shows resend,
		// and codes "5" and "6" look the same. Any other value, null included, makes the label
		// INVISIBLE, so it keeps its space, and hides resend.
		String status = order.getOrderStatus();
		if ("1".equals(status)) //待付款
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("待支付");
			holder.status.setTextColor(getColor(R.color.order_pending));
		}
		else if ("2".equals(status)) // 已取消
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("已取消");
			holder.status.setTextColor(getColor(R.color.order_cancel));
		}
		else if ("3".equals(status)) //购买中
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("购买中");
			holder.status.setTextColor(getColor(R.color.order_paying));
		}
		else if ("4".equals(status)) // 成功
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.VISIBLE);
			holder.status.setText("购买成功");
			holder.status.setTextColor(getColor(R.color.order_paying));
			
		}
		else if ("5".equals(status)) // 失败
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("购买失败");
			holder.status.setTextColor(getColor(R.color.order_failed));
		}
		else if ("6".equals(status)) // 失败
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("购买失败");
			holder.status.setTextColor(getColor(R.color.order_failed));
		}
		else if ("9".equals(status)) // 已退款
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("已退款");
			holder.status.setTextColor(getColor(R.color.order_failed));
		}
		else if ("10".equals(status)) 
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.resend.setVisibility(View.GONE);
			holder.status.setText("已退货");
			holder.status.setTextColor(getColor(R.color.order_failed));
		}
		else
		{
			holder.status.setVisibility(View.INVISIBLE);
			holder.resend.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		ProductOrder order = (ProductOrder)v.getTag();
		// Only the confirm button leads to resendSms; cancel gets no listener, so it sends no
		// request.
		DialogUtil.showDialog(mContext, "确定要重新发送取货码到手机吗？", "确定", new ResendConfirmListener(this, order), "取消", null);
	}
	
	private void resendSms(ProductOrder order)
	{
		// The mobile number and the order id both come from the order captured when the button was
		// tapped.
		Query.OrderQuery.resendOrderSMS(mContext, order.getMobile(), order.getOrderId(), new ResendSmsCallback(this));
	}
	
	private ViewHolder createViewHolder(View root)
	{
		ViewHolder holder = new ViewHolder();
		holder.orderNo = (TextView) root.findViewById(R.id.order_no);
		holder.money = (TextView) root.findViewById(R.id.order_money);
		holder.orderTime = (TextView) root.findViewById(R.id.order_time);
		holder.status = (TextView) root.findViewById(R.id.order_status);
		holder.resend = (Button) root.findViewById(R.id.order_resend);
		return holder;
	}
	
	static class ViewHolder
	{
		TextView orderNo, money, orderTime, status;
		Button resend;
	}
	
	/**
	 * Holds the adapter and the order chosen at tap time, so confirming later still acts on that
	 * order even if the list has changed since.
	 */
	static class ResendConfirmListener implements DialogInterface.OnClickListener
	{
		final AdapterProductOrder adapter;
		final ProductOrder order;
		
		ResendConfirmListener(AdapterProductOrder adapter, ProductOrder order)
		{
			this.adapter = adapter;
			this.order = order;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			adapter.resendSms(order);
		}
	}
	
	static class ResendSmsCallback extends SimpleRespondListener<Void>
	{
		final AdapterProductOrder adapter;
		
		ResendSmsCallback(AdapterProductOrder adapter)
		{
			this.adapter = adapter;
		}
		
		@Override
		public void onSuccess(Void data)
		{
			adapter.toastShort("取货码已重新发送");
		}
		
		@Override
		public void onFailure(int errorCode, String errorMsg, HttpResult result)
		{
			// The error message from the response is shown as the toast text, unchanged.
			adapter.toastShort(errorMsg);
		}
	}
}
