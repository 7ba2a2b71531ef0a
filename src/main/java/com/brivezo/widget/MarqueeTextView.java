/*
 * Switches a TextView between an endlessly repeating single-line marquee and end ellipsis, and
 * sets selection to match the mode.
 */
package com.brivezo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行文字过长时滚动显示（跑马灯）
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarqueeEnable(boolean enable) {
		if (enable) {
			setSingleLine(true);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// -1 repeats the marquee without limit.
			setMarqueeRepeatLimit(-1);
		} else {
			// Turning the marquee off leaves single-line on and changes only the ellipsis.
			setEllipsize(TextUtils.TruncateAt.END);
		}
		// A marquee only runs while the view is selected (or focused).
		setSelected(enable);
	}
}
