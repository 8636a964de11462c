/*
 * Registration screen. The user enters a ten-digit mobile number and an email, prefilled with the
 * first Google account name, and accepts the terms. doSignIn then posts both to the server. A
 * reply with an OTP and a user id stores both values and moves on to VerifyOTP. The privacy and
 * terms links open PrivacyActivity with a "name" extra that selects which page to show.
 */
package com.dm.paybox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dm.paybox.utils.DMTextView;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;

import java.io.IOException;
import java.net.URLEncoder;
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

public class MainActivity extends Activity {
	PreferenceProvider prefs;
	EditText etEnterName;
	EditText etEnterMobileNo;
	Button btnNext;
	ImageView ivClosePopup;
	DMTextView privacy, terms;

	CheckBox chkBoxAccept;
	LinearLayout llCheckAccept;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sms_verification);

		etEnterName = (EditText) findViewById(R.id.etEnterName);
		etEnterMobileNo = (EditText) findViewById(R.id.etEnterMobileNo);
		btnNext = (Button) findViewById(R.id.btnNext);
		prefs = new PreferenceProvider(getApplicationContext());
		ivClosePopup = (ImageView) findViewById(R.id.ivClosePopup);
		privacy = (DMTextView)findViewById(R.id.privacy);
		terms = (DMTextView)findViewById(R.id.terms);
		ivClosePopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		// getEmail returns null when the device has no Google account, and setText(null) then
		// leaves the field empty.
		etEnterName.setText(getEmail(getApplicationContext()));

		chkBoxAccept = (CheckBox) findViewById(R.id.chkBoxAccept);
		llCheckAccept= (LinearLayout) findViewById(R.id.llCheckAccept);
		// Tapping anywhere on the row toggles the checkbox, not only the box itself.
		llCheckAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chkBoxAccept.isChecked())
					chkBoxAccept.setChecked(false);
				else
					chkBoxAccept.setChecked(true);
				
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is checked first, then the terms box; the sign-in request is only
				// started when both pass.
				if (isValidPhoneNumber(etEnterMobileNo.getText().toString()
						.trim())) {
					if (chkBoxAccept.isChecked()) {
						new doSignIn().execute();
					} else {
						Toast.makeText(getApplicationContext(),
								"Please accept the terms and conditions",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter valid mobile number",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(MainActivity.this, PrivacyActivity.class);
				in.putExtra("name", "PrivacyPolicy");
				startActivity(in);
				
			}
		});
		
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(MainActivity.this, PrivacyActivity.class);
				in.putExtra("name", "TermsConditions");
				startActivity(in);
				
			}
		});
	}

	/**
	 * Accepts exactly ten ASCII digits: "9876543210" passes, while "+919876543210" (13 characters)
	 * and "98765 43210" fail.
	 */
	private static boolean isValidPhoneNumber(String mobile) {
		String regEx = "^[0-9]{10}$";
		return mobile.matches(regEx);
	}



	// Method to get User Mail

	private static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null) {
			return null;
		} else {
			return account.name;
		}
	}

	/**
	 * Returns the first account of type "com.google" in the order AccountManager lists them, or
	 * null when there is none.
	 */
	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager
				.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * Shows a non-cancelable progress dialog, posts the registration fields on a background
	 * thread, and handles the reply in onPostExecute. Protocol and IO errors are swallowed,
	 * leaving obj null, which onPostExecute reports as a connection problem.
	 */
	private class doSignIn extends AsyncTask<String, Void, Void> {

		ProgressDialog pd = null;
		JSONObject obj = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(MainActivity.this);
			pd.setMessage("loading");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected Void doInBackground(String... args) {
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://wallet-app.example/ajax_data1.php");
				// Add your data
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("pg",
							"registration"));
					// The number is URL-encoded here before the form entity encodes the fields;
					// for a ten-digit number this leaves it unchanged.
					nameValuePairs.add(new BasicNameValuePair(
							"mnum", URLEncoder.encode(etEnterMobileNo.getText()
									.toString())));
					nameValuePairs.add(new BasicNameValuePair(
							"email",etEnterName.getText()
									.toString()));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					String base64EncodedCredentials = Base64.encodeToString(
							("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);
					httppost.addHeader("Authorization", "Basic "
							+ base64EncodedCredentials);

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					obj = JSONfunctions.getJSONfromResponse(response);
					prefs.putOTPurl( URLEncoder.encode(etEnterMobileNo.getText()
									.toString())+"&"+etEnterName.getText()
									.toString());

					Log.i("APPSADDA", "registration response received");
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				Log.i("APPSADDA", "Response received");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			pd.dismiss();
			// no answer from the server: stay here, so that the user can try again
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						"Please check your internet connection",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String otp = "";
			try {
				// A missing "Otp" or "User id" key throws JSONException and shows "Please try
				// again", leaving the screen open.
				otp = obj.getString("Otp");

				String userid=obj.getString("User id");
				
				prefs.putUserId(Integer.parseInt(userid));
				
			prefs.putOTP(otp);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Please try again",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The server puts "ASSIGNED TO OTHER" in the Otp field for a number owned by another
			// user; by this point the user id and that text have already been saved.
			if (otp.equals("ASSIGNED TO OTHER")) {
				Toast.makeText(getApplicationContext(),
						"Number Already assigned to other", Toast.LENGTH_LONG).show();

			} else {
				
				Intent in = new Intent(MainActivity.this, VerifyOTP.class);
				startActivity(in);
				finish();
			}

		}
	}
}
