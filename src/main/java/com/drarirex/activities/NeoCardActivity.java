/*
 * Shows a web page from the server's "cards" path in a WebView and sets the two main buttons by
 * login state: signed out they lead to login or account creation, signed in they open
 * ScanPortraitActivity with mode "earn" or "redeem". The URL gets the account id appended when
 * logged in. It is loaded in onCreate and again on every onResume, so coming back from a child
 * screen picks up a new login and refreshes the button labels. All navigation goes through the
 * parent MyActivityGroup, so this activity must run as one of its children.
 */
package com.drarirex.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.BRIVERENManager;
import com.drarirex.tools.Utils;

import fr.tallano.fidme.ScanPortraitActivity;

public class NeoCardActivity extends NeoActivity {

	/**
	 * Passed to Utils.getScale to choose the WebView's initial scale.
	 */
	private static final int PIC_WIDTH = 320;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.neocard);

		super.onCreate(savedInstanceState);

		notifEnable(true);

		String tokenId = ((NeoApplication) getApplication()).tokenId;

		webview = (WebView) findViewById(R.id.neocardWebview);
		webview.setPadding(0, 0, 0, 0);
		webview.setInitialScale(Utils.getScale(this, PIC_WIDTH));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport and zoom are off, and the background is transparent; together with the CSS
		// injected in onPageFinished, the page draws over the layout behind it.
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setWebViewClient(new InsideWebViewClient());

		String url = BRIVERENManager.K_S_WEB_SERVER_URL + "cards";
		UserAccount user = UserAccount.getInstance();
		// With account id 42 the URL becomes K_S_WEB_SERVER_URL + "cards/42"; signed out it stays
		// K_S_WEB_SERVER_URL + "cards".
		if (user.isLoggedIn()) {
			url += "/" + user.getAccountId();
		}

		// Block scrolling: move events are consumed
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is consumed. DOWN and UP still return false, so taps reach the
				// page and links stay clickable.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;

				}
				return false;

			}
		});
		// The service comes from getParent(), the hosting group, so this only works while the
		// activity is embedded in one.
		ConnectivityManager cm = (ConnectivityManager) getParent().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Offline, LOAD_CACHE_ELSE_NETWORK lets a previously cached copy of the page show. Online,
		// LOAD_DEFAULT applies normal cache rules.
		if (cm == null || cm.getActiveNetworkInfo() == null
				|| !cm.getActiveNetworkInfo().isConnected()) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.loadUrl(url);

		}
		else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webview.loadUrl(url);

		}
		if (UserAccount.getInstance().isLoggedIn()) {
			changeButtons();
		}
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackPageview(getApplicationContext(),
					R.string.tagNeoCard);
		}
	}

	@Override
	protected void onResume() {
		// The URL is rebuilt rather than reused because login state may have changed on a child
		// screen such as login or account creation.
		changeButtons();

		String url = BRIVERENManager.K_S_WEB_SERVER_URL + "cards";
		UserAccount user = UserAccount.getInstance();
		if (user.isLoggedIn()) {
			url += "/" + user.getAccountId();
		}
		webview.loadUrl(url);
		super.onResume();
	}

	/**
	 * Change buttons text depending of the connection state.
	 */
	public void changeButtons() {
		// The same two buttons change meaning with login state, and the click handlers below
		// branch on the same isLoggedIn check, so labels and actions stay matched.
		if (UserAccount.getInstance().isLoggedIn()) {
			((Button) findViewById(R.id.btn_signin)).setText(R.string.earn_points);
			((Button) findViewById(R.id.btn_become_member)).setText(R.string.redeem_points);
		}
		else {
			((Button) findViewById(R.id.btn_signin)).setText(R.string.member_signin);
			((Button) findViewById(R.id.btn_become_member)).setText(R.string.become_member);
		}
	}

	/**
	 * Opens account creation, or point redemption when logged in.
	 */
	public void clickBecomeMember(View v) {
		if (!UserAccount.getInstance().isLoggedIn()) {
			Intent i = new Intent(getParent(), CreateAccountActivity.class);
			((MyActivityGroup) getParent()).startChildActivity("createAccount", i);
		}

		else {
			Intent i = new Intent(getParent(), ScanPortraitActivity.class);
			// The two signed-in branches differ only in this "mode" extra and the child id.
			i.putExtra("mode", "redeem");
			((MyActivityGroup) getParent()).startChildActivity("redeemPoints", i);
		}
	}

	public void clickSignIn(View v) {
		if (!UserAccount.getInstance().isLoggedIn()) {
			Intent i = new Intent(getParent(), LoginActivity.class);
			((MyActivityGroup) getParent()).startChildActivity("login", i);
		}

		else {
			Intent i = new Intent(getParent(), ScanPortraitActivity.class);
			i.putExtra("mode", "earn");
			((MyActivityGroup) getParent()).startChildActivity("earnPoints", i);
		}
	}

	public void clickSwissDetails(View v) {
		Intent i = new Intent(getParent(), SwissRewardsDetailsActivity.class);
		((MyActivityGroup) getParent()).startChildActivity("swissDetails", i);
	}

	private class InsideWebViewClient extends WebViewClient {
		private final static String css = "body {background:transparent}";

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished page and appends a style element that makes the body
			// background transparent. The CSS is placed inside single quotes in the script, so it
			// must not contain a single quote.
			view.loadUrl("javascript:"
					+ "var styles = document.createElement('STYLE'); styles.innerHTML = '" + css
					+ "';" + "document.body.appendChild(styles)");

		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			ConnectivityManager cm = (ConnectivityManager) getParent().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			// Online, the URL is loaded here and true keeps the WebView from loading it a second
			// time. When offline, true blocks the navigation and an alert is shown instead.
			if ((cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
					.isConnected())) {
				view.loadUrl(url);

				return true;
			}
			else {
				runOnUiThread(new Runnable() {
					public void run() {
						alertDisplay(getString(R.string.connection_problem));
					}

				});
				return true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// A load error is shown; the page loads again on the next resume.
			runOnUiThread(new Runnable() {
				public void run() {
					alertDisplay(getString(R.string.connection_problem));
				}

			});

		}
	}

}
