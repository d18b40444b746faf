package com.drarirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarirex.activities.NeoApplication;
import com.drarirex.activities.NotificationActivity;
import com.drarirex.activities.TabbarActivity;

import host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/** The header's badge shows the count, on the filled badge when above 0. */
	private static boolean shows(Activity screen, int count) {
		// Both must match: the right number on the wrong drawable, or the wrong number on the
		// right one, fails.
		Button button = (Button) screen.findViewById(R.id.btn_viewNotifications);
		// A count of 0 expects the zero badge, and any count above 0 expects the filled one.
		int badge = count > 0 ? R.drawable.notification_badge : R.drawable.notification_badge_zero;
		return button.getText().toString().equals(String.valueOf(count))
				&& shadowOf(button.getBackground()).getCreatedFromResId() == badge;
	}

	@Test
	public void shownScreensBadgeFollowsTheCount() throws Exception {
		AppRun.fresh();
		final TabbarActivity tabbar = AppRun.start();
		final NeoApplication app = (NeoApplication) tabbar.getApplication();
		// the tutorial closed: the card screen below is shown
		((ActivityGroup) tabbar.getCurrentActivity()).onBackPressed();
		final Activity card = AppRun.screen(tabbar);
		assertTrue(shows(card, 0));

		// from the push service's thread: views are only touched on the main thread, once it runs
		Thread worker = new Thread(() -> app.setNotificationCount(4));
		worker.start();
		worker.join();
		// The worker has returned after join(), yet the badge still reads 0: the new count must
		// not reach the views from the worker thread itself.
		assertTrue(shows(card, 0));
		// Only here is the main thread allowed to run, and the badge then turns to 4.
		AppRun.waitUntil(() -> shows(card, 4));

		// another tab's screen shown and left: the card screen's badge still follows
		tabbar.getTabHost().setCurrentTab(4);
		// Wait until tab 4's screen exists before going back, so the card screen has really been
		// left.
		AppRun.waitUntil(() -> AppRun.screen(tabbar) != null);
		tabbar.getTabHost().setCurrentTab(0);
		// This is set on the test's own thread. The card screen must still update after another
		// tab was shown.
		app.setNotificationCount(0);
		AppRun.waitUntil(() -> shows(card, 0));
	}

	/** The shop posts a notification and pushes it: the app's push service handles the message. */
	private static NotificationManager push(ShopServer shop, String message) {
		shop.postNotification(message);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		final Service service = Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1)
				.get();
		// The notification manager is read only after the service has stopped itself, once it has
		// handled the message.
		AppRun.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushMessageNotifiesAndTheListResetsTheCount() throws Exception {
		ShopServer shop = AppRun.fresh();
		final TabbarActivity tabbar = AppRun.start();
		final Activity screen = AppRun.screen(tabbar);
		Context app = screen.getApplicationContext();

		NotificationManager nm = push(shop, "Spring sale: double points");
		// One push makes exactly one notification.
		assertEquals(1, shadowOf(nm).size());
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("Spring sale: double points", String.valueOf(shown.tickerText));
		AppRun.waitUntil(() -> shows(screen, 1));

		// the header's button opens the list: the shop's notifications, and the count goes back to 0
		screen.findViewById(R.id.btn_viewNotifications).performClick();
		final Activity list = AppRun.screen(tabbar);
		assertTrue(list instanceof NotificationActivity);
		final ListView rows = (ListView) list.findViewById(R.id.listNotfication);
		AppRun.waitUntil(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		TextView message = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.notificationContent);
		assertEquals("Spring sale: double points", message.getText().toString());
		// Opening the list resets the count already, before the list is closed.
		assertEquals(0, ((NeoApplication) app).getNotificationCount());

		list.finish();
		AppRun.waitUntil(() -> shows(screen, 0));
		// Closing the list returns to the same card screen instance, not a new one.
		assertSame(screen, AppRun.screen(tabbar));
	}

	/** Tapping the push notification opens the tab bar on the notification list, once. */
	@Test
	public void tappingThePushNotificationOpensTheListOnce() {
		ShopServer shop = AppRun.fresh();
		NotificationManager nm = push(shop, "Spring sale: double points");
		// This is the intent saved in the notification's tap action. The tab bar is started from
		// it below.
		Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		TabbarActivity tabbar = Robolectric.buildActivity(TabbarActivity.class, tap).setup().visible().get();
		Activity list = AppRun.await(tabbar, NotificationActivity.class);

		list.finish();
		AppRun.waitUntil(() -> true);
		// The tab bar still holds the tap's intent, yet the finished list must not open a second
		// time.
		assertFalse(AppRun.screen(tabbar) instanceof NotificationActivity);
	}
}
