/*
 * Shows product search results as rows with an HTML-rendered title and an image. getView inflates
 * or recycles a category_row and sets the title. It then stores the product's image URL in the
 * ImageView's tag and hands that view to a new ImageLoader task.
 */
package com.drarirex.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.Product;

import java.util.ArrayList;

public class ProductSearchAdapter extends ArrayAdapter<Product> {

	private ArrayList<Product> items;
	private LayoutInflater inflater;

	public ProductSearchAdapter(Context context, int textViewResourceId,
			ArrayList<Product> objects) {
		super(context, textViewResourceId);
		this.items = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;

		if (view == null) {
			// Only a missing row is inflated; a recycled one keeps its views, and the title and
			// image are reset below.
			view = inflater.inflate(R.layout.category_row, null);
		}
		Product product = this.items.get(position);

		TextView title = (TextView) view.findViewById(R.id.product_title);
		// The name is parsed as HTML, so entities and markup are rendered; a missing name shows
		// nothing.
		title.setText(product.getName() == null ? "" : Html.fromHtml(product.getName()));

		ImageView image = (ImageView) view.findViewById(R.id.product_image);
		image.setBackgroundResource(R.drawable.image_border);
		// The URL travels in the view's tag, and a new loader task is started on every getView
		// call, including calls for recycled rows.
		image.setTag(product.getImageUrl());
		new ImageLoader(true).execute(image);

		return view;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

}
