/*
 * Prints rather than asserts: boots HomeActivity and runs the wallet service it started until that
 * service stops itself. It then prints the title, the wheel page URL, the bridge class and the
 * stored wallet figures to standard output.
 */
package com.dm.paybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import com.dm.paybox.utils.PreferenceProvider;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The start (see README): launches the app as the Android host does and prints its home screen. */
@RunWith(PayboxTestRunner.class)
public class HomeScreen {

	@Test
	public void start() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// The service started by HomeActivity is run by hand, since Robolectric doesn't run it.
		Service wallet = Robolectric.buildService(EventRegisterService.class, shadowOf(home).getNextStartedService())
				.create().startCommand(0, 1).get();
		PayboxTestRunner.await(() -> shadowOf(wallet).isStoppedBySelf());
		CordovaWebView wheel = (CordovaWebView) home.findViewById(R.id.tutorialView);
		// This test stores no user id, so the printed id and amounts are whatever the preferences
		// already hold.
		PreferenceProvider prefs = new PreferenceProvider(home);
		System.out.println("PayBox home screen: " + home.getTitle()
				+ "\n  wheel view: " + shadowOf(wheel).getLastLoadedUrl() + " with bridge MyCls = "
				+ shadowOf(wheel).getJavascriptInterface("MyCls").getClass().getName()
				+ "\n  user id: " + prefs.getUserId()
				+ "\n  wallet: recharge \u20B9 " + prefs.getregAmt() + ", pending \u20B9 " + prefs.getPendingAmt());
	}
}
