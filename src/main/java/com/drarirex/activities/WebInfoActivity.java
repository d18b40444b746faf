/*
 * Shows a web page named by the launching intent, together with a title. onCreate reads the "url"
 * and "title" extras, using empty strings when they are absent, and needs the intent to carry an
 * extras bundle. The web view has zoom controls and JavaScript enabled, and its client shows
 * progress when a page starts and hides it when the page finishes. A Google Analytics page view is
 * recorded when the tracker exists.
 */
package com.drarirex.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarirex.R;

public class WebInfoActivity extends NeoActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_copyright);
		super.onCreate(savedInstanceState);
		notifEnable(true);
		String url = "";
		if (getIntent().getExtras().containsKey("url"))
			url = getIntent().getExtras().getString("url");
		String title = "";
		if (getIntent().getExtras().containsKey("title"))
			title = getIntent().getExtras().getString("title");

		((TextView) findViewById(R.id.title)).setText(title);

		final WebView web = (WebView) findViewById(R.id.content);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptEnabled(true);
		// The value is a percentage, so pages open at 150% scale.
		web.setInitialScale(150);
		web.setWebViewClient(new WebViewClient() {
			// Runs for each page load, including pages reached through links, so progress shows on
			// every navigation.
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgress();
			}
		});

		web.setWebChromeClient(new WebChromeClient());
		web.loadUrl(url);

		// Track the page as active in Google Analytics
		if( neoApp.m_GATracker != null ){
			neoApp.m_GATracker.trackPageview(getApplicationContext(), R.string.tagLegalInformation);
		}
	}
}
