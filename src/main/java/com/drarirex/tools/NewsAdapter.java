/*
 * Shows news items in a list. Each row gets the subject and publication name rendered as HTML, the
 * date text and an image. An item's image loads once: a missing bitmap starts a DownloadImage task
 * that fetches and decodes the news image URL, stores the bitmap on the News object and triggers a
 * redraw on the UI thread. The adapter's own News list drives position lookup and the count, not
 * the ArrayAdapter storage.
 */
package com.drarirex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.News;
import com.drarirex.data.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<Product> {

	private LayoutInflater inflater;
	private ArrayList<News> items;
	private Activity activity;

	public NewsAdapter(Activity activity, int textViewResourceId, ArrayList<News> items) {
		// The parent adapter receives no items, so getCount is overridden below to read the News
		// list.
		super(activity, textViewResourceId);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.neonews_cell, null);
		}

		final News news = items.get(position);
		
		TextView subject = (TextView) row.findViewById(R.id.newsSubject);
		// The text is wrapped in an html element before parsing; a null subject becomes the text
		// "null".
		Spanned sp = Html.fromHtml("<html>"+news.getSubject()+"</html>");
		subject.setText(sp);
		
		TextView date = (TextView) row.findViewById(R.id.newsDate);
		date.setText(news.getDate());
		
		TextView name = (TextView) row.findViewById(R.id.newsName);
		sp = Html.fromHtml("<html>"+news.getPublicationName()+"</html>");
		name.setText(sp);
		

		
    	ImageView imageView = (ImageView) row.findViewById(R.id.newsImage);
		imageView.setTag(news.getNewsImageUrl());
		if(news.getImageBitmap() != null){
			imageView.setImageBitmap(news.getImageBitmap());
			imageView.setVisibility(View.VISIBLE);
		} else {
			// The flag is set before starting, so later binds don't download again; it is never
			// reset, so a failed download is not retried.
			if(!news.isLoadImage){
				news.isLoadImage = true;
				DownloadImage downloadImage = new DownloadImage(news, this);
				downloadImage.execute();
			}
			// Clears a bitmap left from a recycled row.
			imageView.setImageBitmap(null);
		}
		
		return row;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	class DownloadImage extends AsyncTask<Void, Void, Boolean> {
		View view;
		int repeter = 0;
		int maxRepeter = 0;
		News item;
		NewsAdapter adapter; 
				
		DownloadImage(News item,NewsAdapter _adapter){
			this.item = item;
			adapter = _adapter;
		}
		
		/**
		 * Collects the stream in 16 KB reads until the end; closing is left to the caller.
		 */
		public byte[] inputStreamToByteArray(InputStream is) throws IOException {
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        // Fill buffer with data from the stream
	        int nRead;
	        byte[] data = new byte[16384];
	
	        while ((nRead = is.read(data, 0, data.length)) != -1) {
	            buffer.write(data, 0, nRead);
	        }
	
	        // Create a byte array from consolidated data
	        buffer.flush();
	        byte[] byteArray = buffer.toByteArray();
	
	        return byteArray;
	    }
		
		@Override
		protected Boolean doInBackground(Void... params) {
				try{
					URL content = new URL(item.getNewsImageUrl());
					URLConnection ucon = content.openConnection();
					InputStream in = ucon.getInputStream();
					byte[] imgContent = inputStreamToByteArray(in);
					in.close();
					// Unlike the category rows, no corner rounding is applied; a body that can't
					// be decoded gives a null bitmap and no redraw.
					Bitmap bmp = BitmapFactory.decodeByteArray(imgContent, 0, imgContent.length);
					item.setImageBitmap(bmp);
					
					if(bmp != null){
						// notifyDataSetChanged must run on the UI thread, so it is posted there;
						// the next getView pass picks up the stored bitmap.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						return true;
					}
					
				} catch(Exception e){
					e.printStackTrace();
				}

			return false;
		}
		
	}

}
