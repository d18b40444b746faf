/*
 * Lists physicians as rows showing practice name, address, phone and distance in miles, each with
 * call, favorite and directions controls. Each control carries its data in its tag: the phone
 * number, the physician id, or a "latitude,longitude" string. A click handler can therefore read
 * the data from the view without finding the row's physician. getCount and getView use the list
 * passed to the constructor, not the superclass's storage.
 */
package com.drarirex.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.Physician;
import com.drarirex.services.PhysiciansManager;

import java.util.ArrayList;

public class PhysicianAdapter extends ArrayAdapter<Physician> implements
		View.OnClickListener {

	private ArrayList<Physician> items;
	private LayoutInflater inflater;
	private Context context;

	public PhysicianAdapter(Context context, int textViewResourceId,
			ArrayList<Physician> objects) {

		super(context, textViewResourceId);
		this.context = context;
		this.items = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public View getView(int position, View v, ViewGroup parent) {

		// A row is inflated fresh on every call and the recycled view is ignored, so a suite line
		// hidden for one physician never stays hidden for another.
		View view = inflater.inflate(R.layout.physician_cell, null);

		Physician physician = this.items.get(position);

		TextView name = (TextView) view.findViewById(R.id.practiceName);
		name.setText(physician.getName());

		TextView street = (TextView) view.findViewById(R.id.address);
		street.setText(physician.getStreet());

		TextView additionalStreet = (TextView) view
				.findViewById(R.id.addressBis);

		// An empty suite number hides the second address line; getSuiteNumber must not return
		// null, or equals throws.
		if (physician.getSuiteNumber().equals(""))
			additionalStreet.setVisibility(View.GONE);
		else
			additionalStreet.setText(physician.getSuiteNumber());

		TextView city = (TextView) view.findViewById(R.id.city);
		// The city line is built as "City, ST 12345" from city, state and zip code.
		String city_str = physician.getCity() + ", " + physician.getState()
				+ " " + physician.getZipCode();

		city.setText(city_str);

		TextView phone = (TextView) view.findViewById(R.id.phone);
		phone.setText(physician.getPhone());

		TextView distance = (TextView) view.findViewById(R.id.distance);
		String dis = formatDistance(physician.getDistance());
		distance.setText(dis);

		ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		arrow.setVisibility(View.VISIBLE);

		Button callBtn = (Button) view.findViewById(R.id.callButton);
		callBtn.setTag(physician.getPhone());

		Button favoriteBtn = (Button) view.findViewById(R.id.addToFavorites);
		// The button label reflects the current favorite state, so the list must be rebuilt for
		// the label to change.
		if (physician.isFavorite())
			favoriteBtn.setText(context.getString(R.string.remove_favorites));
		else
			favoriteBtn.setText(context.getString(R.string.add_to_favorites));

		favoriteBtn.setTag(physician.getId());

		LinearLayout directionsBtn = (LinearLayout) view
				.findViewById(R.id.directions);
		directionsBtn.setTag(physician.getLatitude() + ","
				+ physician.getLongitude());
		return view;
	}

	// Converts kilometres to miles, truncated to two decimals
	private String formatDistance(String str_distance) {
		// An empty result means the distance could not be parsed or formatted, and the row then
		// shows no distance.
		String result = "";
		try {
			Double distance = Double.parseDouble(str_distance);

			distance = distance * PhysiciansManager.MILES;

			result = String.valueOf(distance);
			// Cutting two characters past the decimal point truncates rather than rounds, so a
			// product of 1.8641 becomes "1.86".
			result = result.substring(0, result.indexOf('.') + 3);
			result = result + " " + context.getString(R.string.miles);
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

	public int getCount() {
		return this.items.size();
	}

	@Override
	public void onClick(View arg0) {

	}
}
