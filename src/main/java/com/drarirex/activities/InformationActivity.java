/*
 * Root screen of the information tab: each click handler builds an intent for a child screen and
 * pushes it onto the parent MyActivityGroup under a fixed id, so the group's stack holds at most
 * one screen per id. The account button picks sign-in or the account screen from UserAccount's
 * state. Both legal pages share one web screen that receives its URL and title as extras.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.BRIVERENManager;

/**
 * Information tab's root: account, rewards details, tutorial, legal pages, contact and chat.
 */
public class InformationActivity extends NeoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.information);
		super.onCreate(savedInstanceState);
		notifEnable(true);

		// The tracker may be null; the page view is logged only when it exists.
		if (neoApp.m_GATracker != null) {
			neoApp.m_GATracker.trackPageview(getApplicationContext(), R.string.tagInfo);
		}
	}

	/** Sign in when signed out, else the account screen. */
	public void clickAccount(View v) {
		if (UserAccount.getInstance().isLoggedIn()) {
			open("myAccount", new Intent(getParent(), CreateAccountActivity.class));
		}
		else {
			open("login", new Intent(getParent(), LoginActivity.class));
		}
	}

	public void clickSwiss(View v) {
		open("swissDetails", new Intent(getParent(), SwissRewardsDetailsActivity.class));
	}

	public void clickTutorial(View v) {
		open("tutorial", new Intent(getParent(), TutorialActivity.class));
	}

	public void clickLegalInformation(View v) {
		openWebInfo("legal_information", R.string.legal_header);
	}

	public void clickPrivacyPolicy(View v) {
		openWebInfo("privacy_policy", R.string.privacy_header);
	}

	public void clickContact(View v) {
		open("contact", new Intent(getParent(), ContactActivity.class));
	}

	public void clickNeoChat(View v) {
		open("neoChat", new Intent(getParent(), NeoChatActivity.class));
	}

	/** A page of the shop's web site, under the given title. */
	private void openWebInfo(String page, int title) {
		Intent i = new Intent(getParent(), WebInfoActivity.class);
		// The page name is appended straight to the server base, with no separator added here.
		i.putExtra("url", BRIVERENManager.K_S_WEB_SERVER_URL + page);
		i.putExtra("title", getString(title));
		// Both legal pages use the id "webInfo", so opening one while the other is stacked
		// restarts that child with the new extras.
		open("webInfo", i);
	}

	private void open(String id, Intent i) {
		((MyActivityGroup) getParent()).startChildActivity(id, i);
	}
}
