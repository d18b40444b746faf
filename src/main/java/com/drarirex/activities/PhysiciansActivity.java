/*
 * Shows physicians as a list and as map pins, drawn from one of three sources chosen by the
 * searchType extra: a radius search around the device position, a keyword search, or the favorites
 * stored as JSON in the default shared preferences. onCreate always loads the stored favorites
 * first, which fills favoriteIdList and, in favorite mode, physicianList itself. The other modes
 * replace physicianList from PhysiciansManager on a loadShops worker, then hop to the UI thread.
 * Each result set then goes through retrievePhysicians (flags favorites, fills the count and
 * list), then putPhysiciansOnMap and setRegion when not empty; setRegion reads the overlay the
 * previous step builds.
 */
package com.drarirex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.drarirex.R;
import com.drarirex.data.Physician;
import com.drarirex.services.PhysiciansManager;
import com.drarirex.tools.PhysicianAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Class PhysiciansActivity.
 */
public class PhysiciansActivity extends NeoMapActivity implements AdapterView.OnItemClickListener{
		
		/**
		 * Values of the searchType extra read in onCreate; any value but FAVORITE goes through the
		 * location check, and only KEYWORD skips waiting for a position fix.
		 */
		public static final int AROUND = 0;
		public static final int KEYWORD	= 1;
		public static final int FAVORITE = 2;
		
		/**
		 * Device position overlay; left null when creating or enabling it throws, so finish()
		 * checks before disabling it.
		 */
		private MyLocationOverlay myLocationPuce = null;
	    private MapView mapView;
		private PhysiciansManager manager;
		/**
		 * Written by getPhysiciansFavoriteList and by loadShops on its worker, and read by the
		 * list, map and click handlers, whose list positions and view tags refer to its entries.
		 */
		private ArrayList<Physician> physicianList;
		/**
		 * Ids of the stored favorites, loaded only in onCreate; setFavorites compares each
		 * physician's id against it, so favorites toggled later on this screen are not added to
		 * it.
		 */
		private ArrayList<String> favoriteIdList;
		/**
		 * Created anew by each putPhysiciansOnMap call; setRegion reads its size and points, so it
		 * only runs after that call.
		 */
		private MapOverlay itemizedOverlay;
		private PhysicianAdapter adapter;
		private ListView listView;
		private int searchType;
		
	    /* (non-Javadoc)
	     * @see android.app.Activity#onCreate(android.os.Bundle)
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.physicians);
			
			
			notifEnable(true);
			
			Bundle extras = getIntent().getExtras();
			// getExtras() is dereferenced directly, so the starting intent must carry extras; a
			// missing searchType reads as 0, the AROUND search.
			searchType = extras.getInt("searchType");
			
			mapView = (MapView) findViewById(R.id.mapView);
			mapView.setBuiltInZoomControls(true);
			
			listView = (ListView) findViewById(R.id.list);
			listView.setOnItemClickListener(this);

			// Any exception while creating or enabling the position overlay leaves myLocationPuce
			// null and the map without it.
			try {
						myLocationPuce = new MyLocationOverlay(this, mapView);
						myLocationPuce.enableMyLocation();
						mapView.getOverlays().add(myLocationPuce);
			} catch ( Exception e ) {
		    	myLocationPuce = null;
		    }
			
			manager = PhysiciansManager.getInstance();
			
			// Must run before any search: it creates physicianList and favoriteIdList, which
			// setFavorites and the favorite branch below read.
			getPhysiciansFavoriteList();
			
			// The page view is only sent when the application holds a tracker.
			if(((NeoApplication) getApplication()).m_GATracker != null)
			{
				((NeoApplication) getApplication()).m_GATracker.trackPageview
						(getApplicationContext(), R.string.tagPhysicians);
			}
			
			if(searchType != FAVORITE)
			{
				// When neoApp.checkLocation() fails, no search runs at all, keyword search
				// included; the result count is blanked and an error dialog is shown.
				if(neoApp.checkLocation())
				{	
					// A keyword search needs no position, so only the radius search waits for a
					// fix. The receiver starts loadShops once K_A_GPS is broadcast.
					if (neoApp.myLocation == null && searchType != KEYWORD)
					{
				    	// The progress indicator stays until loadShops' UI runnable hides it, once
				    	// the fix has arrived.
				    	showProgress();
				    	
				    	IntentFilter filter = new IntentFilter();
						filter.addAction(NeoApplication.K_A_GPS);
					    registerReceiver(receiver, filter);
						
						// The receiver is registered first so a broadcast sent in answer to this
						// request reaches it.
						neoApp.updateLocation();
				    }
					else
					{
						// A position is already known, or the search is by keyword, so the query
						// starts at once.
						loadShops async = new loadShops();
						showProgress();
						async.execute();
					}
				}
				else
				{
					TextView text = (TextView) findViewById(R.id.searchResultNumber);
					text.setText("");
					alertDisplay(getString(R.string.msgGpsError));
				}
			}
			else
			{
				// Favorites need no network: physicianList already holds the stored entries, each
				// flagged as a favorite.
				retrievePhysicians();
				
				putPhysiciansOnMap();
						
				// With no favorites stored there are no pins, and setRegion() is skipped.
				if(favoriteIdList.size() > 0) {
					setRegion();
				}
			}
		}
		
	    @Override
	    public void finish() {
	        // Stops location updates; myLocationPuce is null when overlay creation failed.
	        if ( null != myLocationPuce ){
	        	myLocationPuce.disableMyLocation();
	        }
	        super.finish();
	    }

	    @Override
	    protected void onDestroy() {
	        // The location receiver is still registered when no fix came before the screen closed.
	        try {
	        	// Unregistering a receiver that is no longer registered throws
	        	// IllegalArgumentException, which is ignored here.
	        	unregisterReceiver(receiver);
	        } catch (IllegalArgumentException e) {
	        }
	        super.onDestroy();
	    }
		
	    /**
	     * The Class loadShops.
	     */
	    class loadShops extends AsyncTask <Void, Void, Void>{

			/* (non-Javadoc)
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Void doInBackground(Void... parms) {
				
				// Both queries block on this worker thread; the radius search passes latitude,
				// longitude and 500 as strings, e.g. a fix at 45.5, -73.6 sends {"45.5", "-73.6",
				// "500"}.
				if(searchType == KEYWORD) {
					String searchWord = getIntent().getStringExtra("KEYWORD");
					physicianList = PhysiciansManager.getInstance().getPhysiciansByKeyword(searchWord);
				} else {
					physicianList = manager.getPhysiciansByCoord(
							new Object[] {String.valueOf(neoApp.myLocation.getLatitude()),String.valueOf(neoApp.myLocation.getLongitude()), String.valueOf(500)});
				}
				
				// Views may only be touched on the main thread, so the result is posted to it; the
				// worker returns right after posting.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideProgress();
						retrievePhysicians();
						
						// An empty result still updates the count and list, but adds no overlay
						// and leaves the map framing unchanged.
						if(physicianList.size() > 0) {
							putPhysiciansOnMap();
							setRegion();
						}
					}
				});
				return null;
			}
	    }
		
	    /**
	     * Retrieve physicians.
	     */
	    @SuppressWarnings("deprecation")
	    private void retrievePhysicians() 
	    {				
	    	setFavorites();
	    	// The heading counts results: 0 gives "0 " plus search_results, 1 gives "1 " plus
	    	// search_result, 2 to 29 use the plural string, and 30 or more replace the text with
	    	// search_results_30 alone, dropping the number.
	    	int cpt = physicianList.size();
	    	TextView text = (TextView) findViewById(R.id.searchResultNumber);
	    	String results = String.valueOf(cpt) + " ";
	    	if (cpt == 1) 
	    	{
	    		results += getString(R.string.search_result);
	    	}
	    	else if(cpt < 30)
	    	{
	    		results += getString(R.string.search_results);
	    	}
	    	else
	    	{
	    		results = getString(R.string.search_results_30);
	    	}
	    	
	    	text.setText(results);
	    	
			// A new adapter is bound on each call so the list shows the current physicianList.
			adapter = new PhysicianAdapter(this, R.layout.physician_cell, physicianList);
			listView.setAdapter(adapter);
	    }
	    
	    /**
	     * Sets the favorites.
	     */
	    private void setFavorites() {
	    	
	    	// Flags are set both ways, so entries from a fresh search match the ids loaded at
	    	// start-up.
	    	for(Physician entry: physicianList)
	    	{
	    		if(favoriteIdList.contains(entry.getId()))
	    		{
	    			entry.setFavorite(true);
	    		}
				else
				{
					entry.setFavorite(false);
				}

	    	}
	    }
	    
	    
		/**
		 * Called when pressing call button.
		 *
		 * @param v the v
		 */
		public void clickCall(View v)
		{
			// The view's tag holds the phone number; ACTION_CALL places the call directly rather
			// than opening the dialer.
			Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:"+(String)v.getTag()));
			startActivity(intent);
		}
		
		/**
		 * Called when pressing call directions.
		 *
		 * @param v the view
		 */
		public void clickDirections(View v)
		{
			// A geo URI with coordinates 0,0 and a q parameter asks a map app to search for the
			// tag's text.
			Uri geoUri = Uri.parse(
    		         "geo:0,0?q="+v.getTag().toString());
    		    Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
    		    startActivity(mapCall);
		}
		
		@SuppressWarnings("deprecation")
		/**
		 * Click favorites.
		 *
		 * @param v the v
		 */
		public void clickFavorites(View v) {
			
			// Toggles favorite state for the physician whose id is the view's tag: adding appends
			// the Physician object to the stored JSON array, removing rebuilds the array without
			// the entries whose id matches, and the array is then written back under
			// favorites_physician.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();

			Gson gson = new Gson();
			
			JSONArray physicianFavArray = null;
			
			Physician physician = Physician.getPhysicianWithId(physicianList, v.getTag().toString()); 
			boolean favorite = physician.isFavorite();
			
			if(((NeoApplication) getApplication()).m_GATracker != null)
			{
				((NeoApplication) getApplication()).m_GATracker.trackEvent
						(getApplicationContext(), R.string.tagNeoFinder, getString(R.string.tagFavorite), physician.getName());
			}
			
			String strJson = pref.getString(getString(R.string.favorites_physician), null);
			
			if(favorite == false)
			{
				if(strJson != null)
				{
					// Entries read back this way are cast to StringMap by the removal branch and
					// by getPhysiciansFavoriteList.
					physicianFavArray = gson.fromJson(strJson, JSONArray.class);
				}
				else
				{
					physicianFavArray = new JSONArray();
				}
				
				// The Physician object is put as is; Gson serializes it with the whole array
				// below.
				physicianFavArray.put(physician);
				
				physician.setFavorite(true);
				((Button) v.findViewById(R.id.addToFavorites)).setText(getString(R.string.remove_favorites));
				
			}
			else
			{
				// With nothing stored there is nothing to remove, so the flag and the button label
				// stay as they are.
				if(strJson != null)
				{
					physicianFavArray = gson.fromJson(strJson, JSONArray.class);

					int len = physicianFavArray.length();
					
					JSONArray newFavoriteList = new JSONArray();
					
					for(int i = 0; i < len; i++) {
					
						 StringMap obj;
						try {
							obj = (StringMap) physicianFavArray.get(i);
							
							// matches() treats the stored id as a pattern that must match the
							// whole physician id; each entry that does not match is kept, and an
							// entry whose get throws is logged and left out.
							if( ! physician.getId().matches(obj.get("id").toString()) )
							{
								newFavoriteList.put(obj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					physicianFavArray = newFavoriteList;

					physician.setFavorite(false);
					
					((Button) v.findViewById(R.id.addToFavorites)).setText(getString(R.string.add_to_favorites));
				}
			}
			
			// commit() writes the preferences synchronously, before this handler returns.
			String json = gson.toJson(physicianFavArray);
			editor.putString(getString(R.string.favorites_physician), json);
			editor.commit();
		}
		
		/**
		 * Gets the physicians favorite list.
		 */
		private void getPhysiciansFavoriteList() {
			// Rebuilds physicianList and favoriteIdList from scratch, so both are empty, not null,
			// when nothing is stored.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			String strJson = pref.getString(getString(R.string.favorites_physician), null);
			
			physicianList = new ArrayList<Physician>();
			favoriteIdList = new ArrayList<String>();
			
			if(strJson != null)
				{
					Gson gson = new Gson();
				
					JSONArray jsonArray = gson.fromJson(strJson, JSONArray.class);
					
					if(jsonArray != null)
					{
						int len = jsonArray.length();
						
						for(int i = 0; i < len; i++)
						{
							 try
							 {
								 // Each field is copied only when its key is present; specialties
								 // and services are cast unchecked and stay null when absent.
								 StringMap data = (StringMap)jsonArray.get(i);
								 
								 Physician physician = new Physician();
								 
								 if(data.containsKey("id"))
								 physician.setId(data.get("id").toString());

								 if(data.containsKey("name"))
								 physician.setName((String) data.get("name"));

								 if(data.containsKey("members"))
								 physician.setMembers(data.get("members").toString());

								 if(data.containsKey("contactName"))
								 physician.setContactName((String) data.get("contactName"));

								 if(data.containsKey("street"))
								 physician.setStreet((String) data.get("street"));
								 
								 if(data.containsKey("suite_number"))
								 physician.setSuiteNumber((String) data.get("suite_number"));
								 
								 if(data.containsKey("postcode"))
								 physician.setZipCode((String) data.get("postcode"));

								 if(data.containsKey("city"))
								 physician.setCity((String) data.get("city"));
								 
								 if(data.containsKey("state"))
								 physician.setState((String) data.get("state"));
								 
								 if(data.containsKey("phone"))
								 physician.setPhone((String) data.get("phone"));

								 if(data.containsKey("distance"))
								 physician.setDistance((String) data.get("distance"));

								 if(data.containsKey("latitude"))
								 physician.setLatitude((String) data.get("latitude"));

								 if(data.containsKey("longitude"))
								 physician.setLongitude((String) data.get("longitude"));
								 
								 ArrayList<String> physicianSpecialties = (ArrayList<String>) data.get("specialties");
								 ArrayList<String> physicianServices = (ArrayList<String>) data.get("services");

								 physician.setSpecialties(physicianSpecialties);
								 physician.setServices(physicianServices);

								 physician.setFavorite(true);
				
								 // A stored entry without an id adds a null id here.
								 favoriteIdList.add(physician.getId());
								 
								 physicianList.add(physician);
								 
							 } catch (JSONException e)
							 {
								 e.printStackTrace();
							 }
						}
					}
				}
		}
		
		/**
		 * Fires once: it unregisters itself before starting the search, so later K_A_GPS
		 * broadcasts are ignored and onDestroy's unregister call throws and is caught.
		 */
		private BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				unregisterReceiver(receiver);
				loadShops async = new loadShops();
				async.execute();
			}

			
		};

		
		@Override
		protected boolean isRouteDisplayed() {
			// No route is drawn on this map.
			return false;
		}
		
		private void setRegion() {

			MapController mapController = mapView.getController();
			// Before the first position fix (a keyword search runs without one) the pins alone are framed.
			boolean located = neoApp.myLocation != null;
			double longitude = located ? neoApp.myLocation.getLongitude() : 0;
			double latitude = located ? neoApp.myLocation.getLatitude() : 0;

			// Bounds start inverted so the first pin sets all four; values are microdegrees, as
			// GeoPoint stores them.
			int minLat = Integer.MAX_VALUE;
			int maxLat = Integer.MIN_VALUE;
			int minLon = Integer.MAX_VALUE;
			int maxLon = Integer.MIN_VALUE;

			// With no pins the map centres on the user's location, when there is one.
			int size = itemizedOverlay.size();

			if (size == 0) {
				if (!located)
					return;
				// Degrees are scaled by 1E6 and truncated toward zero, e.g. 45.5017 becomes
				// 45501700.
				int latitudeCenter =(int) (neoApp.myLocation.getLatitude() * 1E6);
				int longitudeCenter =(int) (neoApp.myLocation.getLongitude() * 1E6);
				GeoPoint poi = new GeoPoint(latitudeCenter, longitudeCenter);
				mapController.setCenter(poi);
				mapController.setZoom(10);
			} else {
				for (int i = 0; i < size; i++) {

					GeoPoint item = itemizedOverlay.getItem(i).getPoint();

					int lat = item.getLatitudeE6();
					int lon = item.getLongitudeE6();

					maxLat = Math.max(lat, maxLat);
					minLat = Math.min(lat, minLat);
					maxLon = Math.max(lon, maxLon);
					minLon = Math.min(lon, minLon);
				}
				// The user's position is added to the box so it and every pin fit on screen.
				if (located) {
					maxLat = Math.max((int) (latitude * 1E6), maxLat);
					minLat = Math.min((int) (latitude * 1E6), minLat);
					maxLon = Math.max((int) (longitude * 1E6), maxLon);
					minLon = Math.min((int) (longitude * 1E6), minLon);
				}

				// Span and centre come from the box, e.g. pins at latitudes 45500000 and 45600000
				// give a latitude span of 100000 and a centre of 45550000.
				mapController.zoomToSpan(Math.abs(maxLat - minLat), Math
						.abs(maxLon - minLon));
				mapController.animateTo(new GeoPoint((maxLat + minLat) / 2,
						(maxLon + minLon) / 2));
				}
		}
		
		private void putPhysiciansOnMap()
		{
			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.google_pin);
			// The parent activity is the context for the AlertDialog that onTap shows.
			itemizedOverlay = new MapOverlay(drawable, this.getParent());

			for(Physician physician: physicianList)
			{
				// A physician whose latitude or longitude is null or not numeric throws here, is
				// logged and gets no pin, while the others are still added.
				try
				{
					GeoPoint point = new GeoPoint(
									(int) (Double.parseDouble(physician.getLatitude()) * 1E6),
									(int) (Double.parseDouble(physician.getLongitude()) * 1E6));

					OverlayItem overlayItem = new OverlayItem(point, physician.getName(), physician.getPhone());
					itemizedOverlay.addOverlayItem(overlayItem);
					
				}catch(Exception e)
			        {
				 			e.printStackTrace();
			        }
				}

				// An empty overlay is not attached; setRegion still reads its size, which is then
				// 0.
				if (itemizedOverlay.size() > 0) {
					mapOverlays.add(itemizedOverlay);
				}
			}
		
		/**
		 * Keeps pins in mOverlays; ItemizedOverlay reads them through size() and createItem(),
		 * which is why populate() follows each add.
		 */
		private class MapOverlay extends ItemizedOverlay {

			private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
			private Context context;

			public MapOverlay(Drawable defaultMarker, Context context) {
				// boundCenterBottom anchors the marker's bottom centre on the point, so the pin
				// tip marks the location.
				super(boundCenterBottom(defaultMarker));
				this.context = context;
			}

			@Override
			protected OverlayItem createItem(int i) {
				return mOverlays.get(i);
			}

			public void addOverlayItem(OverlayItem overlayItem) {
				mOverlays.add(overlayItem);
				populate();
			}

			public void addOverlayItem(int lat, int lon, String title) {
				GeoPoint point = new GeoPoint(lat, lon);
				OverlayItem overlayItem = new OverlayItem(point, title, null);
				addOverlayItem(overlayItem);
				populate();
			}
				
			@Override
			public int size() {
				return mOverlays.size();
			}

			@Override
			protected boolean onTap(int index) {
				// Tapping a pin shows the title and snippet set in putPhysiciansOnMap, the
				// physician's name and phone.
				OverlayItem item = mOverlays.get(index);
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(item.getTitle());
				dialog.setMessage(item.getSnippet());
				dialog.show();
			return true;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
				// The list position indexes physicianList directly, which holds because the
				// adapter was built from that same list; the sheet opens inside the parent
				// activity group.
				Intent i = new Intent(getParent(), PhysicianSheetActivity.class);
				i.putExtra("physician", physicianList.get(position));
				((MyActivityGroup) getParent()).startChildActivity("physicianSheet", i);		
		}
}
