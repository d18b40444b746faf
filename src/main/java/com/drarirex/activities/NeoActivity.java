package com.drarirex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.drarirex.R;
import com.drarirex.tools.NotificationClickListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity of the screens: progress, alert and notification-badge helpers (the map screens use
 * NeoMapActivity, its counterpart).
 */
public class NeoActivity extends Activity implements View.OnClickListener {

	/**
	 * neoApp is null until onCreate runs.
	 */
	public NeoApplication neoApp;
	ProgressDialog dialog;

	/**
	 * The progress timeout in ms: 60 * 1000 = 60 s before the retry alert is shown.
	 */
	protected int timeWait = 60 * 1000;
	Timer timeOut;
	/**
	 * This remembers notifEnable(true) so that onResume can attach the listener again.
	 */
	private boolean notif = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the class name at error level on every create.
		Log.e("Create", this.getLocalClassName());
		neoApp = (NeoApplication) getApplication();
	}

	/** The app keeps one badge listener: a screen with a badge takes it back when shown again. */
	@Override
	protected void onResume() {
		super.onResume();
		if (notif) {
			notifEnable(true);
		}
	}

	@Override
	public void finish() {
		// The dialog is dismissed before finishing so it does not outlive the activity's window.
		hideProgress();
		Log.e("Finish", this.getLocalClassName());

		super.finish();
	}

	/*
	 * Enable or hide the notification button
	 */
	public void notifEnable(boolean flag) {
		notif = flag;
		// Precondition: the layout contains btn_viewNotifications.
		Button notificationButton = (Button) findViewById(R.id.btn_viewNotifications);
		if (flag) {
			// The listener opens the notification screen, sets the badge and keeps it up to date.
			notificationButton.setOnClickListener(new NotificationClickListener(this, notificationButton));
			// Opened from a push notification: the first screen with a badge opens the list once. The click
			// is posted, as the screen is still being started by its group.
			if (neoApp.notification) {
				// The flag is cleared before posting, so the list opens only once per push.
				neoApp.notification = false;
				final Button button = notificationButton;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						button.performClick();
					}
				});
			}
		}
		else {
			// Disabling hides the button. Enabling does not make it visible again.
			notificationButton.setOnClickListener(null);
			notificationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Display an alert box with the given message and ok button.
	 * 
	 * @param msg
	 */
	public void alertDisplay(String msg) {
		alertDisplay(msg, getString(R.string.ok));
	}

	/**
	 * Display an alert box with the given message and button's message.
	 * 
	 * @param msg
	 * @param btnMsg
	 */
	public void alertDisplay(String msg, String btnMsg) {
		// An alert always replaces any progress dialog. Its owner is the parent, since child
		// activities run inside a group.
		hideProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(msg);
		AlertDialog alertDialog = builder.create();
		// The button only dismisses the alert; no other action follows.
		alertDialog.setButton(btnMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/* Progress Bar */

	public void showProgress() {
		// An empty message selects the default loading text.
		showProgress("", "");
	}

	/**
	 * Display a progress dialog with the given message and title.
	 * 
	 * @param title
	 * @param message
	 */
	public void showProgress(final String title, final String message) {
		try {
			// Only one dialog at a time: calls made while one is showing are ignored.
			if (dialog == null) {
				// With an empty message, the title is ignored too and the dialog shows the loading
				// text with no title.
				if (message.equals("")) {
					dialog = ProgressDialog.show(getParent(), "", getResources().getString(
							R.string.txtLoading));
				}
				else {
					dialog = ProgressDialog.show(getParent(), title, message);
				}

				// There is one timer per dialog. Its task fires once after timeWait ms, 60000 by
				// default.
				timeOut = new Timer();
				// The timer thread cannot touch views, so the dismissal and alert are posted to
				// the UI thread.
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// Cancelling from inside its own task ends the timer thread after this
						// run.
						timeOut.purge();
						timeOut.cancel();
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgress();
								alertDisplay(getString(R.string.msgTryAgain));

							}
						});

					}
				};
				timeOut.schedule(task, timeWait);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hide the current progress dialog.
	 */
	public void hideProgress() {
		try {
			if (dialog != null) {
				// The pending timeout is cancelled so the retry alert does not fire after a normal
				// finish.
				if (timeOut != null) {
					timeOut.purge();
					timeOut.cancel();
				}
				dialog.dismiss();
				// Clearing the dialog lets the next showProgress open a new one.
				dialog = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the notification button is handled; other ids do nothing.
		switch (v.getId()) {
		case R.id.btn_viewNotifications:
			Intent i = new Intent(getParent(), NotificationActivity.class);
			((MyActivityGroup) getParent()).startChildActivity("notification", i);
			break;

		default:
			break;
		}

	}

}
