/*
 * Shows the chat web page in a WebView with back, forward and reload buttons and a progress bar.
 * The page is loaded on every resume, with the user's token appended as query parameter t when
 * logged in. The WebViewClient keeps only URLs under the chat address in the view, sends all
 * others to an external viewer, and swaps the WebView for a text message when a load fails.
 */
package com.drarirex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.BRIVERENManager;

public class NeoChatActivity extends NeoActivity {
	WebView webview;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_text_webview);
		super.onCreate(savedInstanceState);

		// These clicks come to onClick below; any other id is passed to the superclass's onClick.
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonForward).setOnClickListener(this);
		findViewById(R.id.buttonReload).setOnClickListener(this);
		// Visible from the start; it is hidden in onPageFinished and shown again for each chat
		// page that starts.
		findViewById(R.id.progressBarChat).setVisibility(View.VISIBLE);
		webview = (WebView) findViewById(R.id.content);
		webview.setPadding(0, 0, 0, 0);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setWebViewClient(new MyWebViewClient());

		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackPageview(getApplicationContext(),
					R.string.tagNeoChat);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = BRIVERENManager.URL_CHAT;
		if (UserAccount.getInstance().isLoggedIn()) {
			// The "?" is appended without checking, so URL_CHAT must not already carry a query
			// string. For example, token abc gives URL_CHAT + "?t=abc".
			url += "?t=" + UserAccount.getInstance().getToken();
		}
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			if (webview.canGoBack()) {
				webview.goBack();
			}
			else {
				Toast.makeText(this, "can't go backward", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.buttonForward:
			if (webview.canGoForward()) {
				webview.goForward();
			}
			else {
				Toast.makeText(this, "can't go forward", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.buttonReload:
			webview.reload();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Override: if we can't load the page. Displays a comming soon message.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Nothing in this class makes the WebView visible again, so the message stays up even
			// after a later resume reloads the page.
			view.setVisibility(View.GONE);
			TextView text = (TextView) findViewById(R.id.commingSoon);
			text.setText(getString(R.string.comming_soon));
			text.setVisibility(View.VISIBLE);

		}

		/**
		 * Pages outside the chat are opened in an external browser.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only pages under the chat URL stay in the view. Anything else goes back one
			// step and opens in an external viewer.
			if (url.startsWith(BRIVERENManager.URL_CHAT)) {
				findViewById(R.id.progressBarChat).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			else {
				// Because of the prefix match, URL_CHAT + "?t=abc" stays in the view. goBack
				// removes the outside page from history before the viewer opens, so the chat page
				// is still shown.
				webview.goBack();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.progressBarChat).setVisibility(View.GONE);
		}

	}
}
