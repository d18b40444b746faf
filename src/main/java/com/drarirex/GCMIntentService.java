/*
 * Handles GCM push callbacks. On registration, the token is stored on NeoApplication, sent through
 * the AccountManager singleton, and the application's notification count is refreshed. On a
 * RECEIVE message, the text is posted as a status-bar notification, the screen is woken for ten
 * seconds, and the count is refreshed again. generateNotification sets a "notificationIntent" flag
 * in the "sharedPreferences" store before building a pending intent that reopens TabbarActivity.
 * Errors and unregistration are only logged.
 */
package com.drarirex;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.drarirex.activities.NeoApplication;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.services.AccountManager;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static String gcmId = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(gcmId);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCM", "GCM, error");

	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
	 */
	@SuppressLint("Wakelock") @Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("GCM", "GCM, message");
		
		// Only the RECEIVE action is handled; any other action leaves just the log line above.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			Log.d("GCM", "message received = " + intent.getStringExtra("message"));
			generateNotification(context, intent.getStringExtra("message"));
		    
			// Turn the screen on for a short while so the notification is seen
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
	    	// ACQUIRE_CAUSES_WAKEUP makes the bright-screen lock turn the display on, not only
	    	// keep it on. The timed acquire releases itself after 10000 ms, so no release call
	    	// follows.
	    	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "drarirex");
	    	wl.acquire(10000);
	    	
			// The count is read again after the new message and stored on the application object.
			AccountManager am = AccountManager.getInstance();
			((NeoApplication)getApplication()).setNotificationCount(am.getNotificationCount(getApplicationContext()));
		}

	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("GCM", "on registered");

		((NeoApplication)this.getApplication()).tokenId = registrationId;
		
		AccountManager am = AccountManager.getInstance();
		am.registerNotificationToken(((NeoApplication)this.getApplication()).tokenId);
		
		((NeoApplication)getApplication()).setNotificationCount(am.getNotificationCount(getApplicationContext()));
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("GCM", "GCM, unregistered");

	}
	
	/**
	 * Builds one notification that uses the default notification sound, the ConfigName string as
	 * title and the message as text.
	 */
	private static void generateNotification(Context context, String message) {

		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager)
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.icon, message, when);
		
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		notification.sound = sound;
		
		String title = context.getString(R.string.ConfigName);

		Intent notificationIntent = new Intent(context, TabbarActivity.class);
		
		// The flag is committed synchronously before the pending intent is created, so it is
		// already stored when the notification is tapped.
		SharedPreferences settings = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("notificationIntent", true);
		
		editor.commit();
				
		// CLEAR_TOP with SINGLE_TOP brings an existing TabbarActivity to the front and hands it
		// this intent instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, title, message, intent);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The id is fixed at 0, so each new message replaces the previous notification.
		notificationManager.notify(0, notification);		
	}
}
