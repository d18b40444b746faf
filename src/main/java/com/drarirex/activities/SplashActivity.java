package com.drarirex.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.AccountManager;
import com.drarirex.services.BRIVERENManager;

import java.util.Hashtable;
import java.util.Map;

import briveren.Struct;

/**
 * This Activity displays a splash screen at application initialization.
 * It is responsible of the initialization part in the application and calls to web services.
 * 
 */

@SuppressLint("HandlerLeak")
public class SplashActivity extends NeoActivity {
	/** The execution time of the background task */
	private long timeOfExecution = 0;
	
	private String CUSTOMER_ID = 	"ba_customer_id";
	
	/**
	 * Preparation of the splash screen and additional tasks :
	 * <br>- Setting the background<br>
	 * - Gets the user agent a send to the server.<br>
	 * - Initiating a session and send the customer id if there is one.
	 * The id is in the shared preferences.<br>
	 * - If GCM is available on the device it will attempt to register GCM.<br>
	 * - If there is an active user, it will attempt to auto login.<br>
	 * - Stat Google Analytics
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final View contentView = new View(this);
		contentView.setBackgroundResource(R.drawable.splash);
		this.setContentView(contentView);

		neoApp.m_GATracker = new GATracker(this);
		neoApp.updateLocation();
		
		InitializationTask initializationTask = new InitializationTask(this);
		initializationTask.execute();//start the thread
	}
	
	/**
	 * Closes the splash screen
	 */
	@Override
	public void finish(){
		super.finish();
	}
  
  private class InitializationTask extends AsyncTask<Void, Void, Void>
  {      
      Context context; 
      
      public InitializationTask(Context c)
      {
          context= c; 
      }
      
      /***
       * Makes the calls below in the background and measures the time they take.<br>
       * Initiates a session and send the customer id if there is one.
       * The id is in the shared preferences.<br>
       * If GCM is available on the device it will attempt to register GCM.<br>
       * If there is an active user, it will attempt to auto login.
       */
      @Override
      protected Void doInBackground(Void... arg0)
      {  
		// The splash waits 3000 ms less the time these calls took.
		long startingTime = System.currentTimeMillis();
		BRIVERENManager wsManager = BRIVERENManager.getInstance();
    	  //Initializes a session
  			Struct params = new Struct();
			params.put("service_id", BRIVERENManager.K_I_SERVICE_ID);
			SharedPreferences pref = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Resets the tutorial flag on every launch, before any network call, so it is cleared
			// even when the session call fails.
			editor.putBoolean(getString(R.string.tutorial_displayed), false);
			editor.commit();
			//Customer ID is in shared preferences, and it is added only if there is one.
			String customerID = pref.getString(context.getString(R.string.customerID), "");
			if(!customerID.matches("")){
				params.put(context.getString(R.string.customerID), customerID);
			}
			
			//Attempts to register GCM if services are available on the device.
			AccountManager manager = AccountManager.getInstance();
		    // checkDevice throws on a device without push services; registration is then skipped.
		    try {
		    GCMRegistrar.checkDevice(SplashActivity.this);
		    GCMRegistrar.checkManifest(SplashActivity.this);
		    String result= GCMRegistrar.getRegistrationId(SplashActivity.this);
			// An empty registration id means the device is not yet registered; register()
			// completes asynchronously. Otherwise the id read is kept in neoApp.tokenId and sent
			// to the server.
			if (result.equals("")){
				GCMRegistrar.register(SplashActivity.this, getString(R.string.gcmId));
			}
            else{
		        //registers the current GCM token with the server
				neoApp.tokenId = result;
				manager.registerNotificationToken(neoApp.tokenId);
			}
		    } catch (UnsupportedOperationException e) {
		    }
			
			//Init notification count from the account manager.
			neoApp.setNotificationCount(manager.getNotificationCount(SplashActivity.this));
			
			//if the current customer is active it will attempt to auto login
			try {
				Object[] paramsRPC = new Object[]{params};
				// Any failure here (network, a missing "return" key, a missing customer id) lands
				// in the empty catch below. The session id is then not set and auto login is
				// skipped, with no signal to the caller.
				Hashtable table = (Hashtable)wsManager.makeCall(getString(R.string.session_start_cmd), paramsRPC);
				Map<String, Object> mapReturn = (Map)table.get("return");
				// Commits the server's customer id under "ba_customer_id", the value of the
				// R.string.customerID key read above, so the next start sends it back.
				editor.putString(CUSTOMER_ID, mapReturn.get(CUSTOMER_ID).toString());
				editor.commit();
				wsManager.setSessionId(mapReturn.get("id").toString());
				
				String accountRef = pref.getString(getString(R.string.accountRef), "");
				if(!accountRef.matches("")){
					Map<String, Object> result2 = (Map<String, Object>) manager.autoLogIn(new Object[]{accountRef});
					// Only an "error" value of exactly "0" counts as success. A missing "error"
					// key throws, which the catch swallows.
					if(result2.get("error").toString().matches("0")){
						Map<String,Object> map = (Map<String,Object>)result2.get("return");
						UserAccount userAccount = UserAccount.getInstance();
						userAccount.initUser(map);
					}
				}
			}
			catch (Exception e) {
			}
		long endTime = System.currentTimeMillis();
		timeOfExecution = endTime-startingTime;
		return null;
      }
      
      /***
       * Gets the user agent a send to the server.
       */
      @Override
      protected void onPreExecute()
      {
    	  // A WebView can only be built on the UI thread, which is why the user agent is read here;
    	  // the network calls run in doInBackground.
    	  String userAgent = new WebView(context).getSettings().getUserAgentString();
    	  BRIVERENManager wsManager = BRIVERENManager.getInstance();
    	  wsManager.setUserAgent(userAgent);
      }

      /***
       * All requests have been made, it can finish.
       */
      @Override
      protected void onPostExecute(Void result)
      {     
    	// remove the elapsed time from the waiting time to display a splash for about 3000ms
    	timeOfExecution = (timeOfExecution<=3000)? (3000-timeOfExecution):0;
		// Example: a 400 ms run gives a 2600 ms delay; anything over 3000 ms gives 0. The handler
		// then opens the tab bar and finishes this activity.
		waitHandler.sendMessageDelayed(waitHandler.obtainMessage(), timeOfExecution);
      }
  }

  /**
   * Override the default action of all keys, including the "back" button
   * @param keyCode
   * @param event
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Consumes every key, so Back cannot leave the splash before the main screen opens.
	  return true;//do nothing	   
	} 

  /***
   * Opens the main activity and closes the splash screen
   */
  Handler waitHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		Intent mainIntent = new Intent(SplashActivity.this, TabbarActivity.class);
		SplashActivity.this.startActivity(mainIntent);
		SplashActivity.this.finish();	
	}
	};
}
