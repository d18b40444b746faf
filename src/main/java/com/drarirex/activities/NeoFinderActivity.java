/*
 * Requests a location fix as soon as the screen is created, so one may already be available when
 * the around-me search runs. A favorites button is shown only when the stored favorites list is
 * non-empty. Each search opens PhysiciansActivity as a child of the parent group, with a
 * searchType extra and, for keyword search, the typed word. The keyword bar appears only through
 * clickKeyword and is cleared and hidden again when a search is submitted from the keyboard.
 */
package com.drarirex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarirex.R;
import com.drarirex.views.SearchEditText;

import org.json.JSONArray;

/**
 * Physician finder home screen, with three searches: around me, by keyword and favorites.
 */
public class NeoFinderActivity extends NeoActivity implements TextView.OnEditorActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.neofinder_home);
		super.onCreate(savedInstanceState);
		notifEnable(true);

		// NeoApplication starts network and GPS updates. It stops listening after the first update
		// and broadcasts K_A_GPS, so only one new fix comes from this call.
		neoApp.updateLocation();

		EditText physicianSearch = (EditText) findViewById(R.id.searchBar);

		physicianSearch.setOnEditorActionListener(this);

		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackPageview(getApplicationContext(),
					R.string.tagNeoFinder);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so favorites added or removed on another screen change the button
		// when the user comes back. A missing value counts as an empty list.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Gson gson = new Gson();
		String strJson = pref.getString(getString(R.string.favorites_physician), null);

		JSONArray physicianFavArray;

		if (strJson != null) {
			physicianFavArray = gson.fromJson(strJson, JSONArray.class);
		}
		else {
			physicianFavArray = new JSONArray();
		}

		if (physicianFavArray.length() > 0) {
			findViewById(R.id.btn_viewFavorites).setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the button's space in the layout, unlike GONE, so the other buttons
			// do not move.
			findViewById(R.id.btn_viewFavorites).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the keyword search bar with the soft keyboard.
	 */
	public void clickKeyword(final View v) {
		SearchEditText keyword = (SearchEditText) findViewById(R.id.searchBar);
		keyword.setVisibility(View.VISIBLE);
		keyword.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(keyword, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Launches the search of physicians around the user.
	 */
	public void clickAround(final View v) {
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagNeoFinder, getString(R.string.tagAroundMe), "");
		}
		// getCurrentFocus() may return null when no view has focus. The empty catch ignores that
		// exception, and any other, so the search still starts.
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		Intent i = new Intent(getParent(), PhysiciansActivity.class);
		i.putExtra("searchType", PhysiciansActivity.AROUND);
		((MyActivityGroup) getParent()).startChildActivity("PhysiciansActivity", i);

	}

	public void clickViewFavorites(final View v) {
		Intent i = new Intent(getParent(), PhysiciansActivity.class);
		i.putExtra("searchType", PhysiciansActivity.FAVORITE);
		((MyActivityGroup) getParent()).startChildActivity("PhysiciansActivity", i);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the Enter key's down event starts a search. True is returned for every action, so
		// the editor's default handling never runs, and the matching up event starts nothing.
		if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.searchBar)).getWindowToken(),
					0);
			// The word is read before the field is cleared. An empty entry is still passed on as
			// the keyword.
			String searchWord = view.getText().toString();
			view.setText("");
			view.setVisibility(View.INVISIBLE);
			if (((NeoApplication) getApplication()).m_GATracker != null) {
				((NeoApplication) getApplication()).m_GATracker.trackEvent(
						getApplicationContext(), R.string.tagNeoFinder,
						getString(R.string.tagKeywordSearch), searchWord);
			}

			Intent i = new Intent(getParent(), PhysiciansActivity.class);
			i.putExtra("searchType", PhysiciansActivity.KEYWORD);
			i.putExtra("KEYWORD", searchWord);
			((MyActivityGroup) getParent()).startChildActivity("physicians", i);

		}
		return true;
	}

}
