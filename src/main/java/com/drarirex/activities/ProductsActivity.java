/*
 * Lists product categories in an expandable list and routes the user onward: tapping a product
 * opens its sheet, tapping an entry with sub-categories swaps the list to those sub-categories,
 * and the search bar opens a search screen. The category tree is fetched in a background task from
 * onResume whenever no adapter exists, and a failure resets the adapter to null so the next resume
 * retries. subCategoriesDisplayed and subCategoryPosition record which level is shown;
 * onChildClick reads them to locate the tapped product, and onBackPressed or setMainCategory
 * restore the top level. Child screens are started through the parent activity group.
 */
package com.drarirex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarirex.R;
import com.drarirex.data.Category;
import com.drarirex.data.Product;
import com.drarirex.services.ProductManager;
import com.drarirex.tools.CategoryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Main activity of the product module. Product's category are expandable list.
 * 
 */
public class ProductsActivity extends NeoActivity implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, TextView.OnEditorActionListener {

	/**
	 * The same list view serves both levels; only its adapter is swapped.
	 */
	ExpandableListView exListView;

	/**
	 * Non-null once the top level has loaded; onResume treats null as the signal to start loading.
	 */
	private CategoryAdapter adapter;
	private ArrayList<Category> categoryList;

	private ProductManager manager;
	/**
	 * Index in categoryList of the category whose sub-categories are shown; meaningful only while
	 * subCategoriesDisplayed is true.
	 */
	private int subCategoryPosition;
	private boolean subCategoriesDisplayed = false;

	public static String filename = "favorites";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.products_list);
		super.onCreate(savedInstanceState);
		notifEnable(true);

		exListView = (ExpandableListView) findViewById(R.id.listProduct);
		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);

		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackPageview(getApplicationContext(),
					R.string.tagProductList);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		/*
		 * Favorite deal with the "Favorites button". If the list is empty, it
		 * is not visible. Favorites list is persisted in the SharedPreferences
		 * as a JSON String
		 */
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// With no favorites key stored, the button keeps the visibility set by the layout.
		String strJson = pref.getString(getString(R.string.favorites_product), null);
		if (strJson != null) {
			Gson gson = new Gson();
			JSONArray jsonArray = gson.fromJson(strJson, JSONArray.class);
			if (jsonArray != null) {
				// An empty stored array, as left after removing the last favorite, hides the
				// button while keeping its space (INVISIBLE rather than GONE).
				if (jsonArray.length() > 0) {
					findViewById(R.id.btn_viewFavorites).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.btn_viewFavorites).setVisibility(View.INVISIBLE);
				}
			}
		}

		/*
		 * Load the product list if it is not loaded yet.
		 */
		if (adapter == null) {
			showProgress();
			new ListLoaderAsyncTask().execute();
		}
	}

	public boolean isSubCategoryDisplayed() {
		return subCategoriesDisplayed;
	}

	private class ListLoaderAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				manager = ProductManager.getInstance();
				categoryList = manager.getAllProductsInfos();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter and the search listener are set only once the categories
						// have arrived, so a non-null adapter marks loading as done and searches
						// cannot start earlier.
						adapter = new CategoryAdapter(ProductsActivity.this, categoryList);

						((EditText) findViewById(R.id.searchBar)).setText("");
						((EditText) findViewById(R.id.searchBar)).setOnEditorActionListener(ProductsActivity.this);
						exListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						hideProgress();
					}

				});
			} catch (Exception e) {
				// On failure the adapter is reset to null so the next onResume tries the load
				// again, and an error alert is shown.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter = null;
						alertDisplay(getString(R.string.problem_ws));
					}

				});
			}
			return null;
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
			long id) {

		// At the sub-category level, groupPosition indexes the sub-category list of the remembered
		// category, not categoryList itself.
		if (subCategoriesDisplayed) { // the case where there are 2 levels of
										// category.
			Product product = categoryList.get(subCategoryPosition).getSubCategoryList()
					.get(groupPosition).getProductList().get(childPosition);
			startProductSheetActivity(product);
		} else if (categoryList.get(groupPosition).getSubCategoriesCount() == 0) { // 1 level of category
			Product product = categoryList.get(groupPosition).getProductList().get(childPosition);
			startProductSheetActivity(product);
		} else { // 2 levels of category. Let's display the sub-categories.

			showProgress();
			// The sub-categories' products are loaded in the background before the list is
			// switched.
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					// The sub-category list passed here is the same list the new adapter is built
					// from once this finishes.
					manager.getProductFromCategory(categoryList.get(groupPosition).getSubCategoryList());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// Level state is changed in onPostExecute, on the UI thread, after the load
					// has finished.
					subCategoryPosition = groupPosition;
					subCategoriesDisplayed = true; // sub-categories shown
					adapter = new CategoryAdapter(ProductsActivity.this, categoryList.get(groupPosition)
							.getSubCategoryList());
					exListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The tapped child's index is reused to expand a group in the new list, so
					// tapping the nth entry opens the nth sub-category.
					exListView.expandGroup(childPosition);

					hideProgress();

				}

			};

			asyncTask.execute();
		}

		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Group clicks are not consumed, so the list expands and collapses groups by itself.
		return false;
	}

	private void startProductSheetActivity(Product product) {
		// The product is wrapped in a Bundle under the key product, inside an extra of the same
		// name, which is how ProductSheetActivity unpacks it.
		Intent i = new Intent(getParent(), ProductSheetActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("product", product);
		i.putExtra("product", b);
		((MyActivityGroup) getParent()).startChildActivity("productSheet", i);
	}

	/**
	 * When a back press is execute, if we are in a second level of category, we
	 * get back to the first level. Else, the activity is finished.
	 */
	@Override
	public void onBackPressed() {
		// At the top level back finishes the activity; at the sub-category level it rebuilds the
		// top-level adapter instead.
		if (!subCategoriesDisplayed) {
			finish(); // Activity is the root activity
		} else {
			adapter = new CategoryAdapter(ProductsActivity.this, categoryList);
			exListView.setAdapter(adapter);
			subCategoriesDisplayed = false;
		}
	}

	/**
	 * Performs the same return to the top level as the back press, for callers outside this class.
	 */
	public void setMainCategory() {
		adapter = new CategoryAdapter(ProductsActivity.this, categoryList);
		exListView.setAdapter(adapter);
		subCategoriesDisplayed = false;
	}

	public void clickViewFavorites(View v) {
		Intent i = new Intent(getParent(), ProductFavoriteActivity.class);
		// The favorites screen receives an empty search string.
		i.putExtra("searchStr", "");
		((MyActivityGroup) getParent()).startChildActivity("ProductFavoriteActivity", i);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// IME_NULL with a key-down event is the Enter key; the search opens once per press.
		if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
			/*
			 * Hide the keyboard that is automatically launched
			 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.searchBar)).getWindowToken(), 0);

			if (((NeoApplication) getApplication()).m_GATracker != null) {
				((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
				R.string.tagProducts, getString(R.string.tagKeywordSearch), view.getText().toString());
			}

			Intent i = new Intent(getParent(), ProductSearchActivity.class);
			i.putExtra("searchStr", view.getText().toString());
			// The bar is cleared only after its text has been read for the tracking event and the
			// intent.
			view.setText("");
			((MyActivityGroup) getParent()).startChildActivity("productSearch", i);
		}
		// Every editor action is reported as handled, including those that do not start a search.
		return true;
	}
}
