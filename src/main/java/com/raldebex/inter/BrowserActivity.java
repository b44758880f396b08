package com.raldebex.inter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "link" extra, as sent by a "link" push notification.
 */
public class BrowserActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in code, with no layout file.
		webView = new WebView(this);
		// Keeps redirects and followed links inside this view rather than in another browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	/**
	 * The notification starts this activity with SINGLE_TOP, so a newer link arrives here when it
	 * is already shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest link rather than the first one.
		setIntent(intent);
		// Reuses the same view, so no second activity is stacked.
		webView.loadUrl(intent.getStringExtra("link"));
	}
}
