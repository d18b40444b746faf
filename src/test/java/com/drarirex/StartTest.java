package com.drarirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarirex.activities.NeoCardActivity;
import com.drarirex.activities.TabbarActivity;

import host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheTabBar() {
		AppRun.fresh();
		TabbarActivity tabbar = AppRun.start();
		assertEquals(5, tabbar.getTabHost().getTabWidget().getTabCount());
		Activity screen = AppRun.screen(tabbar);
		System.out.println("screen = " + screen);
	}
}
