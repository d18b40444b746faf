/*
 * Shows one product's sheet: the Product passed in the launching intent gives the id and name, and
 * a background task fetches the full ProductDetails and photo, then fills the header views on the
 * UI thread. Five collapsible sections (information, before/after, application, ingredients, news)
 * are toggled by click handlers that read the fetched details, so they depend on that load having
 * finished. showOneView keeps at most one section open and resets every open flag, and each
 * section click then scrolls the tapped header near the top. A favorites list stored as a JSON
 * string in the default SharedPreferences sets the button label on creation and is rewritten on
 * each favorites click.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.drarirex.R;
import com.drarirex.data.Product;
import com.drarirex.data.ProductDetails;
import com.drarirex.services.ProductManager;
import com.drarirex.tools.ImageLoader;
import com.drarirex.tools.Utils;

import fr.tallano.fidme.ScanPortraitActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This Activity is launched to display the details of the selected product.
 * 
 */
public class ProductSheetActivity extends NeoActivity {

	/**
	 * One open/closed flag per collapsible section; each click handler toggles its own flag.
	 * showOneView hides the other sections and clears their flags.
	 */
	private boolean information = false, beforeAfter = false, application = false, ingredients = false, neonews = false;

	/**
	 * Web views for the sections whose content is HTML text; each click loads its content with a
	 * null base URL.
	 */
	private WebView informationView, applicationView, ingredientsView;

	/**
	 * Containers for the news and before/after sections, which hold several child views rather
	 * than a single web view.
	 */
	private LinearLayout newsView, beforeAfterView;

	/**
	 * Full details set by the background fetch in onCreate; null until that fetch runs, and every
	 * section handler dereferences it.
	 */
	private ProductDetails product;

	/**
	 * Summary product received from the list screen; its id drives the detail fetch and the
	 * favorites match, and its name fills the title.
	 */
	private Product prodOrigin;
	/**
	 * Tracks whether prodOrigin's id is in the stored favorites list; it decides whether
	 * clickFavorites adds or removes.
	 */
	private boolean favorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the superclass onCreate runs, so the layout is already in
		// place during that call.
		setContentView(R.layout.product_sheet);
		super.onCreate(savedInstanceState);
		notifEnable(true);
		// The product arrives as a Serializable inside a nested bundle under the key product,
		// matching how ProductsActivity.startProductSheetActivity packs it.
		Bundle b = getIntent().getBundleExtra("product");
		prodOrigin = (Product) b.getSerializable("product");

		// Runs before the detail fetch because it needs only prodOrigin's id.
		checkIfFavorite();

		newsView = (LinearLayout) findViewById(R.id.layoutNews);
		ingredientsView = (WebView) findViewById(R.id.product_webview_ingredients);
		applicationView = (WebView) findViewById(R.id.product_webview_application);
		beforeAfterView = (LinearLayout) findViewById(R.id.product_layout_B_A);
		informationView = (WebView) findViewById(R.id.product_webview_info);

		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				ProductManager manager = ProductManager.getInstance();
				// Blocking lookup by id; the result is written to the field on the worker thread
				// and then read by the runnable posted below.
				product = manager.getProductById(prodOrigin.getId());
				// The photo is fetched here, off the UI thread.
				final Bitmap photo = Utils.convertUrlToBitmap(product.getPhotoUrl());
				// Views may only be touched on the UI thread, so the results are handed over
				// through runOnUiThread from inside doInBackground.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();

						// The whole news section layout is hidden when the product has no news.
						if (product.getNews() == null) {
							findViewById(R.id.product_layout_neonews).setVisibility(View.GONE);
						}

						ImageView image = (ImageView) findViewById(R.id.product_sheet_photo);
						image.setImageBitmap(photo);

						TextView productName = (TextView) findViewById(R.id.product_sheet_name);
						productName.setText(Html.fromHtml(prodOrigin.getName()));

						// The light description is decoded twice: the first fromHtml turns escaped
						// markup such as &lt;b&gt; into literal tags, and the second renders those
						// tags as styled text.
						String strHtml = Html.fromHtml(product.getLightDescription()).toString();
						TextView desc = (TextView) findViewById(R.id.product_sheet_lightDescription);
						desc.setText(Html.fromHtml(strHtml));

						String neoPointsSuffix = " " + getString(R.string.neo_points);

						TextView earnPointsView = (TextView) findViewById(R.id.prod_earn_points);
						// The value is followed by a space and the localized points word; for
						// example 50 becomes "50 " plus that word.
						earnPointsView.setText(product.getBurnPoints() + neoPointsSuffix);

						TextView redeemPointsView = (TextView) findViewById(R.id.prod_redeem_points);
						redeemPointsView.setText(Html.fromHtml(product.getRedeemPoints() + neoPointsSuffix));
					}
				});
				return null;
			}

		};
		// Progress is shown before the task starts and hidden by the UI runnable once the details
		// are on screen.
		showProgress();
		asyncTask.execute();
		// The page view is tracked only when the application's tracker exists.
		if (neoApp.m_GATracker != null) {
			neoApp.m_GATracker.trackPageview(getApplicationContext(), R.string.tagProduct);
		}

	}

	/**
	 * Check if the product is on the favorite list, which is persisted in the
	 * SharedPreferences.
	 */
	private void checkIfFavorite() {

		// Favorites are stored under a localized key as a JSON array; a missing key means no
		// favorites yet and leaves the flag false.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String strJson = pref.getString(getString(R.string.favorites_product), null);
		if (strJson != null) {
			Gson gson = new Gson();
			// Gson rebuilds the stored array so that its elements come back as StringMap objects,
			// which is why each entry is cast to StringMap and read by its id key.
			JSONArray jsonArray = gson.fromJson(strJson, JSONArray.class);

			if (jsonArray != null) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					try {
						StringMap obj = (StringMap) jsonArray.get(i);
						// The stored id is applied as a regular expression through String.matches;
						// for plain ids this is a whole-string equality check.
						if (prodOrigin.getId().matches(obj.get("id").toString())) {
							TextView favoriteView = (TextView) findViewById(R.id.btnAddFavorite);
							favoriteView.setText(getString(R.string.remove_favorites));
							favorite = true;
							// Stops at the first match, since one hit is enough to set the label
							// and the flag.
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/*
	 * buttons actions
	 */
	public void clickInformation(View v) {
		// A closed section is filled again on every opening from the current product details.
		if (!information) {
			// fromHtml(...).toString() unescapes entity-encoded HTML into markup that the web view
			// then renders.
			String data = Html.fromHtml(product.getDescription()).toString();

			informationView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			// showOneView clears all five flags, so this section's flag must be set after the
			// call, not before.
			showOneView(informationView);
			information = true;
		} else {
			// Closing only hides this section; the others are already hidden because showOneView
			// allows one open at a time.
			informationView.setVisibility(View.GONE);
			information = false;
		}

		// The tapped header is scrolled near the top both when the section opens and when it
		// closes.
		setLayoutOnTop(v);
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagProducts, getString(R.string.tagProductSection), getString(R.string.product_info));
		}
	}

	public void clickBeforeAfter(View v) {
		if (!beforeAfter) {
			ImageView beforeImage = (ImageView) findViewById(R.id.photo_before);
			beforeImage.setTag(product.getBeforeImageUrl());
			new ImageLoader(false).execute(beforeImage);

			ImageView afterImage = (ImageView) findViewById(R.id.photo_after);
			afterImage.setTag(product.getAfterImageUrl());
			new ImageLoader(false).execute(afterImage);

			TextView photoCredit = (TextView) findViewById(R.id.product_photo_credit);
			// The credit is decoded twice so escaped markup becomes tags and then styled text;
			// concatenating the result into a String keeps only its plain text.
			String credit = getString(R.string.product_text_photo_credit) + " : "
					+ Html.fromHtml(Html.fromHtml(product.getCredit()).toString());
			photoCredit.setText(credit);

			showOneView(beforeAfterView);
			beforeAfter = true;
		} else {
			beforeAfterView.setVisibility(View.GONE);
			beforeAfter = false;
		}

		setLayoutOnTop(v);
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagProducts, getString(R.string.tagProductSection), getString(R.string.product_B_A));
		}
	}

	public void clickApplication(View v) {
		if (!application) {
			String data = Html.fromHtml(product.getApplication()).toString();

			applicationView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

			showOneView(applicationView);
			application = true;
		} else {
			applicationView.setVisibility(View.GONE);
			application = false;
		}

		setLayoutOnTop(v);
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagProducts, getString(R.string.tagProductSection), getString(R.string.product_application));
		}
	}

	public void clickIngredients(View v) {
		if (!ingredients) {
			String strIngredients = "";
			// Missing ingredients or caution fall back to empty text, so with both absent the page
			// shows only the divider.
			if (product.getIngredients() != null) {
				strIngredients = product.getIngredients();
			}

			String strCaution = "";
			if (product.getCaution() != null) {
				strCaution = product.getCaution();
			}

			// For example ingredients A and caution B give A<hr/>B, with a horizontal rule between
			// the two parts.
			String data = Html.fromHtml(strIngredients).toString() + "<hr/>"
					+ Html.fromHtml(strCaution).toString();

			ingredientsView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

			showOneView(ingredientsView);
			ingredients = true;
		} else {
			ingredientsView.setVisibility(View.GONE);
			ingredients = false;
		}

		setLayoutOnTop(v);
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagProducts, getString(R.string.tagProductSection), getString(R.string.product_ingredients));
		}
	}

	public void clickNeonews(View v) {
		Log.d("tag", "class = " + v);
		if (!neonews) {

			ImageView newsImage = (ImageView) findViewById(R.id.newsImage);
			// Every news field is read from product.getNews(), the object whose absence makes
			// onCreate hide this section.
			newsImage.setTag(product.getNews().getNewsImageUrl());
			new ImageLoader(false).execute(newsImage);

			TextView date = (TextView) findViewById(R.id.newsDate);
			date.setText(product.getNews().getDate());

			String data = Html.fromHtml(product.getNews().getPublicationName()).toString();

			WebView newsTitle = (WebView) findViewById(R.id.newsTitle);
			newsTitle.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

			WebView neonewsView = (WebView) findViewById(R.id.product_webview_neonews);
			// The news body is loaded as received, unlike the other fields, which pass through
			// fromHtml first.
			data = product.getNews().getHtmlContent();
			neonewsView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

			showOneView(newsView);
			neonews = true;
		} else {
			newsView.setVisibility(View.GONE);
			neonews = false;
		}

		setLayoutOnTop(v);
		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagProducts, getString(R.string.tagProductSection), getString(R.string.product_neonews));
		}
	}

	/**
	 * Hides all five section views, resets all five flags, then shows only the given view; callers
	 * set their own flag afterwards.
	 */
	private void showOneView(View v) {
		newsView.setVisibility(View.GONE);
		ingredientsView.setVisibility(View.GONE);
		applicationView.setVisibility(View.GONE);
		beforeAfterView.setVisibility(View.GONE);
		informationView.setVisibility(View.GONE);
		information = beforeAfter = application = ingredients = neonews = false;
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * The favorite list is persisted as a JSON String in the SharedPreferences.
	 */
	public void clickFavorites(View v) {
		// Reads the stored list, adds or removes this product depending on favorite, then writes
		// the whole array back under the same key.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		Gson gson = new Gson();
		JSONArray productFavArray = null;

		String strJson = pref.getString(getString(R.string.favorites_product), null);

		if (!favorite) {

			if (strJson != null) {
				productFavArray = gson.fromJson(strJson, JSONArray.class);
			} else {
				productFavArray = new JSONArray();
			}

			productFavArray.put(prodOrigin);
			favorite = true;
			TextView favoriteView = (TextView) findViewById(R.id.btnAddFavorite);
			favoriteView.setText(getString(R.string.remove_favorites));

		} else {

			// Removal builds a new array that keeps every entry whose id does not match this
			// product.
			if (strJson != null) {
				productFavArray = gson.fromJson(strJson, JSONArray.class);
				int len = productFavArray.length();
				JSONArray newFavoriteList = new JSONArray();

				for (int i = 0; i < len; i++) {
					try {
						StringMap obj = (StringMap) productFavArray.get(i);
						if (!prodOrigin.getId().matches(obj.get("id").toString())) {
							newFavoriteList.put(obj);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				productFavArray = newFavoriteList;

				favorite = false;
				TextView favoriteView = (TextView) findViewById(R.id.btnAddFavorite);
				favoriteView.setText(getString(R.string.add_to_favorites));
			}

		}

		// Both branches end here, saving the whole array with a synchronous commit.
		String json = gson.toJson(productFavArray);
		editor.putString(getString(R.string.favorites_product), json);
		editor.commit();

		if (((NeoApplication) getApplication()).m_GATracker != null) {
			((NeoApplication) getApplication()).m_GATracker.trackEvent(getApplicationContext(),
					R.string.tagProducts, getString(R.string.tagProductSection), prodOrigin.getName());
		}
	}

	private void setLayoutOnTop(View v) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.productScrollView);
		int top = v.getTop();
		// The target is the header's offset inside its parent plus the parent's own top, minus a
		// 15 pixel margin; parent top 400 and header top 120 give 505.
		int position = ((LinearLayout) v.getParent()).getTop() + top - 15;
		Log.d("account", "position = " + position);
		scrollView.scrollTo(0, position);
	}

	public void clickEarn(View v) {
		// Opens the scan screen in earn mode as a child of the enclosing activity group, so it
		// stays within this tab.
		Intent i = new Intent(getParent(), ScanPortraitActivity.class);
		i.putExtra("mode", "earn");
		((MyActivityGroup) getParent()).startChildActivity("earnPoints", i);
	}

	public void clickRedeem(View v) {
		// Same as clickEarn but with mode redeem and a separate child id.
		Intent i = new Intent(getParent(), ScanPortraitActivity.class);
		i.putExtra("mode", "redeem");
		((MyActivityGroup) getParent()).startChildActivity("redeemPoints", i);
	}

	/**
	 * Switches the tab host two parents up to the tab at index 3.
	 */
	public void clickViewAllNews(View v) {

		((TabbarActivity) getParent().getParent()).getTabHost().setCurrentTab(3);

	}
}
