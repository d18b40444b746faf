/*
 * Opens the notification screen inside the parent activity group when a view is clicked. It can
 * also keep a badge button showing the application's notification count. The two-argument
 * constructor registers an application listener that repaints the badge on each new notification,
 * then paints it once right away.
 */
package com.drarirex.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.drarirex.R;
import com.drarirex.activities.MyActivityGroup;
import com.drarirex.activities.NeoApplication;
import com.drarirex.activities.NotificationActivity;

public class NotificationClickListener implements View.OnClickListener {

	private Activity activity = null;

	public NotificationClickListener(Activity activity) {
		this.activity = activity;
	}

	public NotificationClickListener(Activity activity, final Button notificationButton) {
		this.activity = activity;
		((NeoApplication)activity.getApplication()).setNotificationListener(new NeoApplication.NotificationListener() {
			@Override
			public void onNewNotification() {
				setButton(notificationButton);
			}
		});
		setButton(notificationButton);
	}
	
	
	/**
	 * A count above zero gets the active badge, and zero or below gets the other drawable; any
	 * exception, such as a null count, is swallowed.
	 */
	private void setButton(Button notificationButton){
		try{
			NeoApplication application = ((NeoApplication)activity.getApplication());
			Integer notificationCount = application.getNotificationCount();
			notificationButton.setText(notificationCount.toString());
			if (notificationCount.intValue() > 0) notificationButton.setBackgroundResource(R.drawable.notification_badge);
			else notificationButton.setBackgroundResource(R.drawable.notification_badge_zero);
		}catch (Exception e) {}
	}
	
	@Override
	public void onClick(View v) {
		// The activity's parent must be a MyActivityGroup, or the cast throws a
		// ClassCastException.
		Intent intent = new Intent(activity.getParent(), NotificationActivity.class);
    
		((MyActivityGroup)activity.getParent()).startChildActivity("notification", intent);
        
	}

}
