package com.drarirex.activities;

import android.content.Context;
import android.util.Log;

import com.drarirex.R;

/**
 * The app's analytics wrapper. The analytics service is not part of this build: each page view
 * and event is logged with the tracking id.
 */
public class GATracker {

	private static final String TAG = "GATracker";

	private String trackingId, appName;

	public GATracker(Context context) {
		trackingId = context.getString(R.string.ga_trackingId);
		appName = context.getString(R.string.ga_appName);
	}

	public void trackPageview(Context context, int tagRes) {
		// Each call only writes an info log line: tracking id, app name, then the page tag.
		Log.i(TAG, trackingId + " " + appName + " pageview " + context.getString(tagRes));
	}

	public void trackEvent(Context context, int categoryRes, String action, String label) {
		// A null action or label is printed as "null" by the string concatenation.
		Log.i(TAG, trackingId + " " + appName + " event " + context.getString(categoryRes) + " / " + action
				+ " / " + label);
	}
}
