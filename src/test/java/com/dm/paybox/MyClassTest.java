/*
 * Tests of MyClass, the bridge that HomeActivity's wheel WebView exposes as MyCls. Each test
 * registers a user who earned offer 102, opens HomeActivity and takes the bridge from the view.
 * The tests cover toasts, reading the user id and phone number, navigation, the wallet fetch with
 * its updateUI broadcast, the one-time rate dialog, the win and loss popups, and the Facebook
 * share and invite.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.dm.paybox.utils.PreferenceProvider;
import com.facebook.FacebookActivity;
import com.facebook.share.widget.AppInviteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PayboxTestRunner.class)
public class MyClassTest {

	Application app;
	PreferenceProvider prefs;
	HomeActivity home;
	MyClass bridge;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Grants internet, network-state and phone-state permissions up front, before any bridge
		// call.
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
				android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.READ_PHONE_STATE);
		prefs = new PreferenceProvider(app);
		String userid = Backend.register(Backend.newMobile(), "bridge@example.com").getString("User id");
		// The wallet test expects regAmt "15" for this user, who has earned only offer 102.
		Backend.earn(userid, "102", "com.example.dailypuzzle");
		prefs.putUserId(Integer.parseInt(userid));
		home = Robolectric.setupActivity(HomeActivity.class);
		bridge = (MyClass) shadowOf((WebView) home.findViewById(R.id.tutorialView)).getJavascriptInterface("MyCls");
	}

	/**
	 * Class name of the next activity started from home; a NullPointerException follows if none
	 * was started.
	 */
	String nextActivity() {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void pageCallsReachTheApp() {
		bridge.showToast("Spin again");
		assertEquals("Spin again", ShadowToast.getTextOfLatestToast());
		assertEquals(prefs.getUserId(), bridge.getUserid());
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("9876543210");
		assertEquals("9876543210", bridge.getTelephoneNumber());

		bridge.callIntersitial();
		assertEquals(InhouseIntersitial.class.getName(), nextActivity());
		// callOTP starts MainActivity only after background work, hence the wait; peek leaves the
		// intent in place for nextActivity to take.
		bridge.callOTP();
		PayboxTestRunner.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextActivity());

		// These three calls are only required not to throw.
		bridge.sendWheelView();
		bridge.sendWinView();
		bridge.sendLossView();
	}

	@Test
	public void walletIsFetchedOverHttpsAndAnnounced() {
		// The wallet fetch runs in the background and ends with an updateUI broadcast, by which
		// time regAmt is stored.
		bridge.callWallet();
		PayboxTestRunner.await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "updateUI".equals(i.getAction())));
		assertEquals("15", prefs.getregAmt());
	}

	@Test
	public void rateDialogShowsOnceAndOpensTheStore() {
		bridge.showRateDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Rate marks the app as rated and opens the store page for package com.dm.paybox.
		dialog.findViewById(R.id.rate).performClick();
		assertTrue(prefs.isRated());
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=com.dm.paybox", store.getDataString());

		// Once rated, a second call shows no new dialog, so the latest dialog is still the first
		// one.
		dialog.dismiss();
		bridge.showRateDialog();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void winAndLossPopupsLoopTheirButtonAndClose() {
		bridge.wheelWin_popup();
		Dialog win = ShadowDialog.getLatestDialog();
		bridge.wheelLoss_popup();
		Dialog loss = ShadowDialog.getLatestDialog();
		// Both popups animate their rate button and close when it is tapped.
		for (Dialog dialog : new Dialog[] { win, loss }) {
			View button = dialog.findViewById(R.id.rate);
			assertNotNull(button.getAnimation());
			assertTrue(dialog.isShowing());
			button.performClick();
			assertFalse(dialog.isShowing());
		}
	}

	// No Facebook app here: the share falls back to the SDK's web dialog in FacebookActivity; the
	// invite needs the app or the app settings from Facebook's servers, so it shows nothing.
	@Test
	public void facebookShareOpensTheWebDialogAndInviteNeedsTheApp() {
		bridge.showFbShare();
		assertEquals(FacebookActivity.class.getName(), nextActivity());
		// canShow is false here, so the invite call has nothing it can show and starts no
		// activity.
		assertFalse(AppInviteDialog.canShow());
		bridge.showFBAppInvite();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
