/*
 * Receives cloud-to-device push callbacks through the C2DM base receiver. Incoming messages are
 * only logged, and errors are ignored. A new registration token is stored on the NeoApplication
 * object and sent through the AccountManager singleton, and then the base class handles the
 * callback.
 */
package com.drarirex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.drarirex.activities.NeoApplication;
import com.drarirex.services.AccountManager;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {
	
	public C2DMReceiver() {
		super("push.sender@mail.example");
	}
	
	/**
	 * Called when a cloud message has been received.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e("Test", "onMessage(Context " + context + ", Intent " + intent
				+ ")");
	}

	/**
	 * Called on registration error.
	 */
	@Override
	public void onError(Context context, String errorId) {
	}

	/**
	 * Called when a registration token has been received.
	 */
	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		Log.e("Test", "onRegistered(Context " + context + ", String "
				+ registrationId + ")");

		((NeoApplication)this.getApplication()).tokenId = registrationId;
		
		// The token was assigned from registrationId just above, so this branch runs only when
		// that argument is non-null.
		if(((NeoApplication)this.getApplication()).tokenId != null) {
			AccountManager am = AccountManager.getInstance();
			am.registerNotificationToken(((NeoApplication)this.getApplication()).tokenId);
			
			Log.e("Test", "onRegistered(Context " + context + ", String "
					+ registrationId + ")");
		}
		
		// The base class is called last, after the token has been stored and sent.
		super.onRegistered(context, registrationId);
	}
}
