package com.drarirex.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;

import java.util.ArrayList;

/**
 * A tab's stack of child screens: the top child's window is the group's content.
 */
public class MyActivityGroup extends ActivityGroup {

	/** Child ids, bottom first. */
	private final ArrayList<String> ids = new ArrayList<String>();

	/**
	 * Starts (or, for an id already stacked, restarts) a child and shows it on top. CLEAR_TOP makes
	 * the manager recreate a child whose intent differs only by its extras.
	 */
	public void startChildActivity(String id, Intent intent) {
		// Removing first keeps each id once. For example, [a, b, c] followed by starting b gives
		// [a, c, b].
		ids.remove(id);
		ids.add(id);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(getLocalActivityManager().startActivity(id, intent).getDecorView());
	}

	/**
	 * A child's finish(): the top child is destroyed and the one below resumed as it was; the last
	 * one finishes the group.
	 */
	@Override
	public void finishFromChild(Activity child) {
		// With only the root left, its finish ends the whole tab group.
		if (ids.size() <= 1) {
			finish();
			return;
		}
		LocalActivityManager manager = getLocalActivityManager();
		// The top id leaves the list and its activity is destroyed and finished by the manager.
		manager.destroyActivity(ids.remove(ids.size() - 1), true);
		String id = ids.get(ids.size() - 1);
		// The same intent without CLEAR_TOP: the manager reuses the child and only resumes it.
		Intent intent = new Intent(manager.getActivity(id).getIntent());
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(manager.startActivity(id, intent).getDecorView());
	}

	/** Back goes to the current child first. */
	@Override
	public void onBackPressed() {
		// The group only handles back itself when it has no current child.
		Activity current = getCurrentActivity();
		if (current != null) {
			current.onBackPressed();
		}
		else {
			super.onBackPressed();
		}
	}
}
