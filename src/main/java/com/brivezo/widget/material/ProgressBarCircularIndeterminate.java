/*
 * A ProgressBar that both constructors switch to indeterminate mode, so it shows a running
 * animation with no progress value.
 */
package com.brivezo.widget.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形、无确定进度的加载动画
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

	public ProgressBarCircularIndeterminate(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
