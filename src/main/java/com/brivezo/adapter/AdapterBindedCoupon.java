/*
 * Lists coupons and, when the adapter is checkable, lets the user tick them. Each row's checked
 * flag lives in a SparseBooleanArray keyed by row position, not by coupon. The flags can be preset
 * from a coupon list, toggled by tapping a row, or cleared by coupon id, and can be read back as
 * the list of checked coupons. Every change calls notifyDataSetChanged so that bindView redraws
 * the check boxes from the array. When checkable is false, the check box is hidden and both clicks
 * and checkCoupons leave the state alone.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.model.Coupon;
import com.brivezo.util.CollectionUtil;
import com.brivezo.widget.adapter.AdapterBase;

import java.util.ArrayList;
import java.util.List;

public class AdapterBindedCoupon extends AdapterBase<Coupon> implements
		OnClickListener {
	/**
	 * Told about each toggle: it gets the coupon when a row becomes checked, and null when a row
	 * is unchecked.
	 */
	private OnCouponCheckedListener listener;

	/** 记录选中状态 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();

	/** 是否可以选择优惠券 */
	private final boolean checkable;

	public AdapterBindedCoupon(Context context, boolean checkable) {
		super(context);
		this.checkable = checkable;
	}

	/**
	 * 选择优惠券
	 */
	public void checkCoupons(ArrayList<Coupon> coupons) {
		// Nothing to apply when no coupons are given, the list is empty, or selection is disabled;
		// existing flags are then kept.
		if (CollectionUtil.isEmpty(coupons) || getCount() == 0 || !checkable) {
			return;
		}
		List<Coupon> contents = getData();
		int count = CollectionUtil.size(contents);
		for (int i = 0; i < count; i++) {
			Coupon coupon = contents.get(i);
			// Writes a flag for every row, so rows absent from coupons become unchecked; matching
			// uses contains, so it relies on Coupon.equals.
			checkedStates.put(i, coupons.contains(coupon));
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取选中的优惠券集合
	 */
	public List<Coupon> getCheckedCoupons() {
		List<Coupon> coupons = new ArrayList<Coupon>();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Rows never written default to unchecked.
			boolean checked = checkedStates.get(i, false);
			if (checked) {
				coupons.add(getItem(i));
			}
		}
		return coupons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_binded_coupon, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, getItem(position), position);
		return convertView;
	}

	private void bindView(ViewHolder holder, Coupon coupon, int position) {
		if (!TextUtils.isEmpty(coupon.getTitle())) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(coupon.getTitle());
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.code.setText("券号：" + coupon.getCouponId());
		holder.validDate.setText("有效期至：" + coupon.getEndDate());

		// 如果卷选中状态，则显示
		boolean checked = checkedStates.get(position, false);
		holder.checkBox.setChecked(checked);
		// Stores the row position on the clickable container, because one onClick serves every row
		// and reads it back from this tag.
		holder.container.setTag(R.id.CONTENT_ID, position);
		holder.container.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_container:
			int position = (Integer) v.getTag(R.id.CONTENT_ID);

			// 如果不可选，直接返回
			if (!checkable) {
				return;
			}

			// For example, a row that was checked becomes false here, and the listener below is
			// then passed null.
			boolean checked = checkedStates.get(position, false);
			// 取反设置listview中卷的状态
			checkedStates.put(position, !checked);
			notifyDataSetChanged();

			// The listener is told only the new state, not which coupon was unchecked; callers
			// needing that must use getCheckedCoupons.
			if (listener != null) {
				// 如果卷从选中变成未选状态
				if (checked) {
					listener.onCouponChecked(null);
				} else {
					// 从未选中变成选中状态
					listener.onCouponChecked(getItem(position));
				}
			}
			break;
		}
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.container = (RelativeLayout) view.findViewById(R.id.rl_container);
		holder.title = (TextView) view.findViewById(R.id.tv_title);
		holder.code = (TextView) view.findViewById(R.id.tv_code);
		holder.validDate = (TextView) view.findViewById(R.id.tv_valid_date);
		holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
		if (checkable) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the check box's space, so row layout is the same
			// either way.
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		return holder;
	}

	/**
	 * 取消选中与该券号相同的优惠券
	 */
	public void unCheckCoupon(Coupon coupon) {
		if (coupon == null) {
			return;
		}
		int count = getCount();
		for (int i = 0; i < count; i++) {
			Coupon item = getItem(i);
			// Matches by coupon id with equals and clears only the first matching row, then stops.
			if (item != null && item.getCouponId().equals(coupon.getCouponId())) {
				checkedStates.put(i, false);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void setOnCouponCheckedListener(OnCouponCheckedListener listener) {
		this.listener = listener;
	}

	public interface OnCouponCheckedListener {
		public void onCouponChecked(Coupon coupon);
	}

	/**
	 * 绑定数据viewholder
	 */
	static class ViewHolder {
		RelativeLayout container;
		TextView title, code, validDate;
		CheckBox checkBox;
	}
}
