package com.drarirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.drarirex.activities.InformationActivity;
import com.drarirex.activities.NeoApplication;
import com.drarirex.activities.NeoCardActivity;
import com.drarirex.activities.NeoFinderActivity;
import com.drarirex.activities.NewsActivity;
import com.drarirex.activities.ProductsActivity;
import com.drarirex.activities.SplashActivity;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.activities.TutorialActivity;
import com.drarirex.services.BRIVERENManager;
import com.google.android.gcm.GCMRegistrar;

import host.AppRun;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheTabBarWithEachTabsFirstScreen() {
		AppRun.fresh();
		final TabbarActivity tabbar = AppRun.start();
		// Tab 0 is the card. Tabs 1 to 4 map to first[tab - 1].
		assertEquals(5, tabbar.getTabHost().getTabWidget().getTabCount());
		// first launch: the tutorial on top of the card screen
		assertTrue(AppRun.screen(tabbar) instanceof TutorialActivity);
		ActivityGroup card = (ActivityGroup) tabbar.getCurrentActivity();
		// Under the tutorial, the card group still holds NeoCardActivity under that id.
		assertTrue(card.getLocalActivityManager().getActivity("NeoCardActivity") instanceof NeoCardActivity);

		Class<?>[] first = { ProductsActivity.class, NeoFinderActivity.class, NewsActivity.class,
				InformationActivity.class };
		for (int tab = 1; tab < 5; tab++) {
			tabbar.getTabHost().setCurrentTab(tab);
			AppRun.waitUntil(() -> AppRun.screen(tabbar) != null);
			assertEquals(first[tab - 1], AppRun.screen(tabbar).getClass());
		}
		// the lists that tabs 1 and 3 load from the shop
		AppRun.waitUntil(() -> adapterOf(tabbar, "tab1", R.id.listProduct) != null
				&& adapterOf(tabbar, "tab3", R.id.listNews) != null);
	}

	/** The splash calls the shop from its worker, not while the screen is being created. */
	@Test
	public void splashCallsTheShopFromItsWorker() {
		AppRun.fresh();
		// Setup runs while the splash's posted work is held back. No session must exist until that
		// work runs.
		List<Runnable> held = AppRun.holding(() -> Robolectric.buildActivity(SplashActivity.class).setup());
		assertNull(BRIVERENManager.getInstance().getSessionId());
		held.forEach(Runnable::run);
		assertNotNull(BRIVERENManager.getInstance().getSessionId());
	}

	/** A card page that fails to load is told once, not reloaded over and over. */
	@Test
	public void cardPageErrorIsShownWithoutReloading() {
		AppRun.fresh();
		ActivityGroup card = (ActivityGroup) AppRun.start().getCurrentActivity();
		WebView page = (WebView) card.getLocalActivityManager().getActivity("NeoCardActivity").findViewById(R.id.neocardWebview);
		// A connection error is reported for the last loaded URL. The looper is then idled so any
		// reload or alert gets to happen.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(page).getReloadInvocations());
		assertEquals(card.getString(R.string.connection_problem), AppRun.alertText());
	}

	private static Object adapterOf(TabbarActivity tabbar, String tab, int list) {
		ActivityGroup group = (ActivityGroup) tabbar.getLocalActivityManager().getActivity(tab);
		return ((AdapterView<?>) group.getCurrentActivity().findViewById(list)).getAdapter();
	}

	/** The first start registers for push; a later one, in a new process, sends the id it reads again. */
	@Test
	public void startRegistersForPushAndLaterStartsSendTheIdAgain() throws Exception {
		ShopServer shop = AppRun.fresh();
		AppRun.start();
		// Push registration runs in a started service, which must run before the id is read.
		AppRun.runStartedServices();
		String registrationId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertFalse(registrationId.isEmpty());
		assertEquals(Collections.singletonList(registrationId), shop.pushTokens());

		// Clearing the shop's tokens and the in-memory one means the second start has to resend
		// the stored id on its own.
		shop.reset();
		((NeoApplication) RuntimeEnvironment.getApplication()).tokenId = ""; // a new process starts with none
		AppRun.start();
		// The very same id is sent again, not a new registration.
		assertEquals(Collections.singletonList(registrationId), shop.pushTokens());
	}

	/** The second start sends back the customer id the first one received. */
	@Test
	public void secondStartKeepsTheCustomerId() {
		AppRun.fresh();
		AppRun.start();
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", 0);
		String customer = pref.getString("ba_customer_id", "");
		String session = BRIVERENManager.getInstance().getSessionId();
		assertFalse(customer.isEmpty());

		// A second start in the same run must open a new session but keep the stored customer id.
		AppRun.start();
		// a new session was opened, for the same customer
		assertNotEquals(session, BRIVERENManager.getInstance().getSessionId());
		assertEquals(customer, pref.getString("ba_customer_id", ""));
	}
}
