/*
 * Tests the app's broadcast receivers and the services they start under Robolectric, against the
 * Backend helper: a package-added broadcast crediting a clicked offer, the Play install-referrer
 * broadcast being stored, sent and passed on, and a GCM push that refreshes the wallet and posts
 * notifications. setUp registers a fresh user before each test and stores its numeric id in
 * preferences. Robolectric only records started activities and services, so each test builds them
 * by hand from the recorded intent and idles the main looper itself. Work that runs off the main
 * thread is polled with PayboxTestRunner.await.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.PreferenceProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(PayboxTestRunner.class)
public class ReceiversTest {

	Application app;
	PreferenceProvider prefs;
	String userid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = new PreferenceProvider(app);
		userid = Backend.register(Backend.newMobile(), "receivers@example.com").getString("User id");
		prefs.putUserId(Integer.parseInt(userid));
	}

	// Robolectric registers manifest receivers by their actions alone, which no intent with data
	// matches: the system's part, resolve the receiver from the manifest and call it, is done here
	void installed(String packagename) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packagename));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one manifest receiver must match the data-carrying intent, so a missing or
		// doubled entry fails here instead of calling the wrong class.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
	}

	@Test
	public void installOfTheClickedOfferIsCreditedAndConfirmed() throws Exception {
		// what the earn button of offer 101 leaves behind
		Backend.post("https://service.example/ajax_data1.php", "pg", "offer_click", "userid", userid, "offerid", "101");
		prefs.putOfferId("101");
		prefs.putPackage("com.example.quicknotes");

		// With the intent status still unset, even the package of the clicked offer starts
		// nothing.
		installed("com.example.quicknotes");
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs.putIntentStatus(true);
		// With the status set, a package other than the stored one still starts nothing, so only
		// the pair of stored package and set status leads on.
		installed("com.example.other");
		assertNull(shadowOf(app).getNextStartedActivity());

		installed("com.example.quicknotes");
		// The wallet amount is written after background network work, so it is polled rather than
		// read once.
		PayboxTestRunner.await(() -> prefs.getregAmt().equals("10"));
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, which is what shows its
		// dialog.
		AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installReferrerIsSavedSentAndPassedOn() {
		String referrer = "utm_source=friend&utm_medium=invite";
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// Idling the main looper delivers the broadcast to the manifest receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(referrer, prefs.getreferrer());
		assertTrue(prefs.getrefStatus());

		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(SendrefererService.class.getName(), send.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, the first start.
		Service service = Robolectric.buildService(SendrefererService.class, send).create().startCommand(0, 1).get();
		// The service stops itself only after its request is done, so waiting for that makes the
		// backend check below meaningful.
		PayboxTestRunner.await(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(Backend.holds(userid, "Referrer", referrer));
		// After SendrefererService, the next recorded service start is the analytics campaign
		// service, so the referrer broadcast is also handed on.
		assertEquals("com.google.android.gms.analytics.CampaignTrackingService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	Notification push(String offerid, String image) {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Notifications already posted are kept so that the new one can be picked out by removal
		// below.
		List<Notification> before = shadowOf(manager).getAllNotifications();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dm.paybox")
				.putExtra("title", "PayBox").putExtra("tickerText", "New offer").putExtra("message", "3")
				.putExtra("offerid", offerid).putExtra("subtitle", image);
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent handler = shadowOf(app).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), handler.getComponent().getClassName());
		// handleIntent runs the IntentService's work on this thread, so everything it posts is in
		// place when it returns.
		Robolectric.buildIntentService(GcmMessageHandler.class, handler).create().handleIntent();
		// all is done before the service, and its wake lock, ends
		assertEquals(before.size() + 1, shadowOf(manager).size());
		List<Notification> now = shadowOf(manager).getAllNotifications();
		now.removeAll(before);
		return now.get(0);
	}

	@Test
	public void pushRefreshesTheWalletAndNotifies() throws Exception {
		Backend.earn(userid, "102", "com.example.dailypuzzle");
		// A push with offer id "101" and no image opens CampaignDetails, with the offer id as the
		// intent's action.
		Intent open = shadowOf(push("101", null).contentIntent).getSavedIntent();
		assertEquals("15", prefs.getregAmt());
		assertEquals(CampaignDetails.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getAction());
		assertEquals("true", open.getStringExtra("logstatus"));
		assertEquals(4, Helper.applist.size());

		// With no offer id and an empty image, the notification opens HomeActivity instead, and
		// the action is the message extra, "3".
		open = shadowOf(push(null, "").contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getAction());
		assertTrue(Helper.notificationReceived);

		Notification picture = push("", "http://www.walletapp.example/banner/social_banner.png");
		// A push naming an image URL gives a notification that carries the loaded picture in its
		// extras.
		assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
	}
}
