/*
 * Preconfigures a RecyclerView with a horizontal LinearLayoutManager, so callers only set an
 * adapter. The shorter constructors chain down to the three-argument one.
 */
package com.brivezo.improver.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that lays its items out in one horizontal row.
 */
public class HorizontalRecyclerView extends RecyclerView {

	public HorizontalRecyclerView(Context context) {
		this(context, null);
	}

	public HorizontalRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// reverseLayout false keeps the first adapter item at the start edge.
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
	}
}
