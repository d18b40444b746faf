/*
 * Searches products by keyword and lists the results, opening a product sheet when one is tapped.
 * onCreate runs the first search on a worker with the searchStr extra, and onPostExecute hands the
 * result to getProductList, which is protected so a subclass can fill the list another way.
 * Pressing enter in the search bar reruns the search with the typed text. productSearchList is
 * written by the workers and read by the item click handler.
 */
package com.drarirex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.Product;
import com.drarirex.services.ProductManager;
import com.drarirex.tools.ProductSearchAdapter;

import java.util.ArrayList;

/**
 * The Class ProductSearchActivity.
 */
public class ProductSearchActivity extends NeoActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	protected ArrayList<Product> productSearchList;
	private ProductManager manager;
	protected ProductSearchAdapter adapter;
	protected ListView listView;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.product_search_list);
		super.onCreate(savedInstanceState);
		notifEnable(true);
		manager = ProductManager.getInstance();
		
		((EditText) findViewById(R.id.searchBar)).setOnEditorActionListener(this);
		
		listView = (ListView) findViewById(R.id.listSearch);
		listView.setOnItemClickListener(this);

		showProgress();
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
					// getExtras() must not be null; a missing searchStr passes null to the
					// manager.
					String str = getIntent().getExtras().getString("searchStr");
					productSearchList = manager.getProductsByKeyword(str);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				getProductList();
			}
		};
		
		task.execute();
	}
	
	/**
	 * Shows the product list.
	 */
	@SuppressWarnings("deprecation")
	protected void getProductList()
	{
		// A null list leaves both the list and the no-results view unchanged; an empty one reveals
		// the no-results view.
		if(productSearchList != null)
		{
			if(productSearchList.size() == 0)
			{
				((TextView) findViewById(R.id.noResultsCategory)).setVisibility(View.VISIBLE);
			}
			else
			{
				adapter = new ProductSearchAdapter(this, R.layout.category_row, productSearchList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		hideProgress();	
	}
	
	/**
	 * Start product sheet activity.
	 *
	 * @param product the product
	 */
	private void startProductSheetActivity(Product product){
		Intent i = new Intent(getParent(), ProductSheetActivity.class);
		
		Bundle b = new Bundle();
		// The product travels as a Serializable inside a nested Bundle under the "product" key, so
		// the sheet must read that bundle first.
		b.putSerializable("product", product);
		i.putExtra("product", b);

		((MyActivityGroup)getParent()).startChildActivity("product sheet", i);

	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		startProductSheetActivity(productSearchList.get(position));

	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		// Only IME_NULL with a key-down event starts a search; returning true consumes every
		// editor action, ignored ones included.
		if (actionId == EditorInfo.IME_NULL  
				&& event.getAction() == KeyEvent.ACTION_DOWN) { 
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( ((EditText) findViewById(R.id.searchBar)).getWindowToken(), 0);

			// This search runs on a worker thread, like the initial one in onCreate.
			final String keyword = view.getText().toString();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					productSearchList = manager.getProductsByKeyword(keyword);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The new results replace the list's adapter, but the adapter field is not
					// updated, and an empty result shows an empty list, not the no-results view.
					ProductSearchAdapter productAdapter = new ProductSearchAdapter(ProductSearchActivity.this, R.layout.category_row, productSearchList);
					listView.setAdapter(productAdapter);
				}
			}.execute();
		}

		return true;
	}
}
