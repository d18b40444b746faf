// Stand-in for the C2DM client library's C2DMBaseReceiver (Android Cloud to Device Messaging).
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	/** Hook for the app; the library itself has nothing to do here. */
	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Unregister replies are ignored here; the real library passes them to an unregister hook.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			try {
				if (regId != null) {
					onRegistered(this, regId);
				} else if (error != null) {
					onError(this, error);
				}
			} catch (IOException e) {
				onError(this, e.getMessage());
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		}
	}
}
