package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarirex.activities.TabbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the shop stand-in, then the app from its launcher, SplashActivity, to the tab bar; visits the
 * five tabs, prints what each shows and saves a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		// The shop must be listening before launch, or the app's first calls have nothing to
		// answer them.
		AppRun.shop();
		TabbarActivity tabbar = AppRun.start();
		AppRun.runStartedServices();
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int tab = 0; tab < 5; tab++) {
			tabbar.getTabHost().setCurrentTab(tab);
			final TabbarActivity bar = tabbar;
			// Switching tabs starts the tab's screen asynchronously, so screen(bar) is null until
			// the group has a child.
			AppRun.waitUntil(() -> AppRun.screen(bar) != null);
			Thread.sleep(1500);
			// A condition that holds at once only idles the main looper, delivering results the
			// background threads posted during the sleep.
			AppRun.waitUntil(() -> true);
			Activity screen = AppRun.screen(tabbar);
			StringBuilder out = new StringBuilder();
			print(screen.getWindow().getDecorView(), out);
			System.out.println("== tab " + tab + ": " + screen.getClass().getSimpleName() + "\n" + out);
			// The picture is of the tab bar's window, tabs included, while the printed text is
			// only the current screen's.
			save(tabbar.getWindow().getDecorView(), new File(dir, "tab" + tab + ".png"));
		}
	}

	private static void print(View view, StringBuilder out) {
		// An invisible view is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AbsListView) {
			ListAdapter adapter = ((AbsListView) view).getAdapter();
			// Rows are built through the adapter, so rows that are off screen are printed too,
			// each row's lines joined with " |".
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				print(adapter.getView(i, null, (ViewGroup) view), row);
				out.append("  row ").append(i).append(":").append(row.toString().replace("\n", " |")).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
	}

	private static void save(View root, File file) throws Exception {
		// Android's createBitmap throws for a zero width or height, which an unlaid-out view has,
		// so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
