/*
 * Loads the news list off the UI thread and shows it in a ListView, with a progress dialog while
 * it loads. Tapping a row opens the detail screen in the parent group and passes only the row
 * position as "index". That position matches the list order only as long as the detail screen
 * reads the same NewsManager list.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarirex.R;
import com.drarirex.data.News;
import com.drarirex.services.NewsManager;
import com.drarirex.tools.NewsAdapter;

import java.util.ArrayList;

public class NewsActivity extends NeoActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ArrayList<News> newsList;
	private NewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.neonews_list);

		super.onCreate(savedInstanceState);

		notifEnable(true);

		listView = (ListView) findViewById(R.id.listNews);

		listView.setOnItemClickListener(this);

		// The list is fetched in the background, and the adapter setup is posted to the UI thread
		// from inside doInBackground instead of onPostExecute. The Boolean result is always null
		// and is not used.
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				NewsManager manager = NewsManager.getInstance();
				// newsList is written on the background thread and read only inside the posted
				// runnable, which runs after this assignment.
				newsList = manager.getNews();
				runOnUiThread(new Runnable() {
					public void run() {
						adapter = new NewsAdapter(NewsActivity.this, R.layout.neonews_cell,
								newsList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						hideProgress();
					}
				});
				return null;
			}
		};
		// The progress dialog opens before the task starts, and the posted runnable closes it once
		// the adapter is set.
		showProgress();
		asyncTask.execute();
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackPageview(getApplicationContext(),
					R.string.tagNeoNews);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent i = new Intent(getParent(), NewsSheetActivity.class);
		i.putExtra("index", position);
		((MyActivityGroup) getParent()).startChildActivity("newsSheet", i);

	}
}
