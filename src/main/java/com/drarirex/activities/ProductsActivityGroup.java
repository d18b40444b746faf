package com.drarirex.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * This Activity is the container of the Product module.
 * 
 */
public class ProductsActivityGroup extends MyActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the product list as the first child of this group.
		startChildActivity("NeoCardActivity", new Intent(this, ProductsActivity.class));
	}

}
