package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarirex.activities.NeoApplication;
import com.drarirex.activities.SplashActivity;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.data.UserAccount;
import com.drarirex.services.BRIVERENManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import shop.ShopServer;

/** Host side of a run: the shop stand-in, the app's start from its launcher, and waiting for its threads. */
public class AppRun {

	public static ShopServer shop() {
		return ShopServer.start();
	}

	/**
	 * A new install against a fresh shop: Robolectric renews the application and its preferences for each
	 * test, but the app's singletons live on in the test JVM.
	 */
	public static ShopServer fresh() {
		// Cleared so the next test does not start with the account of the previous one.
		ReflectionHelpers.setStaticField(UserAccount.class, "instance", null);
		BRIVERENManager.getInstance().setSessionId(null);
		ReflectionHelpers.setStaticField(NeoApplication.class, "notificationCount", 0);
		ShopServer shop = shop();
		// start() resets the shop only when it first creates it; later tests get the same
		// instance, so reset here.
		shop.reset();
		return shop;
	}

	/** The message of the alert shown last, or null. */
	public static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Lets the main looper and the app's background threads run until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// The condition is checked before the deadline, so one that already holds never times
			// out.
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Each pass runs what the app posted to the main looper; the sleep gives its
				// background threads time.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Runs what is still queued once the condition holds, so callers see a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action with the app's AsyncTasks held back; answers them, not yet run, in order. */
	public static List<Runnable> holding(Runnable action) {
		List<Runnable> held = new ArrayList<>();
		// Tasks are added to the list instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			action.run();
		} finally {
			// Restores the default executor even if the action throws.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		return held;
	}

	/** The addresses that the app's URL connections open on this (the main) thread from now on. */
	public static List<URI> mainThreadFetches() {
		final Thread main = Thread.currentThread();
		final List<URI> fetches = new CopyOnWriteArrayList<>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Fetches made on other threads are not recorded.
				if (Thread.currentThread() == main)
					fetches.add(uri);
				// Every connection goes direct, so the selector changes nothing but what is
				// recorded.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return fetches;
	}

	/** Launches SplashActivity as the launcher does, and opens the activity it starts (the tab bar). */
	public static TabbarActivity start() {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitUntil(() -> {
			// Advances the paused looper's clock, so a delayed start from the splash fires.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			// Robolectric records the started activity without launching it; the tab bar is built
			// from that intent.
			next[0] = shadowOf(splash).getNextStartedActivity();
			return next[0] != null;
		});
		ActivityController<TabbarActivity> tabbar = Robolectric.buildActivity(TabbarActivity.class, next[0]);
		tabbar.setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return tabbar.get();
	}

	/** A new install started as the launcher does, then showing that tab. */
	public static TabbarActivity startOn(int tab) {
		fresh();
		TabbarActivity tabbar = start();
		tabbar.getTabHost().setCurrentTab(tab);
		return tabbar;
	}

	/** The text of a TextView found by id in a screen or a view. */
	public static String text(Object in, int id) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The text of a TextView in a list's row. */
	public static String row(AdapterView<?> list, int position, int id) {
		// With no view to reuse, the adapter builds a new row.
		return text(list.getAdapter().getView(position, null, (ViewGroup) list), id);
	}

	/** The screen shown in the current tab: its group's top child. */
	public static Activity screen(TabbarActivity tabbar) {
		// Each tab's content is an ActivityGroup; its current child is the screen shown.
		return ((ActivityGroup) tabbar.getCurrentActivity()).getCurrentActivity();
	}

	/** Waits until the current tab shows a screen of that class, and answers it. */
	public static <T extends Activity> T await(TabbarActivity tabbar, Class<T> screen) {
		waitUntil(() -> screen.isInstance(screen(tabbar)));
		return screen.cast(screen(tabbar));
	}

	/** Runs the services the app started (the push services) until each has handled its intent. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Services started while this loop runs are picked up too, until none is left.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			final Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			if (service instanceof IntentService) {
				// An IntentService handles its intent on a worker thread and stops itself when
				// done.
				waitUntil(() -> shadowOf(service).isStoppedBySelf());
			}
		}
	}

	/** A position fix, as the device's location provider would give it. */
	public static void locate(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}
}
