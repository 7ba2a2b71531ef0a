package com.brivezo.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivezo.lib.special.movie.R;

/**
 * Shows a web page: extra_url, titled extra_title. Back steps back through the page history first.
 */
public class ActivityWebView extends ActivityBaseCommonTitle {

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_URL = "extra_url";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitleText(title);
		}

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected boolean onBackButtonPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
