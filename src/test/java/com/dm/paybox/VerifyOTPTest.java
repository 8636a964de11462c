/*
 * Tests the OTP screen against the Backend helper. setUp registers a new user and stores its id,
 * OTP and OTP url in preferences, as sign-up does, then starts VerifyOTP. Tests type into the OTP
 * field and click its buttons. Submitting and resending finish off the main thread, so their
 * results are polled with PayboxTestRunner.await.
 */
package com.dm.paybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dm.paybox.utils.PreferenceProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(PayboxTestRunner.class)
public class VerifyOTPTest {

	PreferenceProvider prefs;
	String userid;
	VerifyOTP activity;
	EditText otp;

	// the state MainActivity leaves after a sign-up
	@Before
	public void setUp() throws Exception {
		String mobile = Backend.newMobile();
		JSONObject registration = Backend.register(mobile, "otp@example.com");
		userid = registration.getString("User id");
		prefs = new PreferenceProvider(RuntimeEnvironment.getApplication());
		prefs.putUserId(Integer.parseInt(userid));
		prefs.putOTP(registration.getString("Otp"));
		// The OTP url is the mobile number and the email joined by "&".
		prefs.putOTPurl(mobile + "&otp@example.com");
		activity = Robolectric.setupActivity(VerifyOTP.class);
		otp = (EditText) activity.findViewById(R.id.etEnterOTP);
	}

	void submit(String text) {
		otp.setText(text);
		activity.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void rightOtpLogsInAndOpensHome() throws Exception {
		submit(prefs.getOTP());
		PayboxTestRunner.await(() -> activity.isFinishing());
		// A right OTP is recorded in the backend as "Verified" "1".
		assertEquals("1", Backend.state(userid).getString("Verified"));
		assertTrue(prefs.getlogStatus());
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongOrEmptyOtpIsRefused() throws Exception {
		submit("");
		// An empty field is refused at once with an error and no request, so no waiting is needed.
		assertEquals("Enter OTP", otp.getError().toString());
		// Appending a digit makes the OTP surely wrong.
		submit(prefs.getOTP() + "9");
		PayboxTestRunner.await(() -> "Invalid OTP".equals(String.valueOf(otp.getError())));
		assertEquals("0", Backend.state(userid).getString("Verified"));
		assertFalse(prefs.getlogStatus());
	}

	@Test
	public void resendStoresTheNewOtpWhichIsThenAccepted() throws Exception {
		activity.findViewById(R.id.resend).performClick();
		// The resend shows a dialog that is dismissed when the request ends, so waiting for it to
		// close means the new OTP has been stored.
		PayboxTestRunner.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Backend.state(userid).getString("Otp"), prefs.getOTP());
		submit(prefs.getOTP());
		PayboxTestRunner.await(() -> activity.isFinishing());
		assertEquals("1", Backend.state(userid).getString("Verified"));
	}

	@Test
	public void startOverOpensSignUp() {
		activity.findViewById(R.id.start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
