/*
 * Shows one news article chosen by an integer index passed in the launching intent's extras. The
 * article is fetched from the NewsManager singleton, and its date, publication name and author
 * fill text views. Its HTML body loads into a WebView, and its image is fetched by an ImageLoader
 * task that reads the URL from the ImageView's tag.
 */
package com.drarirex.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.News;
import com.drarirex.services.NewsManager;
import com.drarirex.tools.ImageLoader;

public class NewsSheetActivity extends NeoActivity
{	
	private News news;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.neonews_sheet);		
		
		super.onCreate(savedInstanceState);
		
		notifEnable(true);

		Bundle extras = getIntent().getExtras();
		
		int index = extras.getInt("index");
		
		news = NewsManager.getInstance().getNewsWithIndex(index); 
		
		TextView date = (TextView)findViewById(R.id.newsDate);
		
		date.setText(news.getDate());
		
		// The HTML content is handed to the WebView as it is, so its markup renders as formatting.
		String data = news.getHtmlContent();
		WebView content = (WebView)findViewById(R.id.newsContent);
		content.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		
		TextView title = (TextView)findViewById(R.id.newsTitle);
		title.setText(Html.fromHtml(news.getPublicationName()).toString());
		
		TextView author = (TextView)findViewById(R.id.newsAuthor);
		
		// A null or empty author hides the byline instead of showing a bare "By ".
		if (news.getAuthor() == null || news.getAuthor().matches("")) author.setVisibility(View.GONE);
		else author.setText("By " + news.getAuthor());
		
		ImageView image = (ImageView)findViewById(R.id.newsImage);
		// The image URL reaches the loader only through the view's tag, so the tag is set before
		// the loader task starts.
		image.setTag(news.getNewsImageUrl());
		(new ImageLoader(false)).execute(image);
		
		if (neoApp.m_GATracker != null) neoApp.m_GATracker.trackPageview(getApplicationContext(), R.string.tagNeoNewsArticle);
	}
		
}
