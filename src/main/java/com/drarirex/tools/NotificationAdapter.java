/*
 * Binds a list of Notification objects to list rows. getCount reports the size of the list given
 * to the constructor. getView fills a new or recycled row with the date and the HTML-rendered
 * message of the item at that position.
 */
package com.drarirex.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.Notification;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<Notification> {
	
	private ArrayList<Notification> items;
	private LayoutInflater inflater;
	private int layoutId;

	public NotificationAdapter(Context context, int textViewResourceId, ArrayList<Notification> items) {
		// The superclass receives no items, so the adapter works only from its own list; a
		// position past that list's end makes getView throw.
		super(context, textViewResourceId);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = textViewResourceId;
		this.items = items;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;

		// A recycled row is reused as is, and both of its fields are overwritten below, so no text
		// from an earlier item remains.
		if (view == null) {
			view = inflater.inflate(layoutId, null);
		}
		Notification notification = this.items.get(position);

		TextView date = (TextView) view.findViewById(R.id.notificationDate);
		date.setText(notification.getDate());
		TextView content = (TextView) view
				.findViewById(R.id.notificationContent);
		// The message is parsed as HTML, so markup and entities are rendered rather than shown
		// literally.
		content.setText(Html.fromHtml(notification.getMessage()));

		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

}
