/*
 * Builds the title bar by inflating its layout into itself and keeping the three child views,
 * whose text, visibility and click handling the setters then change. A back click calls
 * ActivityBase.performBackPressed when the host is an ActivityBase, or finishes a plain Activity;
 * setBackClickListener replaces that default.
 */
package com.brivezo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.lib.special.movie.R;
import com.brivezo.util.ResourceUtil;

/**
 * Title bar: back button (left), title (centre) and an action button (right, hidden until
 * displayActionButton). Back defaults to the activity's back handling.
 */
public class TitleLayout extends RelativeLayout {

	private View backButton;
	private TextView titleText;
	private TextView actionButton;

	public TitleLayout(Context context) {
		this(context, null);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attaching to this layout (true) makes the inflated views children of the bar, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_title, this, true);
		backButton = findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		actionButton = (TextView) findViewById(R.id.title_action);

		// A background given in the XML attributes is kept; only a missing one becomes white.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		setMinimumHeight(ResourceUtil.dp2px(context, 48));

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is read at click time. In a context that is not an Activity, the
				// click does nothing.
				Context ctx = getContext();
				if (ctx instanceof ActivityBase) {
					((ActivityBase) ctx).performBackPressed();
				} else if (ctx instanceof Activity) {
					((Activity) ctx).finish();
				}
			}
		});
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void hideBackButton() {
		backButton.setVisibility(View.GONE);
	}

	public void showBackButton() {
		backButton.setVisibility(View.VISIBLE);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void displayActionButton(String text, View.OnClickListener listener) {
		actionButton.setText(text);
		actionButton.setOnClickListener(listener);
		actionButton.setVisibility(View.VISIBLE);
	}

	public void hideActionButton() {
		actionButton.setVisibility(View.GONE);
	}

	public void showActionButton() {
		actionButton.setVisibility(View.VISIBLE);
	}
}
