/*
 * Keeps one list of items for a RecyclerView and routes RecyclerView's create and bind calls to
 * two abstract methods, the bind one getting the item already looked up by position. setData
 * replaces the list contents and addData appends to them; each then calls notifyDataSetChanged so
 * the count RecyclerView sees matches the list. Two helpers convert dp to pixels and load an image
 * only once the shared ImageLoader has been initialised.
 */
package com.brivezo.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivezo.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one list of items; subclasses create and bind the holders.
 */
public abstract class AdapterRecyclerView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context mContext;
	/**
	 * The list object is final and never swapped, so getData returns the live list; edits made
	 * through it reach the screen only after a notify call.
	 */
	private final List<T> data = new ArrayList<T>();

	public AdapterRecyclerView(Context context) {
		mContext = context;
	}

	public abstract RecyclerView.ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateRecyclerViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// getItem returns null for an out-of-range position, so a subclass's bind can receive a
		// null item.
		onBindViewHolder(holder, getItem(position), position);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * null when position is out of range.
	 */
	public T getItem(int position) {
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * Replaces the items; null leaves the adapter empty.
	 */
	public void setData(List<T> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setList(List<T> list) {
		setData(list);
	}

	public void addData(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		// A full data-set change is signalled even for an append, so every visible row is rebound.
		notifyDataSetChanged();
	}

	protected int dp2px(int dp) {
		return ResourceUtil.dp2px(mContext, dp);
	}

	protected void loadImage(ImageView imageView, String url, int width, int height) {
		// With no initialised ImageLoader no load is started, and the view keeps whatever image it
		// already had.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, imageView, new ImageSize(width, height));
		}
	}
}
