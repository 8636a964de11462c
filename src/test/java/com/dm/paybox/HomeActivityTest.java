package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(PayboxTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launcherShowsTheWheelPage() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		CordovaWebView wheel = (CordovaWebView) home.findViewById(R.id.tutorialView);
		assertEquals("file:///android_asset/www/index.html", shadowOf(wheel).getLastLoadedUrl());
	}
}
