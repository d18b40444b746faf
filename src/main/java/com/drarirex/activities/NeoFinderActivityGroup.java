/*
 * Activity group whose only startup work is opening the physician finder home screen as its first
 * child.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.os.Bundle;

public class NeoFinderActivityGroup extends MyActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("NeoFinderActivity", new Intent(this, NeoFinderActivity.class));
	}

}
