/*
 * Tests navigation inside the tabs, each of which hosts its screens in an ActivityGroup. Back pops
 * the top child before it reaches the tab's root, and finishing a child brings back the same
 * instance below it, resumed. It also checks that each Information entry opens its screen and that
 * the chat keeps its own pages. Screens are found through AppRun with the tabbar field set by
 * open, which each test calls first.
 */
package com.drarirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarirex.activities.ContactActivity;
import com.drarirex.activities.InformationActivity;
import com.drarirex.activities.LoginActivity;
import com.drarirex.activities.NeoCardActivity;
import com.drarirex.activities.NeoChatActivity;
import com.drarirex.activities.ProductSheetActivity;
import com.drarirex.activities.ProductsActivity;
import com.drarirex.activities.SwissRewardsDetailsActivity;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.activities.TutorialActivity;
import com.drarirex.activities.WebInfoActivity;
import com.drarirex.services.BRIVERENManager;

import host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private TabbarActivity tabbar;

	/** Starts the app and shows the tab's first screen. */
	private Activity open(int tab) {
		// Also sets the field that group() and the text lookups rely on.
		tabbar = AppRun.startOn(tab);
		AppRun.waitUntil(() -> AppRun.screen(tabbar) != null);
		return AppRun.screen(tabbar);
	}

	private ActivityGroup group() {
		// The current tab's activity, which the tests use as an ActivityGroup.
		return (ActivityGroup) tabbar.getCurrentActivity();
	}

	@Test
	public void backGoesToTheCurrentChildFirst() {
		Activity tutorial = open(0);
		// The card is registered under this id in the group, and it is paused while the tutorial
		// covers it.
		Activity card = group().getLocalActivityManager().getActivity("NeoCardActivity");
		assertTrue(tutorial instanceof TutorialActivity);
		assertFalse(card.isResumed());

		// the tutorial is popped: the card screen below comes back, the same instance, resumed
		group().onBackPressed();
		AppRun.waitUntil(() -> true);
		// Same instance: the group resumes the card rather than creating a new one.
		assertSame(card, AppRun.screen(tabbar));
		assertTrue(card instanceof NeoCardActivity && card.isResumed());
		assertTrue(tutorial.isDestroyed());
		assertFalse(tabbar.isFinishing());

		// back on a tab's root closes the app
		group().onBackPressed();
		// On the root, back finishes the whole tab host.
		assertTrue(tabbar.isFinishing());
	}

	@Test
	public void productsBackLeavesTheSheetThenTheSubCategories() {
		final ProductsActivity products = (ProductsActivity) open(1);
		final ExpandableListView list = (ExpandableListView) products.findViewById(R.id.listProduct);
		AppRun.waitUntil(() -> list.getExpandableListAdapter() != null);

		// "Sun protection" (second category) holds products: its first one opens the sheet
		list.expandGroup(1);
		// Flat position 2 is the first child of group 1, because collapsed group 0 takes only
		// position 0.
		list.performItemClick(null, 2, 0);
		AppRun.waitUntil(() -> AppRun.screen(tabbar) instanceof ProductSheetActivity);
		final Activity sheet = AppRun.screen(tabbar);
		// Waits until the sheet has loaded its name before going back.
		AppRun.waitUntil(() -> ((TextView) sheet.findViewById(R.id.product_sheet_name)).length() > 0);
		group().onBackPressed();
		AppRun.waitUntil(() -> true);
		assertSame(products, AppRun.screen(tabbar));
		assertTrue(products.isResumed());

		// "Skin care" (first category) holds sub-categories: back returns to the top categories
		list.collapseGroup(1);
		list.expandGroup(0);
		// With group 0 expanded, position 1 is its first child, a sub-category.
		list.performItemClick(null, 1, 0);
		AppRun.waitUntil(() -> products.isSubCategoryDisplayed());
		// The list now shows the sub-categories as its groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Cleansers", text(list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		// Back leaves the sub-categories without leaving the products screen.
		group().onBackPressed();
		assertSame(products, AppRun.screen(tabbar));
		assertFalse(products.isSubCategoryDisplayed());
		assertEquals("Skin care", text(list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		assertFalse(tabbar.isFinishing());
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.product_title)).getText().toString();
	}

	@Test
	public void eachInformationEntryOpensItsScreen() {
		InformationActivity info = (InformationActivity) open(4);
		// Entries and screens are parallel arrays; the account entry is expected to open the login
		// screen.
		int[] entries = { R.id.account, R.id.swiss, R.id.tutorial, R.id.legalInformation, R.id.privacyPolicy,
				R.id.contact };
		Class<?>[] screens = { LoginActivity.class, SwissRewardsDetailsActivity.class, TutorialActivity.class,
				WebInfoActivity.class, WebInfoActivity.class, ContactActivity.class };
		for (int i = 0; i < entries.length; i++) {
			info.findViewById(entries[i]).performClick();
			final Activity screen = AppRun.screen(tabbar);
			assertEquals(screens[i], screen.getClass());
			assertTrue(screen.isResumed());
			if (screen instanceof SwissRewardsDetailsActivity) {
				// The rewards screen fills its terms web view later, so the test waits for that
				// data load.
				AppRun.waitUntil(() -> shadowOf((WebView) screen.findViewById(R.id.termsWebView))
						.getLastLoadDataWithBaseURL() != null);
			}
			else if (entries[i] == R.id.legalInformation) {
				// Legal and privacy share WebInfoActivity, so the entry that was clicked tells
				// them apart.
				assertWebInfo(screen, "legal_information", R.string.legal_header);
			}
			else if (entries[i] == R.id.privacyPolicy) {
				assertWebInfo(screen, "privacy_policy", R.string.privacy_header);
			}
			// finish() brings back the information screen, the same instance, resumed
			screen.finish();
			AppRun.waitUntil(() -> true);
			assertSame(info, AppRun.screen(tabbar));
			assertTrue(info.isResumed());
		}
		// the chat entry, the last button
		ViewGroup buttons = (ViewGroup) info.findViewById(R.id.contact).getParent();
		// The chat entry is the parent's last child.
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		assertTrue(AppRun.screen(tabbar) instanceof NeoChatActivity);
	}

	/** The chat's own pages stay in its view; another page opens outside. */
	@Test
	public void chatKeepsItsOwnPagesInTheView() {
		ViewGroup buttons = (ViewGroup) open(4).findViewById(R.id.contact).getParent();
		// Chosen before the chat opens, so the loaded address uses the INT server base.
		BRIVERENManager.initUrlWS(BRIVERENManager.K_I_URL_INT); // the chat follows the chosen server
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		Activity chat = AppRun.screen(tabbar);
		WebView view = (WebView) chat.findViewById(R.id.content);
		ShadowWebView web = shadowOf(view);
		assertEquals(BRIVERENManager.K_S_WEB_SERVER_URL_INT + "neochat", web.getLastLoadedUrl());
		web.getWebViewClient().onPageStarted(view, BRIVERENManager.URL_CHAT, null);
		// The chat's own address stays inside the view, so no activity is started.
		assertNull(shadowOf(chat).getNextStartedActivity());

		web.getWebViewClient().onPageStarted(view, "http://www.example.org/", null);
		// Any other address goes out as an ACTION_VIEW intent carrying that address.
		Intent out = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://www.example.org/", out.getDataString());
	}

	/**
	 * Checks the web screen's title resource, and that it loaded the page name appended to the
	 * base address.
	 */
	private void assertWebInfo(Activity screen, String page, int title) {
		assertTrue(screen instanceof WebInfoActivity);
		assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals(BRIVERENManager.K_S_WEB_SERVER_URL + page,
				shadowOf((WebView) screen.findViewById(R.id.content)).getLastLoadedUrl());
	}
}
