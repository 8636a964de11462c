/*
 * Checks a one-time password typed by the user against the one kept in preferences, reports the
 * outcome to the recharge service, and on a confirmed match marks the user logged in and opens the
 * home screen. All three AsyncTasks follow one pattern: show a progress dialog, POST form fields
 * with a Basic Authorization header off the UI thread, then act on the parsed JSON on the UI
 * thread. A wrong entry posts a failure and flags the input. Resend re-registers with the stored
 * mobile number and email, then saves the fresh OTP and user id that later submits compare against
 * and send.
 */
package com.dm.paybox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTP extends Activity {

	/**
	 * Static, so each onCreate rebinds it to the newest instance's input for all code that writes
	 * through it.
	 */
	static EditText etEnterOTP;
	Button submitotp;
	Button startOver;
	/**
	 * Source of the expected OTP, of the user id sent with each report, and of the mobile/email
	 * pair used to resend.
	 */
	PreferenceProvider prefs;
	Button resend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otp_verification);
		prefs = new PreferenceProvider(getApplicationContext());
		etEnterOTP = (EditText) findViewById(R.id.etEnterOTP);
		submitotp = (Button) findViewById(R.id.btnSubmit);
		startOver = (Button) findViewById(R.id.start);
		resend = (Button) findViewById(R.id.resend);

		submitotp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empty input only marks the field and sends nothing. Otherwise the entry must
				// equal the stored OTP exactly, so "1234 " with a trailing space is reported to
				// the server as a failed attempt.
				if (etEnterOTP.getText().toString().length() > 0) {
					if (etEnterOTP.getText().toString()
							.equals(prefs.getOTP())) {
						new doConfirmVerification().execute();

					} else {
						new doVerificationFailed().execute();
					}
				} else {
					etEnterOTP.setError("Enter OTP");
				}
			}
		});
		startOver.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// finish() drops this screen, so Back from MainActivity does not return to the
				// pending verification.
				Intent in = new Intent(VerifyOTP.this, MainActivity.class);
				startActivity(in);
				finish();
			}
		});
		resend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				new doresend().execute();
			}
		});

	}

	public class doConfirmVerification extends AsyncTask<String, Void, Void> {

		ProgressDialog pd = null;
		JSONObject obj = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable until onPostExecute dismisses it, which blocks further taps while the
			// request runs.
			pd = new ProgressDialog(VerifyOTP.this);
			pd.setMessage("loading");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected Void doInBackground(String... arg0) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://recharge-service.example/ajax_data1.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pg", "save_otp"));
				nameValuePairs.add(new BasicNameValuePair("userid", prefs
						.getUserId()));
				// success=1 marks a match; doVerificationFailed sends the same request with 0.
				nameValuePairs.add(new BasicNameValuePair("success", "1"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// NO_WRAP keeps the encoded value on one line; the default flags add a newline
				// that would break the header.
				String base64EncodedCredentials = Base64.encodeToString(
						Helper.credentials.getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", "Basic "
						+ base64EncodedCredentials);
				HttpResponse response = httpclient.execute(httppost);
				obj = JSONfunctions.getJSONfromResponse(response);
				// If the parser returned null this throws, the catch absorbs it and obj stays
				// null, which onPostExecute treats as a lost connection.
				Log.i("APPSADDA", "save_otp " + obj.toString());

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			// the server was not told: stay here, so that the user can submit again
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						"Please check your internet connection",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Any non-null response counts as success; its content is not checked.
			prefs.putlogstatus(true);
			Tracker t = GoogleAnalytics.getInstance(getApplicationContext())
					.newTracker("UA-00000000-0");
			t.setScreenName("OTP Verified");
			t.send(new HitBuilders.EventBuilder().setCategory("UX")
					.setAction("User Sign In").build());
			Intent in = new Intent(VerifyOTP.this, HomeActivity.class);
			startActivity(in);
			finish();

		}
	}

	private class doVerificationFailed extends AsyncTask<String, Void, Void> {

		ProgressDialog pd = null;
		JSONObject obj = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(VerifyOTP.this);
			pd.setMessage("loading");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://recharge-service.example/ajax_data1.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pg", "save_otp"));
				nameValuePairs.add(new BasicNameValuePair("userid", prefs
						.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("success", "0"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String base64EncodedCredentials = Base64.encodeToString(
						Helper.credentials.getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", "Basic "
						+ base64EncodedCredentials);
				HttpResponse response = httpclient.execute(httppost);
				obj = JSONfunctions.getJSONfromResponse(response);
				Log.i("APPSADDA", "save_otp " + obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Set whatever the request's outcome, since the response is never read.
			etEnterOTP.setError("Invalid OTP");

		}
	}

	// resend otp
	private class doresend extends AsyncTask<String, Void, Void> {

		ProgressDialog pd = null;
		JSONObject obj = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(VerifyOTP.this);
			pd.setMessage("loading");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://recharge-service.example/ajax_data1.php");
				String data[] = prefs.getOTPurl().split("&");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("pg",
							"registration"));

					nameValuePairs.add(new BasicNameValuePair("mnum", data[0]));
					nameValuePairs.add(new BasicNameValuePair("email", data[1]));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					String base64EncodedCredentials = Base64.encodeToString(
							Helper.credentials.getBytes(), Base64.NO_WRAP);
					httppost.addHeader("Authorization", "Basic "
							+ base64EncodedCredentials);
					// Network errors land in the empty inner catches below, leaving obj null.
					HttpResponse response = httpclient.execute(httppost);
					obj = JSONfunctions.getJSONfromResponse(response);
					Log.i("APPSADDA", "registration " + obj.toString());
				} catch (ClientProtocolException e) {

				} catch (IOException e) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			// request failed, nothing to store
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						"Please check your internet connection",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Both keys are read before either is stored, so a response lacking "User id"
				// throws JSONException and keeps the old OTP and user id.
				String otp = obj.getString("Otp");
				String userid = obj.getString("User id");
				prefs.putUserId(Integer.parseInt(userid));
				prefs.putOTP(otp);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fills the box from an incoming message and leaves submitting to the user; any exception is
	 * dropped.
	 */
	public void recivedSms(String message) {
		try {
			etEnterOTP.setText(message);
		} catch (Exception e) {

		}
	}

}
