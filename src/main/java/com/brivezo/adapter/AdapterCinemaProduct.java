/*
 * Lists products, each with plus and minus buttons, and keeps each row's chosen count in a
 * SparseIntArray keyed by row position. Rows with no entry count as zero. Both buttons share
 * onClick, which reads the row from the button tag, enforces the per-product and distinct-product
 * limits, refreshes the list and tells the listener. getSelectedProducts turns every row with a
 * positive count into a ProductData. The limits default to COUNT_UNLIMITED (-1), and setLimitCount
 * and setGoodsLimit both set the same two fields.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.hengdian.model.Product;
import com.brivezo.hengdian.model.Product.PacksEntity;
import com.brivezo.hengdian.model.ProductData;
import com.brivezo.util.NumberUtil;
import com.brivezo.widget.adapter.AdapterBase;

import java.util.ArrayList;
import java.util.List;

public class AdapterCinemaProduct extends AdapterBase<Product>implements
		OnClickListener {
	public static int COUNT_UNLIMITED = -1;
	private IAdapterProductListener listener;

	/** key=index,value=count */
	private SparseIntArray selectedCounts = new SparseIntArray();

	private int maxKinds = COUNT_UNLIMITED; // 每张订单可选商品种数

	private int maxPerKind = COUNT_UNLIMITED; // 每种商品可选数量

	private final int imageSize;

	/**
	 * Sets the same two limits as setGoodsLimit.
	 */
	public void setLimitCount(int maxKinds, int maxNumPerKind) {
		this.maxKinds = maxKinds;
		this.maxPerKind = maxNumPerKind;
	}

	public List<ProductData> getSelectedProducts() {
		List<ProductData> data = new ArrayList<ProductData>();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Unselected rows default to 0 and are skipped.
			int productCount = selectedCounts.get(i, 0);
			if (productCount > 0) {
				ProductData pData = new ProductData();
				pData.product = getItem(i);
				pData.count = productCount;
				data.add(pData);
			}
		}
		return data;
	}

	public AdapterCinemaProduct(Context context) {
		super(context);
		imageSize = dp2px(80);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_product,
					null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, getItem(position), position);
		return convertView;
	}

	private void bindView(ViewHolder holder, Product product, int position) {
		loadImage(holder.image, product.getGoodsPic(), imageSize, imageSize);
		holder.name.setText(product.getName());

		List<PacksEntity> packs = product.getPacks();
		String packsString = "";
		// Joins pack names with commas and strips the trailing comma, so packs "A" and "B" give
		// "A,B", and no packs give "".
		for (PacksEntity pack : packs) {
			packsString += pack.getName() + ",";
		}
		if (packsString.endsWith(",")) {
			packsString = packsString.substring(0, packsString.length() - 1);
		}
		holder.packs.setText(packsString);
		 holder.price.setText("售价："+ NumberUtil.formatDouble(product.getPrice(), "0.##") + "元");
		 holder.vipPrice.setText("VIP："+ NumberUtil.formatDouble(product.getVipPrice(), "0.##") + "元");
		// Rows without an entry show 0.
		int productCount = selectedCounts.get(position);
		holder.count.setText(productCount + "");
		// The row position is tagged on both buttons so the shared onClick knows which product to
		// change.
		holder.decreaseButton.setTag(position);
		holder.decreaseButton.setOnClickListener(this);
		holder.increaseButton.setTag(position);
		holder.increaseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		int count = selectedCounts.get(position);
		switch (v.getId()) {
		case R.id.image_btn_increase:
			// Checked before incrementing: with maxPerKind 2 and a count of 2, a toast is shown
			// and the count stays 2.
			if (maxPerKind != COUNT_UNLIMITED && count >= maxPerKind) {
				toastShort("每种卖品最多选择" + maxPerKind + "个");
				return;
			}
			count += 1;
			selectedCounts.put(position, count);
			// Checked after the put: with maxKinds 2 and two products chosen, adding a third
			// product makes size() 3, so its new entry is deleted. Raising an existing product
			// never grows size(), so it cannot trip this check.
			if (maxKinds != COUNT_UNLIMITED
					&& selectedCounts.size() > maxKinds) {
				toastShort("每个订单最多选择" + maxKinds + "种卖品");
				selectedCounts.delete(position);
				// Returns before the refresh and the listener call because the state has been
				// restored.
				return;
			}
			notifyDataSetChanged();
			break;
		case R.id.image_btn_decrease:
			count -= 1;
			if (count <= 0) {
				// Going below one removes the entry, which keeps size() equal to the number of
				// distinct products; a minus tap on a zero row just deletes a missing key.
				selectedCounts.delete(position);
			} else {
				selectedCounts.put(position, count);
			}
			notifyDataSetChanged();
			break;
		}
		// Runs after either button, including a minus tap on a row already at zero, but not when a
		// limit blocked the change.
		if (listener != null) {
			listener.onProductCountChanged();
		}
	}

	public void setGoodsLimit(int maxKinds, int maxCount) {
		this.maxKinds = maxKinds;
		this.maxPerKind = maxCount;
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.iv_product);
		holder.name = (TextView) convertView.findViewById(R.id.tv_product_name);
		holder.price = (TextView) convertView.findViewById(R.id.tv_price);
		holder.vipPrice = (TextView) convertView.findViewById(R.id.tv_vip_price);
		holder.count = (TextView) convertView.findViewById(R.id.tv_count);
		holder.increaseButton = (ImageButton) convertView
				.findViewById(R.id.image_btn_increase);
		holder.decreaseButton = (ImageButton) convertView
				.findViewById(R.id.image_btn_decrease);
		holder.packs = (TextView) convertView.findViewById(R.id.tv_packs);
		return holder;
	}

	public void setIAdapterProductListener(IAdapterProductListener listener) {
		this.listener = listener;
	}

	public interface IAdapterProductListener {
		public void onProductCountChanged();
	}

    static class ViewHolder{
        TextView packs;
        ImageView image;
        TextView name;
        TextView price;
        TextView vipPrice;
        TextView count;
        ImageButton increaseButton;
        ImageButton decreaseButton;
    }
}
