package com.drarirex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.drarirex.R;

public class NeoCardActivityGroup extends MyActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Saving tutorial_displayed ensures the tutorial is shown at most once. The show_tutorial
		// preference can also turn it off.
		SharedPreferences pref = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
		boolean tutorialWasDisplayed = pref.getBoolean(getString(R.string.tutorial_displayed),
				false);
		boolean showTutorial = pref.getBoolean(getString(R.string.show_tutorial), true);
		// The card screen is started first, so the tutorial sits on top of it and going back
		// returns to the card.
		startChildActivity("NeoCardActivity", new Intent(this, NeoCardActivity.class));
		if (!tutorialWasDisplayed && showTutorial) {
			startChildActivity("TutorialActivity", new Intent(this, TutorialActivity.class));

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(getString(R.string.tutorial_displayed), true);
			editor.commit();
		}

	}

}
