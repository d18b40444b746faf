/*
 * Shows the details of one physician passed as the "physician" extra and lets the user save it as
 * a favorite, call it or get directions. Favorites are kept as a Gson-serialized JSON array under
 * one key in the default shared preferences. On creation, checkIfFavorite reads that array to set
 * the favorite flag and the button label. clickFavorites toggles on that flag, either appending
 * this physician or filtering it out, and then writes the whole array back.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.drarirex.R;
import com.drarirex.data.Physician;
import com.drarirex.services.PhysiciansManager;

import org.json.JSONArray;
import org.json.JSONException;

public class PhysicianSheetActivity extends NeoActivity 
{
	private Physician physician;
	/**
	 * Mirrors whether this physician is in the stored favorites; checkIfFavorite sets it and
	 * clickFavorites flips it.
	 */
	private boolean favorite = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.physicians_sheet);			
		
		super.onCreate(savedInstanceState);
		
		notifEnable(true);
		
		Bundle extras = getIntent().getExtras();
		physician = (Physician) extras.get("physician");
		
		// Must run after physician is read, because it compares the stored ids with
		// physician.getId().
		checkIfFavorite();
		// set all the value for the object passed in
		TextView practiceNameView = (TextView)findViewById(R.id.practiceName);
		practiceNameView.setText(physician.getName());
		
		TextView addressView = (TextView)findViewById(R.id.address);
		addressView.setText(physician.getStreet());
		
		TextView addressBisView = (TextView)findViewById(R.id.addressBis);
		if (physician.getSuiteNumber().equals("")) addressBisView.setVisibility(View.GONE);
		else addressBisView.setText(physician.getSuiteNumber());
		
		TextView cityView = (TextView)findViewById(R.id.city);
		String city = physician.getCity() + ", " + physician.getState() + " " + physician.getZipCode();
		cityView.setText(city);
		
		TextView distanceView = (TextView)findViewById(R.id.distance);
		String distance = formatDistance(physician.getDistance());
		distanceView.setText(distance);
		
		TextView phoneView = (TextView)findViewById(R.id.phone);
		phoneView.setText(physician.getPhone());
		
		TextView physicianNameView = (TextView)findViewById(R.id.physicianName);
		// The pattern matches a literal backslash followed by n, and the replacement yields a real
		// newline, so a members string holding that two-character pair shows its names on separate
		// lines.
		String members = physician.getMembers().replaceAll("\\\\n", "\\\n");
		physicianNameView.setText(members);
		
		TextView specialtiesView = (TextView)findViewById(R.id.physicianSpecialties);
		String specialtiesStr = "";
		for (String specialties : physician.getSpecialties()) {
			// Each entry becomes a bullet character entity plus a line break, rendered by
			// Html.fromHtml; an empty list leaves the view blank.
			specialtiesStr += "&#8226; " + specialties;
			specialtiesStr += "<br>";
			}
		specialtiesView.setText(Html.fromHtml(specialtiesStr));
		
		TextView servicesView = (TextView)findViewById(R.id.physicianServices);
		String servicesStr = "";
		for (String services : physician.getServices()) {
			servicesStr += "&#8226; " + services;
			servicesStr += "<br>";
			}
		servicesView.setText(Html.fromHtml(servicesStr));
		
		if (((NeoApplication)getApplication()).m_GATracker != null) ((NeoApplication)getApplication()).m_GATracker.trackPageview(getApplicationContext(), R.string.tagPhysician);
	}
	
	public void clickFavorites(View v)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		
		Gson gson = new Gson();
		JSONArray physicianFavArray = null;
		String strJson = pref.getString(getString(R.string.favorites_physician), null);
		// Adding: reuse the stored array if one exists, otherwise start a new one, then append
		// this physician.
		if (favorite == false){
			if (strJson != null) {
				physicianFavArray = gson.fromJson(strJson, JSONArray.class);
			} else {
				physicianFavArray = new JSONArray();
			}
			// So we want to modify it
			physicianFavArray.put(physician);
			favorite = true;
			((Button)v.findViewById(R.id.addToFavorites)).setText(getString(R.string.remove_favorites));
		} else if (strJson != null) {
			//we have to remove it
			physicianFavArray = gson.fromJson(strJson, JSONArray.class);
			int len = physicianFavArray.length();
			JSONArray newFavoriteList = new JSONArray();
			
			for(int i=0;i<len;i++){
				 
			    try {
					// Stored entries come back from Gson as string maps, so the id is read by key
					// rather than from a Physician object.
					StringMap obj = (StringMap)physicianFavArray.get(i);
			    	    if(!physician.getId().matches(obj.get("id").toString())){
			    		newFavoriteList.put(obj);
			    	    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			physicianFavArray = newFavoriteList;
			favorite = false;
			((Button)v.findViewById(R.id.addToFavorites)).setText(getString(R.string.add_to_favorites));
		}
		
		// The whole array is rewritten under the favorites key on every click; commit writes
		// synchronously.
		String json = gson.toJson(physicianFavArray);
		editor.putString(getString(R.string.favorites_physician),json);
		editor.commit();
		if (((NeoApplication)getApplication()).m_GATracker != null) 
			((NeoApplication)getApplication()).m_GATracker.trackEvent(getApplicationContext(), R.string.tagNeoFinder, getString(R.string.tagFavorite), physician.getName());
	}
	
	/**
	 * Stops at the first entry whose id matches; with no stored array, the flag stays false and
	 * the label is unchanged.
	 */
	private void checkIfFavorite(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String strJson = pref.getString(getString(R.string.favorites_physician), null);
		if (strJson != null ){
			Gson gson = new Gson();
			JSONArray jsonArray = gson.fromJson(strJson, JSONArray.class);
			if (jsonArray != null) {
				int len = jsonArray.length();
				for (int i=0;i<len;i++){
					try {
					StringMap obj = (StringMap)jsonArray.get(i);
					if (physician.getId().matches(obj.get("id").toString())){
						((TextView)findViewById(R.id.addToFavorites)).setText(getString(R.string.remove_favorites));
						favorite = true;
						return;
					}
					} catch (JSONException e) {
							e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void clickCall(View v){
		// ACTION_CALL places the call directly rather than opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + physician.getPhone()));
		startActivity(intent);
	}
	
	public void clickDirections(View v){
		// A geo URI with 0,0 as the centre and the coordinates as the query lets a maps app show
		// the physician's location.
		Uri geoUri = Uri.parse("geo:0,0?q="+physician.getLatitude()+","+physician.getLongitude());
        Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
        startActivity(mapCall);
	}
	
	private String formatDistance(String distance){
		String distanceStr="";
		try {
			Double distanced = Double.parseDouble(distance);
			// kilometres to miles
			distanced = (distanced)* PhysiciansManager.MILES;
			distanceStr=String.valueOf(distanced);
			// Cuts the number, without rounding, to two digits after the point: a converted value
			// of 3.14159 gives "3.14" followed by the miles label. Any parse or cutting failure
			// returns an empty string.
			distanceStr = distanceStr.substring(0, distanceStr.indexOf('.')+3)+" "+getString(R.string.miles);
		} catch (Exception e) {
			distanceStr="";
		}
		return distanceStr;
	}
}
