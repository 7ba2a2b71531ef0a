package com.brivezo.util;

import android.content.Context;
import android.view.View;

public class ViewUtil {

	/**
	 * Inflates a layout without a parent.
	 */
	public static View inflate(Context context, int layoutId) {
		return View.inflate(context, layoutId, null);
	}
}
