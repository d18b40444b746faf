/*
 * Opens chosen tabs of the tab bar and follows their screens through shop-backed data: product
 * categories, sheets and search, the physician finder by position and by keyword, and the news.
 * `openTab` starts the tab bar on a tab and keeps it in `tabbar`, which `await` needs, so each
 * test calls it first. `loaded` waits until a list has its adapter, `enter` submits a keyword from
 * a screen's search bar, and `web` reads the HTML last loaded into a web view.
 */
package com.drarirex;

import static host.AppRun.row;
import static host.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarirex.activities.NeoFinderActivity;
import com.drarirex.activities.NewsActivity;
import com.drarirex.activities.NewsSheetActivity;
import com.drarirex.activities.PhysicianSheetActivity;
import com.drarirex.activities.PhysiciansActivity;
import com.drarirex.activities.ProductSearchActivity;
import com.drarirex.activities.ProductSheetActivity;
import com.drarirex.activities.ProductsActivity;
import com.drarirex.activities.TabbarActivity;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import host.AppRun;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The product sheet's news section and the news sheet must both show exactly this HTML.
	 */
	private static final String WINTER_TIPS = "<p>Cold air dries the skin: use a rich night cream and drink water.</p>";
	private TabbarActivity tabbar;

	@Test
	public void subCategoryProductSheetAndItsSections() {
		ProductsActivity products = openTab(1, ProductsActivity.class);
		ExpandableListView list = (ExpandableListView) loaded(products, R.id.listProduct);
		list.performItemClick(list, 0, 0); // "Skin care" opens
		list.performItemClick(list, 2, 0); // its sub-category "Moisturizers"
		// The list's positions are flat, so the group expanded at position 0 moves its
		// sub-category to position 2.
		AppRun.waitUntil(products::isSubCategoryDisplayed);
		ExpandableListAdapter subs = list.getExpandableListAdapter();
		// Group 1 of the sub-category's adapter is "Moisturizers", and its children are its
		// products.
		assertEquals("Moisturizers", text(subs.getGroupView(1, true, null, list), R.id.product_title));
		assertEquals(2, subs.getChildrenCount(1)); // its products

		// The list is taken before the click and compared once the photo is shown, so a
		// main-thread fetch in between would appear in it.
		List<URI> onMain = AppRun.mainThreadFetches();
		list.performItemClick(list, 2, 0); // "Hydrating Night Cream"
		ProductSheetActivity sheet = await(ProductSheetActivity.class);
		// The sheet counts as filled once its name text is non-empty.
		AppRun.waitUntil(() -> text(sheet, R.id.product_sheet_name).length() > 0);
		assertTrue(((ImageView) sheet.findViewById(R.id.product_sheet_photo)).getDrawable() instanceof BitmapDrawable);
		assertEquals("the photo is fetched by the sheet's worker", Collections.emptyList(), onMain);
		assertEquals("Hydrating Night Cream", text(sheet, R.id.product_sheet_name));
		assertEquals("Night care for dry skin.", text(sheet, R.id.product_sheet_lightDescription));
		assertEquals("20 points", text(sheet, R.id.prod_earn_points));
		assertEquals("60 points", text(sheet, R.id.prod_redeem_points));

		// The sections behave as an accordion: opening one shows it and hides all the others.
		int[] sections = {R.id.product_webview_info, R.id.product_layout_B_A, R.id.product_webview_application,
				R.id.product_webview_ingredients, R.id.layoutNews};
		for (int open : sections) {
			((ViewGroup) sheet.findViewById(open).getParent()).getChildAt(0).performClick(); // the section's title
			for (int id : sections) {
				assertEquals(id == open ? View.VISIBLE : View.GONE, sheet.findViewById(id).getVisibility());
			}
		}
		// The web views keep what they last loaded even when hidden, so they are read after the
		// loop.
		assertEquals("A rich cream that restores the skin's moisture overnight.", web(sheet, R.id.product_webview_info));
		assertEquals("Winter skin tips", web(sheet, R.id.newsTitle));
		assertEquals(WINTER_TIPS, web(sheet, R.id.product_webview_neonews));
		assertEquals("01/15/2013", text(sheet, R.id.newsDate));

		((ViewGroup) sheet.findViewById(R.id.layoutNews)).getChildAt(2).performClick(); // "view all news"
		// The link in the news section switches the tab bar to tab 3, the news tab.
		assertEquals(3, tabbar.getTabHost().getCurrentTab());
	}

	@Test
	public void productKeywordSearch() {
		ProductsActivity products = openTab(1, ProductsActivity.class);
		loaded(products, R.id.listProduct);
		enter(products, "cream");
		ProductSearchActivity search = await(ProductSearchActivity.class);
		ListView list = loaded(search, R.id.listSearch);
		assertEquals(1, list.getCount());
		assertEquals("Hydrating Night Cream", row(list, 0, R.id.product_title));
		// a new keyword on the results screen: searched by a worker, not while the key is handled
		Object shown = list.getAdapter();
		// `holding` returns the work queued during the action without running it. The adapter
		// stays the same until that work runs, which shows the search is not done while the key is
		// handled.
		List<Runnable> held = AppRun.holding(() -> enter(search, "sunscreen"));
		assertSame(shown, list.getAdapter());
		held.forEach(Runnable::run);
		AppRun.waitUntil(() -> list.getAdapter() != shown);
		assertEquals("Mineral Sunscreen SPF 50", row(list, 0, R.id.product_title));

		search.finish();
		// Finishing the results screen returns to the products screen, and the new keyword is
		// entered there.
		enter(await(ProductsActivity.class), "shampoo");
		ProductSearchActivity none = await(ProductSearchActivity.class);
		// "shampoo" matches no product, so the no-results view must appear.
		AppRun.waitUntil(() -> none.findViewById(R.id.noResultsCategory).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aroundMeListsNearestFirstWithPinsAndOpensTheSheet() {
		// The fixed position is the user's location that "around me" searches from.
		AppRun.locate(34.05, -118.25);
		openTab(2, NeoFinderActivity.class).findViewById(R.id.btn_around).performClick();
		PhysiciansActivity found = await(PhysiciansActivity.class);
		ListView list = loaded(found, R.id.list);
		assertEquals("2 results", text(found, R.id.searchResultNumber));
		assertEquals("Downtown Skin Clinic", row(list, 0, R.id.practiceName));
		assertEquals("Sunset Dermatology", row(list, 1, R.id.practiceName));

		MapView map = (MapView) found.findViewById(R.id.mapView);
		// Overlay 1 holds the practice pins, one for each result.
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(2, pins.size());
		assertEquals("Downtown Skin Clinic", pins.getItem(0).getTitle());
		// The center is the middle of the user's position and Sunset Dermatology (34.0669,
		// -118.3889 in its directions below). (34.05 + 34.0669) / 2 ≈ 34.0584 and (−118.25 −
		// 118.3889) / 2 ≈ −118.3194, in E6 microdegrees divided by 1E6.
		assertEquals(34.0584, map.getMapCenter().getLatitudeE6() / 1E6, 1E-3); // pins and user framed
		assertEquals(-118.3194, map.getMapCenter().getLongitudeE6() / 1E6, 1E-3);

		// Position 1 with id 1 opens the second row, Sunset Dermatology.
		list.performItemClick(null, 1, 1);
		PhysicianSheetActivity sheet = await(PhysicianSheetActivity.class);
		assertEquals("Sunset Dermatology", text(sheet, R.id.practiceName));
		assertEquals("Suite 300", text(sheet, R.id.addressBis));
		// The practice's physicians are shown one per line.
		assertEquals("Dr. Anna Reyes\nDr. Paul Kim", text(sheet, R.id.physicianName));
		assertTrue(text(sheet, R.id.physicianSpecialties).contains("General dermatology"));
		assertTrue(text(sheet, R.id.physicianServices).contains("Laser Hair Removal"));
		// The distance has one digit before the point and two after, followed by "miles".
		assertTrue(text(sheet, R.id.distance).matches("\\d\\.\\d\\d miles"));

		sheet.findViewById(R.id.callButton).performClick();
		// `getNextStartedActivity` takes the intent off the queue, so the later call returns the
		// directions intent alone.
		Intent call = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(310) 555-0101", call.getData().toString());
		sheet.findViewById(R.id.directions).performClick();
		// The directions intent queries the practice's coordinates from a 0,0 origin.
		assertEquals("geo:0,0?q=34.0669,-118.3889", shadowOf(sheet).getNextStartedActivity().getData().toString());
	}

	@Test
	public void finderKeywordSearch() {
		// no position fix yet: the map frames the pins alone
		NeoFinderActivity finder = openTab(2, NeoFinderActivity.class);
		finder.findViewById(R.id.btn_keyword).performClick();
		enter(finder, "new york");
		PhysiciansActivity found = await(PhysiciansActivity.class);
		ListView list = loaded(found, R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("Midtown Dermatology", row(list, 0, R.id.practiceName));
		assertEquals("Park Avenue Laser Clinic", row(list, 1, R.id.practiceName));
		MapView map = (MapView) found.findViewById(R.id.mapView);
		// The map center is set only after the results load, so a latitude of 0 means it is not
		// framed yet.
		AppRun.waitUntil(() -> map.getMapCenter().getLatitudeE6() != 0);
		// With no position fix, these are the middle of the two New York pins alone.
		assertEquals(40.7655, map.getMapCenter().getLatitudeE6() / 1E6, 1E-3);
		assertEquals(-73.9724, map.getMapCenter().getLongitudeE6() / 1E6, 1E-3);
	}

	@Test
	public void newsListOpensTheNewsSheet() {
		ListView list = loaded(openTab(3, NewsActivity.class), R.id.listNews);
		assertEquals(3, list.getCount());
		assertEquals("Winter skin tips", row(list, 1, R.id.newsName));

		// Row 1 is "Winter skin tips", checked just above.
		list.performItemClick(null, 1, 1);
		NewsSheetActivity sheet = await(NewsSheetActivity.class);
		assertEquals("Winter skin tips", text(sheet, R.id.newsTitle));
		assertEquals("By Dr. Mark Chen", text(sheet, R.id.newsAuthor));
		assertEquals("01/15/2013", text(sheet, R.id.newsDate));
		assertEquals(WINTER_TIPS, web(sheet, R.id.newsContent)); // rendered as HTML
		// the news picture, downloaded from the shop
		ImageView picture = (ImageView) sheet.findViewById(R.id.newsImage);
		// The picture arrives asynchronously, so the test waits until it is a bitmap.
		AppRun.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
	}

	private <T extends Activity> T openTab(int tab, Class<T> screen) {
		// The started tab bar is kept in the field, so later `await` calls look for screens inside
		// it.
		tabbar = AppRun.startOn(tab);
		return await(screen);
	}

	private <T extends Activity> T await(Class<T> screen) {
		return AppRun.await(tabbar, screen);
	}

	private static ListView loaded(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// The adapter is null until the screen's data has loaded.
		AppRun.waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Types a keyword in the screen's search bar and presses Enter. */
	private static void enter(Activity screen, String keyword) {
		EditText bar = (EditText) screen.findViewById(R.id.searchBar);
		bar.setText(keyword);
		// Only the key-down Enter event is sent, and that alone must start the search.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private static String web(Activity activity, int id) {
		// This returns the data argument of the view's last `loadDataWithBaseURL` call.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}
}
