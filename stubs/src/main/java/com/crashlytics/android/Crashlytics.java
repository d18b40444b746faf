// Stand-in for the Crashlytics SDK: crash reporting is not rebuilt.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	private Crashlytics() {
	}

	/**
	 * Does nothing, unlike the real SDK, which starts crash reporting.
	 */
	public static void start(Context context) {
	}
}
