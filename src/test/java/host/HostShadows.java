package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: Robolectric's own fakes of the tab bar and activity groups stand in the way of the real framework
 * code the app is built on; these shadows let that code run. Registered in robolectric.properties.
 */
public class HostShadows {

	/** An activity's parent is the real one, and a child's finish() reaches the parent's finishFromChild. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// The parent comes from the activity's own field, as set when a group embeds it.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		@Implementation
		protected void finish() {
			Activity parent = getParent();
			// An embedded activity closes through its group's finishFromChild, as in the
			// framework; a top-level one finishes normally.
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	/** getCurrentActivity() is the real group's. */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	/** getTabHost() is the real one of the layout. */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/** The real TabHost, which starts each tab's Intent. */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	/** The real tab spec, which keeps the tab's indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** Without a system context the sandbox check fails; no intent of this app is for the SDK sandbox. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every intent is started as an ordinary activity.
			return false;
		}
	}
}
