/*
 * Holds the items in its own list, which setListData, appendList, addData and clearData change,
 * each followed by notifyDataSetChanged. getCount and getItem read that list. The protected
 * helpers give subclasses colors, dp sizes, toasts and image loading through mContext.
 */
package com.brivezo.widget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivezo.util.ResourceUtil;
import com.brivezo.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items; subclasses write getView.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Final and filled by addAll, so later changes to a list passed in don't reach the adapter.
	 */
	private final List<T> data = new ArrayList<T>();

	public AdapterBase(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * null when position is out of range.
	 */
	@Override
	public T getItem(int position) {
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items move.
		return position;
	}

	/**
	 * The adapter's own list (never null); call notifyDataSetChanged after changing it.
	 */
	public List<T> getData() {
		return data;
	}

	/**
	 * Returns the same list as getData.
	 */
	public List<T> getListData() {
		return data;
	}

	/**
	 * Replaces the items; null leaves the adapter empty.
	 */
	public void setListData(List<T> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void appendList(List<T> list) {
		// A null list appends nothing but still notifies.
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addData(T item) {
		// Null items are dropped, though observers are still notified.
		if (item != null) {
			data.add(item);
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	protected int getColor(int colorId) {
		return ResourceUtil.getColor(mContext, colorId);
	}

	protected int dp2px(int dp) {
		return ResourceUtil.dp2px(mContext, dp);
	}

	protected void toastShort(String msg) {
		ToastUtil.showShort(mContext, msg);
	}

	protected void loadImage(ImageView imageView, String url) {
		// While ImageLoader isn't initialized, loading is skipped and the view keeps its current
		// image.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}

	protected void loadImage(ImageView imageView, String url, ImageSize size) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, imageView, size);
		}
	}

	protected void loadImage(ImageView imageView, String url, int width, int height) {
		// The width and height become the ImageSize target for the load.
		loadImage(imageView, url, new ImageSize(width, height));
	}
}
