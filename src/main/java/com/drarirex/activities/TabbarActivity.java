/*
 * Builds the main screen as a five-tab host and consumes a pending notification flag. onCreate
 * reads the boolean "notificationIntent" from shared preferences, copies it to the application's
 * notification field and resets the stored value to false, so a flag is acted on by one launch
 * only. It then converts 1dp and 2dp to pixels for the margins of one LayoutParams object shared
 * by all five tab icons. Each tab has an ImageView indicator with its own drawable and launches a
 * different activity group as its content.
 */
package com.drarirex.activities;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.drarirex.R;

/**
 * Creates the main interface
 * Add the tab bar.
 * 
 */
public class TabbarActivity extends TabActivity {
	/**
	 * Sets the view, add all tabs and icons for the tab bar
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tabbar);
		super.onCreate(savedInstanceState);
		final TabHost tabHost = getTabHost();
		
		//checks if there was a notification 
		SharedPreferences pref = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
		// Defaults to false when the key was never written.
		boolean notifIntent = pref.getBoolean("notificationIntent", false);
		((NeoApplication)this.getApplication()).notification = notifIntent;
		if(notifIntent){
			// Resetting only when set avoids a write on ordinary launches.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("notificationIntent", false);
			editor.commit();
		}
		
		Resources r = getResources();
	    // applyDimension returns a float and the cast truncates: at density 1.5, 1dp gives 1.5 and
	    // becomes 1, while 2dp gives 3.
	    int oneDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, r.getDisplayMetrics());
	    int twoDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                2, r.getDisplayMetrics());
		
		//Adding the tabs one by one
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0F);
        // Margins are 1dp left and right and 2dp top and bottom.
        params.setMargins(oneDp, twoDp, oneDp, twoDp);
        params.gravity = Gravity.CENTER_VERTICAL;
		
		ImageView tab0Icon = new ImageView(this);
		// The same params object is set on every icon, so changing it affects all five tabs.
		tab0Icon.setLayoutParams(params);
		tab0Icon.setBackgroundResource(R.drawable.tab0);
		// Tab tags run from "tab0" to "tab4" in the order they are added, which is also their
		// order on the bar.
		tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator(tab0Icon).setContent(new Intent(this,NeoCardActivityGroup.class)));
			
		//Icon for the second tab
		ImageView tab1Icon = new ImageView(this);
		tab1Icon.setLayoutParams(params);
		tab1Icon.setBackgroundResource(R.drawable.tab1);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tab1Icon).setContent(new Intent(this,ProductsActivityGroup.class)));
		
		//Icon for the third tab
		ImageView tab2Icon = new ImageView(this);
		tab2Icon.setLayoutParams(params);
		tab2Icon.setBackgroundResource(R.drawable.tab2);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tab2Icon).setContent(new Intent(this,NeoFinderActivityGroup.class)));
		
		//Icon for the fourth tab
		ImageView tab3Icon = new ImageView(this);
		tab3Icon.setLayoutParams(params);
		tab3Icon.setBackgroundResource(R.drawable.tab3);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tab3Icon).setContent(new Intent(this,NewsActivityGroup.class)));
		
		//Icon for the fifth tab
		ImageView tab4Icon = new ImageView(this);
		tab4Icon.setLayoutParams(params);
		tab4Icon.setBackgroundResource(R.drawable.tab4);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(tab4Icon).setContent(new Intent(this,InformationActivityGroup.class)));
	}
}
