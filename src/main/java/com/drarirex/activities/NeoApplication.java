package com.drarirex.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.drarirex.R;
import com.drarirex.services.BRIVERENManager;

/**
 * Holds process-wide state shared by the activities: session token, last known location and the
 * notification badge count.
 */
public class NeoApplication extends Application implements LocationListener {

	/**
	 * Broadcast action sent once a location fix arrives, so screens waiting on a position can
	 * refresh.
	 */
	public static final String K_A_GPS = "K_A_GPS";

	/**
	 * Static, so the count is shared by every instance and survives activity recreation while the
	 * process lives.
	 */
	private static int notificationCount = 0;

	public String tokenId = "";

	private NotificationListener notificationListener = null;

	public GATracker m_GATracker;

	public boolean notification = false;

	public Location myLocation = null;
	public LocationManager locationManager;
	/* Called when the application is starting, before any other application objects have been created. */

	@Override
	public void onCreate() {
		super.onCreate();
		Crashlytics.start(this);

		BRIVERENManager.initUrlWS(Integer.parseInt(getResources().getString(R.string.ConfigEnvironment)));

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

	}

	/**
	 * Seeds myLocation with the last network fix, which may be null, then asks for one fresh
	 * update.
	 */
	public void initCoarse() {
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// Updates at most every 500 ms and only after 100 m of movement.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 100, this);
		}

	}

	public void initGps() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null)
				myLocation = last;

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 100, this);
		}
	}

	/**
	 * Network runs first and GPS second, so when both are enabled the last known GPS fix, when
	 * there is one, overwrites the network one.
	 */
	public void updateLocation() {
		initCoarse();
		initGps();
	}

	/**
	 * Lazily fetches the manager in case this runs before onCreate has set it.
	 */
	public boolean checkLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;

		// Only one fix per request: listening stops after the first update, and updateLocation
		// must be called again for a new one.
		locationManager.removeUpdates(this);

		sendBroadcast(new Intent(K_A_GPS));
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(Integer notificationCount) {
		NeoApplication.notificationCount = notificationCount;
		// Push callbacks run on a worker thread: the listener (a badge) is told on the main thread.
		final NotificationListener listener = notificationListener;
		if (listener != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { listener.onNewNotification(); }
		});
	}

	public void setNotificationListener(NotificationListener listener) {
		notificationListener = listener;
	}

	public interface NotificationListener {
		void onNewNotification();
	}

}
