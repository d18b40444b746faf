/*
 * Hosts the news list as its first child. Back on the list ends the whole process with
 * System.exit(0); on any other child it falls through to the group's normal back handling.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.os.Bundle;

public class NewsActivityGroup extends MyActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("NeoNewsActivity", new Intent(this, NewsActivity.class));
	}

	@Override
	public void onBackPressed() {
		if (getCurrentActivity() instanceof NewsActivity) {
			// the root activity
			System.exit(0);
		}
		super.onBackPressed();
	}
}
