/*
 * A Button that, from Lollipop on, drops its state-list animator so a press shows no lift or
 * shadow change; on older versions it behaves as a plain Button.
 */
package com.brivezo.widget.flat;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 扁平按钮：没有按下时的阴影和抬起动画
 */
public class FlatButton extends Button {

	public FlatButton(Context context) {
		super(context);
		init();
	}

	public FlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStateListAnimator(null);
		}
	}
}
