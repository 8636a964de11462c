/*
 * Checks that HomeActivity shows MyFragment, whose CordovaWebView loads the bundled www/index.html
 * with a MyClass bridge named MyCls. It also checks that the service HomeActivity starts fetches
 * the wallet of a user who earned offer 101, stores a recharge amount of 10, and stops itself.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.dm.paybox.utils.PreferenceProvider;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(PayboxTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launcherShowsTheWheelPageAndRefreshesTheWallet() throws Exception {
		String userid = Backend.register(Backend.newMobile(), "home@example.com").getString("User id");
		Backend.earn(userid, "101", "com.example.quicknotes");
		PreferenceProvider prefs = new PreferenceProvider(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.putUserId(Integer.parseInt(userid));

		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertTrue(home.getFragmentManager().findFragmentById(android.R.id.content) instanceof MyFragment);
		CordovaWebView wheel = (CordovaWebView) home.findViewById(R.id.tutorialView);
		assertEquals("file:///android_asset/www/index.html", shadowOf(wheel).getLastLoadedUrl());
		assertTrue(shadowOf(wheel).getJavascriptInterface("MyCls") instanceof MyClass);

		// the background wallet refresh (EventRegisterService), run as the host runs a started service
		Intent started = shadowOf(home).getNextStartedService();
		assertEquals(EventRegisterService.class.getName(), started.getComponent().getClassName());
		// Robolectric doesn't run a started service by itself, so the test builds one from the
		// captured intent and drives create and startCommand.
		Service service = Robolectric.buildService(EventRegisterService.class, started).create().startCommand(0, 1).get();
		PayboxTestRunner.await(() -> shadowOf(service).isStoppedBySelf());
		// The user earned only offer 101, so regAmt must read "10".
		assertEquals("10", prefs.getregAmt());
	}
}
