/*
 * Robolectric tests for CampaignDetails, a ViewPager of offer pages. Each test first registers a
 * fresh user with the back end, earns offer 101 for that user and stores the id. It then lets
 * InhouseIntersitial fill Helper.applist and opens CampaignDetails with an offer id as the intent
 * action. The tests check which page opens and what an offer page shows. They also check that Earn
 * opens the store link either directly or through a redirect, and that a no-connection dialog
 * appears. The share buttons are checked for each installed app, along with the action-bar wallet
 * and Up.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.PreferenceProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * PayboxTestRunner.await is used throughout to wait until a condition made true by background work
 * holds.
 */
@RunWith(PayboxTestRunner.class)
public class CampaignDetailsTest {

	Application app;
	PreferenceProvider prefs;
	/**
	 * Back-end id of the user registered in setUp, kept as a string; prefs stores it as an int.
	 */
	String userid;

	// a user with ₹ 10 earned, and the offers loaded the way the interstitial loads them
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = new PreferenceProvider(app);
		// A random mobile number gives each run a fresh user.
		userid = Backend.register(Backend.newMobile(), "offers@example.com").getString("User id");
		Backend.earn(userid, "101", "com.example.quicknotes");
		prefs.putUserId(Integer.parseInt(userid));
		// Loading replaces Helper.applist with a new list, so comparing references (not contents)
		// against this saved one shows when loading has finished.
		ArrayList<HashMap<String, String>> before = Helper.applist;
		Robolectric.setupActivity(InhouseIntersitial.class);
		PayboxTestRunner.await(() -> Helper.applist != before);
	}

	/**
	 * Opens CampaignDetails with the offer id as the intent action (null for none), drives it
	 * through setup, and drains the main looper so tasks posted during startup have run.
	 */
	CampaignDetails open(String action) {
		CampaignDetails activity = Robolectric.buildActivity(CampaignDetails.class, new Intent(action)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Searches only the pages the ViewPager has created as children, by default the current page
	 * and its neighbours. The title looked up must therefore sit next to the opened offer, e.g.
	 * "Daily Puzzle" (index 1) beside offer 101 (index 0).
	 */
	View page(CampaignDetails activity, String title) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.myviewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.tvCamptitle)).getText().toString().equals(title)) {
				return page;
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void opensAtTheOfferOfItsActionOrTheSelectedItem() {
		// Offer 103 is the third entry in Helper.applist, so the pager opens at index 2; with no
		// action it falls back to Helper.selected_item_applist.
		assertEquals(2, ((ViewPager) open("103").findViewById(R.id.myviewpager)).getCurrentItem());
		Helper.selected_item_applist = 3;
		assertEquals(3, ((ViewPager) open(null).findViewById(R.id.myviewpager)).getCurrentItem());
	}

	@Test
	public void installOfferShowsItsDetailsAndEarnOpensTheStore() {
		CampaignDetails activity = open("101");
		View page = page(activity, "Quick Notes");
		assertEquals("Install Quick Notes and open it once", ((TextView) page.findViewById(R.id.tvCampDetails)).getText().toString());
		assertEquals("\u20B9 10", ((TextView) page.findViewById(R.id.txtMiddleEarn)).getText().toString());
		ImageView logo = (ImageView) page.findViewById(R.id.imgCampaign);
		// The logo arrives asynchronously, so the test waits for a drawable.
		PayboxTestRunner.await(() -> logo.getDrawable() != null);
		// The install offer has two children in layoutWebview, while Daily Puzzle, which hides its
		// header image, has one.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.layoutWebview)).getChildCount());
		View puzzle = page(activity, "Daily Puzzle");
		assertEquals(View.GONE, puzzle.findViewById(R.id.headerimage).getVisibility());
		assertEquals(1, ((ViewGroup) puzzle.findViewById(R.id.layoutWebview)).getChildCount());

		// Earn on a store link starts it directly with the offer's app_link and finishes the
		// activity. It also saves the intent-called flag, offer id and package in prefs.
		page.findViewById(R.id.rlEarnButton).performClick();
		assertEquals(Helper.applist.get(0).get("app_link"), shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
		assertTrue(prefs.isIntentCalled());
		assertEquals("101", prefs.getOfferId());
		assertEquals("com.example.quicknotes", prefs.getPackage());
		// The click reaches the back end from a background request, hence the wait.
		PayboxTestRunner.await(() -> Backend.holds(userid, "Clicks", "101"));
	}

	@Test
	public void nonStoreLinkIsFollowedToTheStoreOrGivenUpAfter30Seconds() throws Exception {
		// Daily Puzzle's app_link isn't a store link, so Earn loads it in the activity's private
		// webView field instead of leaving the app.
		CampaignDetails activity = open("102");
		page(activity, "Daily Puzzle").findViewById(R.id.rlEarnButton).performClick();
		WebView web = ReflectionHelpers.getField(activity, "webView");
		String link = Helper.applist.get(1).get("app_link");
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// the web view's engine meets the redirect
		HttpURLConnection redirect = (HttpURLConnection) new URL(link).openConnection();
		redirect.setInstanceFollowRedirects(false);
		String store = redirect.getHeaderField("Location");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store);
		assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// Second run, where no redirect ever arrives: after 30 s on the main looper a paused-offer
		// toast appears, and the activity finishes 2 s later.
		activity = open("102");
		page(activity, "Daily Puzzle").findViewById(R.id.rlEarnButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("OOPs!!! This offer is currently paused please try other offers.", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutConnectionTheDialogRetriesClosesOrMailsTheLog() throws Exception {
		// With no active network, Earn shows a dialog instead of recording the click, so
		// isIntentCalled stays false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		CampaignDetails activity = open("101");
		View earn = page(activity, "Quick Notes").findViewById(R.id.rlEarnButton);
		earn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(prefs.isIntentCalled());

		// Send log writes Helper.exceptionstr into Paybox/log.txt on external storage and starts
		// an intent wrapping one that attaches that file; Retry only closes the dialog.
		dialog.findViewById(R.id.btn_sendlog).performClick();
		File log = new File(Environment.getExternalStorageDirectory(), "Paybox/log.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(Helper.exceptionstr));
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		dialog.findViewById(R.id.btn_retry).performClick();
		assertFalse(dialog.isShowing());

		// A fresh dialog's Close finishes the activity.
		earn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareButtonsShowForInstalledAppsAndShareTheLinks() throws Exception {
		View refer = page(open("104"), "Refer a friend");
		int[] buttons = { R.id.sharewhatsapp, R.id.sharefb, R.id.sharegplus, R.id.sharepublic };
		String[] apps = { "com.whatsapp", "com.facebook.katana", "com.google.android.apps.plus", null };
		// Before any of the three app packages is installed, only the public share button is
		// visible.
		for (int i = 0; i < 4; i++) {
			assertEquals(apps[i] == null, refer.findViewById(buttons[i]).getVisibility() == View.VISIBLE);
		}

		// Installs the three apps' packages; Facebook also gets an activity taking ACTION_SEND
		// text/plain so a send aimed at it can resolve.
		for (int i = 0; i < 3; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = apps[i];
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ComponentName facebook = new ComponentName(apps[1], "com.facebook.composer.ImplicitShareIntentHandler");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		// Reopened so the button visibility is worked out again with the apps present.
		CampaignDetails activity = open("104");
		String[] titles = { "Refer a friend", "Share PayBox deals" };
		// Refer a friend shares a referral link that carries the user id; Share PayBox deals
		// shares the third offer's app_link.
		String[] links = { "http://service.example/refer_share.php?uid=" + userid, Helper.applist.get(2).get("app_link") };
		for (int p = 0; p < 2; p++) {
			View page = page(activity, titles[p]);
			for (int i = 0; i < 4; i++) {
				page.findViewById(buttons[i]).performClick();
				Intent share = shadowOf(activity).getNextStartedActivity();
				// The public button wraps its send intent in a chooser; each app button targets
				// its package, either through a component or through setPackage.
				if (apps[i] == null) {
					assertEquals(Intent.ACTION_CHOOSER, share.getAction());
					share = share.getParcelableExtra(Intent.EXTRA_INTENT);
				} else {
					assertEquals(apps[i], share.getComponent() != null ? share.getComponent().getPackageName() : share.getPackage());
				}
				// endsWith allows words in the shared text before the link.
				assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(links[p]));
			}
		}
	}

	@Test
	public void actionBarShowsTheWalletAndGoesHome() {
		CampaignDetails activity = open("101");
		View wallet = shadowOf(activity).getOptionsMenu().findItem(R.id.action_cart).getActionView();
		TextView amount = (TextView) wallet.findViewById(R.id.walletext);
		PayboxTestRunner.await(() -> "\u20B9 10 ".equals(amount.getText().toString()));
		// Tapping the wallet sets Helper.openuserhistory and finishes the activity.
		wallet.performClick();
		assertTrue(Helper.openuserhistory);
		assertTrue(activity.isFinishing());

		activity = open("101");
		// Robolectric keeps no task for navigateUpTo to return to: Up runs, to the parent it names
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// NavUtils reads the parent declared for CampaignDetails in the manifest, which must be
		// HomeActivity.
		assertEquals(HomeActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}
}
