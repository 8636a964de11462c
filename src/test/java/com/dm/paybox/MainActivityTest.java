/*
 * Robolectric tests of the sign-up screen MainActivity. With a Google account on the device, the
 * email field is filled in. A 10-digit mobile number with accepted terms registers the user,
 * stores the one-time password, opens VerifyOTP and finishes. Bad input gives toasts. A number
 * already registered gives a toast and no navigation. The privacy and terms links open
 * PrivacyActivity on bundled pages.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dm.paybox.utils.PreferenceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(PayboxTestRunner.class)
public class MainActivityTest {

	static final String EMAIL = "signup@example.com";
	MainActivity activity;

	@Before
	public void setUp() {
		// The account must exist before the activity is created, since its name fills etEnterName.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Types the number, optionally taps llCheckAccept once to toggle the terms, then taps Next.
	 */
	void signUp(String mobile, boolean tapAccept) {
		((EditText) activity.findViewById(R.id.etEnterMobileNo)).setText(mobile);
		if (tapAccept) {
			activity.findViewById(R.id.llCheckAccept).performClick();
		}
		activity.findViewById(R.id.btnNext).performClick();
	}

	@Test
	public void signUpStoresTheOtpAndOpensVerification() throws Exception {
		assertEquals(EMAIL, ((EditText) activity.findViewById(R.id.etEnterName)).getText().toString());
		String mobile = Backend.newMobile();
		signUp(mobile, true);
		// Registration completes in the background; the activity finishing marks that it is done.
		PayboxTestRunner.await(() -> activity.isFinishing());

		PreferenceProvider prefs = new PreferenceProvider(activity);
		// The back end's record for the stored user id must hold the entered number, and the
		// locally stored OTP must equal the back end's.
		assertEquals(mobile, Backend.state(prefs.getUserId()).getString("Mobile"));
		assertEquals(Backend.state(prefs.getUserId()).getString("Otp"), prefs.getOTP());
		assertEquals(VerifyOTP.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badInputAndTakenNumbersGiveToasts() throws Exception {
		// Terms are rejected first: the number is a valid 10 digits but not accepted. The second
		// call taps accept once with 9 digits and gets the length toast. That tap stays in effect
		// for the third call.
		signUp("9876543210", false);
		assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
		signUp("987654321", true);
		assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());

		String mobile = Backend.newMobile();
		Backend.register(mobile, "someone.else@example.com");
		// Already accepted from the earlier tap; the number registered to another email is refused
		// with a toast, the screen stays open and nothing starts.
		signUp(mobile, false);
		PayboxTestRunner.await(() -> "Number Already assigned to other".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void privacyAndTermsLinksOpenTheirPages() throws Exception {
		// Each link starts PrivacyActivity with a page-name extra. The test builds that activity
		// from the same intent, checks its WebView loaded the asset, and checks the asset exists
		// and is non-empty.
		for (int id : new int[] { R.id.privacy, R.id.terms }) {
			activity.findViewById(id).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			String page = intent.getStringExtra("name");
			assertEquals(id == R.id.privacy ? "PrivacyPolicy" : "TermsConditions", page);
			PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
			WebView view = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("file:///android_asset/" + page + ".html", shadowOf(view).getLastLoadedUrl());
			assertTrue(privacy.getAssets().open(page + ".html").available() > 0);
		}
	}
}
