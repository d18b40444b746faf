package com.drarirex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.drarirex.R;
import com.drarirex.data.Product;
import com.drarirex.tools.ProductSearchAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Class ProductFavoriteActivity.
 */
public class ProductFavoriteActivity extends ProductSearchActivity{

	/**
	 * Fills the product list from the stored favorites.
	 */
	@Override
	protected void getProductList() {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		String strJson = pref.getString(getString(R.string.favorites_product), null);
				
		productSearchList = new ArrayList<Product>();
		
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
							 Product product = new Product();
							 
							 Log.d("account","class = " + String.valueOf(jsonArray.get(i).getClass())); 
							 
							 // Gson returns the stored entries as StringMap; a name or imageUrl
							 // that was null is absent and stays null.
							 StringMap obj = (StringMap)jsonArray.get(i);
							 
							 product.setId(obj.get("id").toString());
							 product.setName((String) obj.get("name"));
							 product.setImageUrl((String) obj.get("imageUrl"));

							 productSearchList.add(product);
							 
						 } catch (JSONException e)
						 {
							 e.printStackTrace();
						 }
					}
				}
				
				// The adapter is only set when favorites exist. Unlike the superclass, this
				// version never shows the no-results view.
				adapter = new ProductSearchAdapter(this, R.layout.category_row, productSearchList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		hideProgress();
	}

	/**
	 * Click notification.
	 *
	 * @param v the v
	 */
	public void clickNotification(View v) { 	 

		Intent i = new Intent(getParent(), NotificationActivity.class);
		((MyActivityGroup) getParent()).startChildActivity("notification", i);
	}	
}
