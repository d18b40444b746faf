/*
 * Turns a list of country strings into list rows. Each row is inflated from one layout and its
 * text view is filled with the string at that position. A holder stored in the row's tag lets a
 * recycled row skip the view lookup.
 */
package com.drarirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarirex.R;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<String> {

	public CountryAdapter(Context context, List<String> countries) {
		super( context, R.layout.c_filter, countries );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ItemCell itemCell;

		// Only a freshly inflated row needs the lookup, because a recycled convertView already
		// carries its holder in the tag.
		if ( view == null ) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.c_filter, null );

			itemCell            = new ItemCell();
			itemCell.textViewName    = (TextView)view.findViewById( R.id.TextViewName );

			view.setTag( itemCell );
		} else {
			itemCell = (ItemCell)view.getTag();
		}

		final String country = getItem( position );
		if ( country != null ) {
			itemCell.textViewName.setText( country );
		}

		return view;
	}

	class ItemCell {
		private TextView  textViewName;
	}
}
