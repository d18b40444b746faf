/*
 * Checks favourites for products and physicians: adding one from a sheet, listing it behind the
 * favourites button, removing it again, and the button hiding once the list is empty. It also
 * checks a few Utils helpers. Screens are reached through AppRun with the tabbar field, which
 * openTab or startOn sets and await reads. Favourites live in the app's stored preferences, so one
 * test writes that store directly before it starts the app.
 */
package com.drarirex;

import static host.AppRun.row;
import static host.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarirex.activities.NeoFinderActivity;
import com.drarirex.activities.PhysicianSheetActivity;
import com.drarirex.activities.PhysiciansActivity;
import com.drarirex.activities.ProductFavoriteActivity;
import com.drarirex.activities.ProductSheetActivity;
import com.drarirex.activities.ProductsActivity;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.data.Product;
import com.drarirex.tools.Utils;
import com.google.gson.Gson;

import host.AppRun;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Set when the app starts; await looks for screens in this tab host.
	 */
	private TabbarActivity tabbar;

	@Test
	public void productFavoriteRoundTrip() {
		// Tab 1 shows the product categories.
		ProductsActivity products = openTab(1, ProductsActivity.class);
		ExpandableListView categories = (ExpandableListView) products.findViewById(R.id.listProduct);
		AppRun.waitUntil(() -> categories.getExpandableListAdapter() != null);
		categories.performItemClick(categories, 1, 0); // "Sun protection" opens
		categories.performItemClick(categories, 2, 0); // its product
		ProductSheetActivity sheet = await(ProductSheetActivity.class);
		assertEquals("Add to favorites", text(sheet, R.id.btnAddFavorite));
		sheet.findViewById(R.id.btnAddFavorite).performClick();
		assertEquals("Remove from favorites", text(sheet, R.id.btnAddFavorite));
		sheet.finish();

		View button = await(ProductsActivity.class).findViewById(R.id.btn_viewFavorites);
		// Visible now that one favourite exists.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		ProductFavoriteActivity favorites = await(ProductFavoriteActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.listSearch);
		AppRun.waitUntil(() -> list.getAdapter() != null);
		assertEquals("Mineral Sunscreen SPF 50", row(list, 0, R.id.product_title));
		assertEquals(1, list.getCount());
		// The list's loading dialog must be closed once the rows are shown.
		assertFalse("progress dialog left", ShadowDialog.getLatestDialog().isShowing());

		list.performItemClick(null, 0, 0);
		sheet = await(ProductSheetActivity.class);
		assertEquals("Remove from favorites", text(sheet, R.id.btnAddFavorite));
		sheet.findViewById(R.id.btnAddFavorite).performClick();
		assertEquals("Add to favorites", text(sheet, R.id.btnAddFavorite));
		sheet.finish();
		await(ProductFavoriteActivity.class).finish();
		// With the only favourite removed, the button is hidden again.
		assertEquals(View.INVISIBLE, await(ProductsActivity.class).findViewById(R.id.btn_viewFavorites).getVisibility());
	}

	/** Favorites stored without a picture address or a name (null, so Gson left it out) are still listed. */
	@Test
	public void favoritesWithoutPictureOrNameAreListed() {
		AppRun.fresh();
		// The first product has no picture address, and the second has no name.
		Product product = new Product(), unnamed = new Product();
		product.setId("101");
		product.setName("Gentle Foaming Cleanser");
		unnamed.setId("102");
		unnamed.setImageUrl("http://m.dev.shop.example/images/night_cream.png");
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Written under the same preference key the app reads favourites from, before the app
		// starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.favorites_product),
				new Gson().toJson(new JSONArray().put(product).put(unnamed))).commit();
		tabbar = AppRun.startOn(1);
		await(ProductsActivity.class).findViewById(R.id.btn_viewFavorites).performClick();
		ListView list = (ListView) await(ProductFavoriteActivity.class).findViewById(R.id.listSearch);
		AppRun.waitUntil(() -> list.getAdapter() != null);
		assertEquals("Gentle Foaming Cleanser", row(list, 0, R.id.product_title));
		// A missing name shows as an empty title instead of breaking the row.
		assertEquals("", row(list, 1, R.id.product_title));
	}

	@Test
	public void physicianFavoriteRoundTrip() {
		// Sets the device position that the around-me search uses.
		AppRun.locate(34.05, -118.25);
		NeoFinderActivity finder = openTab(2, NeoFinderActivity.class);
		finder.findViewById(R.id.btn_around).performClick();
		ListView list = physicians();
		assertEquals("Downtown Skin Clinic", row(list, 0, R.id.practiceName));
		// The row view is built straight from the adapter to reach its add button.
		View add = list.getAdapter().getView(0, null, list).findViewById(R.id.addToFavorites);
		add.performClick();
		assertEquals("Remove from favorites", ((TextView) add).getText().toString());
		await(PhysiciansActivity.class).finish();

		View button = await(NeoFinderActivity.class).findViewById(R.id.btn_viewFavorites);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The favourites list opens in the same physicians screen class.
		list = physicians();
		assertEquals(1, list.getCount());
		// read back from the stored JSON
		assertEquals("Downtown Skin Clinic", row(list, 0, R.id.practiceName));
		assertEquals("633 W 5th St", row(list, 0, R.id.address));
		assertEquals("Los Angeles, CA 90071", row(list, 0, R.id.city));
		assertEquals("(213) 555-0102", row(list, 0, R.id.phone));
		assertEquals("0.26 miles", row(list, 0, R.id.distance));

		list.performItemClick(null, 0, 0);
		PhysicianSheetActivity sheet = await(PhysicianSheetActivity.class);
		assertEquals("Dr. Mark Chen", text(sheet, R.id.physicianName));
		assertEquals("Remove from favorites", text(sheet, R.id.addToFavorites));
		sheet.findViewById(R.id.addToFavorites).performClick();
		assertEquals("Add to favorites", text(sheet, R.id.addToFavorites));
		sheet.finish();
		await(PhysiciansActivity.class).finish();
		// Removing the physician from its sheet empties the list, so the button is hidden.
		assertEquals(View.INVISIBLE, await(NeoFinderActivity.class).findViewById(R.id.btn_viewFavorites).getVisibility());
	}

	@Test
	public void utilsRules() {
		AppRun.fresh();
		android.content.Context context = RuntimeEnvironment.getApplication();
		int screen = context.getResources().getDisplayMetrics().widthPixels;
		// A width equal to the screen's gives a scale of 100, and double that width gives 50.
		assertEquals(100, Utils.getScale(context, screen));
		assertEquals(50, Utils.getScale(context, screen * 2));
		// Tags are dropped and the entity is decoded.
		assertEquals("Gentle & soft", Utils.stripHtml("<b>Gentle</b> &amp; soft"));
		Bitmap rounded = Utils.getRoundedCornerBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 10);
		assertEquals(40, rounded.getWidth());
		assertEquals(30, rounded.getHeight());
		// A null bitmap gives null instead of an error.
		assertNull(Utils.getRoundedCornerBitmap(null, 10));
	}

	/**
	 * Starts the app on the given tab and waits for that screen.
	 */
	private <T extends Activity> T openTab(int tab, Class<T> screen) {
		tabbar = AppRun.startOn(tab);
		return await(screen);
	}

	private <T extends Activity> T await(Class<T> screen) {
		return AppRun.await(tabbar, screen);
	}

	/** The list of the physicians screen on top, once loaded. */
	private ListView physicians() {
		ListView list = (ListView) await(PhysiciansActivity.class).findViewById(R.id.list);
		AppRun.waitUntil(() -> list.getAdapter() != null);
		return list;
	}
}
