/*
 * Checks that InhouseIntersitial loads the interstitial ad page with an AdClass bridge named AdCls
 * and fills Helper.applist in the background from the offer feed. It also checks that the bridge's
 * showToast and showDetail reach the app and that button1 closes the screen.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(PayboxTestRunner.class)
public class InhouseIntersitialTest {

	@Test
	public void interstitialLoadsTheOffersAndOpensOne() {
		// Loading assigns a new list to Helper.applist, so the old reference is kept to detect the
		// swap.
		ArrayList<HashMap<String, String>> before = Helper.applist;
		// User 42 shows up in the first offer's store link as referrer=uid%3D42, the URL-encoded
		// form of uid=42.
		new PreferenceProvider(RuntimeEnvironment.getApplication()).putUserId(42);
		InhouseIntersitial activity = Robolectric.setupActivity(InhouseIntersitial.class);
		WebView page = (WebView) activity.findViewById(R.id.webView1);
		assertEquals("https://wallet-app.example/ads/interstitialAd.html", shadowOf(page).getLastLoadedUrl());
		AdClass ads = (AdClass) shadowOf(page).getJavascriptInterface("AdCls");

		PayboxTestRunner.await(() -> Helper.applist != before);
		// Each offer is a map of string fields; the first is offer 101, Quick Notes.
		Map<String, String> offer = Helper.applist.get(0);
		assertEquals("101", offer.get("offerid"));
		assertEquals("Quick Notes", offer.get("title"));
		assertEquals("Install Quick Notes and open it once", offer.get("desc"));
		assertEquals("4.2", offer.get("rating"));
		assertEquals("\u20B9 10", offer.get("earn"));
		assertEquals("https://play.google.com/store/apps/details?id=com.example.quicknotes&referrer=uid%3D42", offer.get("app_link"));
		assertEquals("CPI", offer.get("offer_type"));
		assertEquals("com.example.quicknotes", offer.get("app_id"));
		assertEquals("Install", offer.get("offer_cat"));
		// Line breaks in offer_desc arrive as \r\n and are kept as they are.
		assertEquals("Install the app from the store.\r\nOpen it once within a day.", offer.get("offer_desc"));
		assertEquals("http://www.walletapp.example/images/quicknotes.png", offer.get("imgurl"));
		assertEquals("http://www.walletapp.example/images/quicknotes_header.png", offer.get("hdrimg"));

		ads.showToast("Earn more");
		assertEquals("Earn more", ShadowToast.getTextOfLatestToast());
		// showDetail starts CampaignDetails with the offer id as the action, which CampaignDetails
		// uses to pick its pager page.
		ads.showDetail("102");
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CampaignDetails.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getAction());
		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}
}
