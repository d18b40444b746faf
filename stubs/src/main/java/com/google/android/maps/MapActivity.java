// Stand-in for Google Maps API v1 (maps.jar): MapActivity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
