package com.brivezo.improver.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivezo.util.ResourceUtil;

/**
 * Stands in for content that is loading or missing: a progress while loading, a tip and a retry
 * link when there is no data.
 */
public class EmptyLayout extends LinearLayout {

	private final ProgressBar progressBar;
	private final TextView tipText;
	private final TextView linkText;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// covers the content below it
		setClickable(true);

		int padding = ResourceUtil.dp2px(context, 8);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tipText = new TextView(context);
		tipText.setGravity(Gravity.CENTER);
		tipText.setPadding(padding, padding, padding, padding);
		addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		linkText = new TextView(context);
		linkText.setText("点击重试");
		linkText.setTextColor(Color.rgb(0x33, 0x99, 0xff));
		linkText.setPadding(padding, padding, padding, padding);
		addView(linkText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// the visibility stays as the layout sets it
		showLoadingState();
	}

	/**
	 * The retry link's listener.
	 */
	public void setLinkClickListener(View.OnClickListener listener) {
		linkText.setOnClickListener(listener);
	}

	public void showLoadingProgress() {
		setVisibility(VISIBLE);
		showLoadingState();
	}

	private void showLoadingState() {
		progressBar.setVisibility(VISIBLE);
		tipText.setText("正在加载，请稍候...");
		linkText.setVisibility(GONE);
	}

	public void showNoDataTip() {
		setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		tipText.setText("暂时没有获取到数据");
		linkText.setVisibility(VISIBLE);
	}
}
