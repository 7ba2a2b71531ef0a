package com.brivezo.app;

import android.content.Intent;

/**
 * Base of the home page. Keeps each new intent, so the extras that
 * ActivityController.returnHomepager sends reach onResume when the home page is already open.
 */
public class HomepagerActivity extends ActivityBase {

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
