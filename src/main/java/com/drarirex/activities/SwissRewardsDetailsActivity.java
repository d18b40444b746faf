/*
 * Shows the loyalty programme details and its terms in two web views, and offers sign-in, sign-up
 * and tutorial buttons. onCreate hides the two account buttons for a logged-in user and shows a
 * progress indicator. A worker thread then fetches the loyalty HTML and hands it back to the UI
 * thread, which loads it, loads the terms into the second view and hides the progress. The click
 * handlers open their screens as child activities of the parent activity group.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.ContentManager;
import com.drarirex.tools.Utils;

public class SwissRewardsDetailsActivity extends NeoActivity {
	
	/**
	 * Width passed to Utils.getScale to set the initial scale of both web views.
	 */
	private static final int TEXT_WIDTH = 320;
	/**
	 * Holds the loyalty view at first; the UI runnable later points it at the terms view.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.swiss_rewards_details);
		super.onCreate(savedInstanceState);
		
		notifEnable(true);
		// Both account buttons stay as the layout defines them unless a user is logged in.
		if(UserAccount.getInstance().isLoggedIn()){
			Button signIn = (Button)findViewById(R.id.signIn);
			signIn.setVisibility(View.GONE);
			Button becomeMember = (Button)findViewById(R.id.becomeMember);
			becomeMember.setVisibility(View.GONE);
		}
		
		showProgress();
		webView = (WebView)findViewById(R.id.loyaltyWebView);
		webView.setInitialScale(Utils.getScale(this, TEXT_WIDTH));
		// A transparent background lets the layout background show through the web view.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.clearFocus();

		// getLoyalty runs off the UI thread; every web view call is posted back through
		// runOnUiThread.
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				final ContentManager manager = ContentManager.getInstance();
				final String htmlData = manager.getLoyalty();
				
				runOnUiThread(new Runnable() {
					public void run() {
						webView.loadDataWithBaseURL("file:///android_asset/", manager.decorateHtml(SwissRewardsDetailsActivity.this, htmlData), "text/html", "UTF-8", null);
						// Reusing the field here means that after this runnable, webView refers to
						// the terms view, not the loyalty view.
						webView = (WebView)findViewById(R.id.termsWebView);
						webView.setInitialScale(Utils.getScale(SwissRewardsDetailsActivity.this, TEXT_WIDTH));
						webView.setBackgroundColor(Color.TRANSPARENT);
						webView.loadDataWithBaseURL("file:///android_asset/", manager.decorateHtml(SwissRewardsDetailsActivity.this, manager.getTerms()), "text/html", "UTF-8", null);
						hideProgress();
					}
				});
			}
		};
		thread.start();
		
		// The tracker is created in the splash screen and can be null, so tracking is skipped in
		// that case.
		if( ((NeoApplication) getApplication()).m_GATracker != null ){
			((NeoApplication) getApplication()).m_GATracker.trackPageview(getApplicationContext(), R.string.tagSwissRewardsDetails);
		}
	}

	/**
	 * Called when pressing the become member button
	 * @param v
	 */
	public void clickBecomeMember(View v){
		// The intent uses the parent's context, and the parent must be a MyActivityGroup for the
		// cast; the string is the child activity's id.
		Intent i = new Intent(getParent(), CreateAccountActivity.class);
		((MyActivityGroup)getParent()).startChildActivity("createAccount", i);
	}

	/**
	 * Called when pressing the sign in member button
	 * @param v
	 */
	public void clickSignIn(View v){
		Intent i = new Intent(getParent(), LoginActivity.class);
		((MyActivityGroup)getParent()).startChildActivity("login", i);
	}

	public void clickTutorial(View v){
		Intent i = new Intent(getParent(), TutorialActivity.class);
		((MyActivityGroup)getParent()).startChildActivity("tutorial", i);
	}
}
