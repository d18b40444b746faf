package com.drarirex.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tab host that starts the information screen as its root child.
 */
public class InformationActivityGroup extends MyActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This root child is the bottom of the stack. Finishing it finishes the whole group.
		startChildActivity("InformationActivity", new Intent(this, InformationActivity.class));
	}

}
