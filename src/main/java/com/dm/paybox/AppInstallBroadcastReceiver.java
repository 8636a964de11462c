/*
 * Reacts to a package broadcast only when the stored intent-called flag is set and the package in
 * the intent's data equals the package saved in preferences. It then reports the install to the
 * server and opens AlertActivity. The report runs as an AsyncTask that posts the user id, package
 * name and offer id as a form with a Basic Authorization header. A reply status of "Offer
 * installed successfully" makes it store the returned recharge and pending amounts in preferences.
 * Receiver fields carry the package and offer id into the task.
 */
package com.dm.paybox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallBroadcastReceiver extends BroadcastReceiver{
	Context context;
	PreferenceProvider prefs;
	String packagename="",userid="",offerid = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		prefs = new PreferenceProvider(context);
		if (prefs.isIntentCalled())
		{
			// The data string looks like "package:com.example.app", so removing the prefix leaves
			// "com.example.app" to compare with the saved package.
			packagename = intent.getDataString().replace("package:","");
			if (prefs.getPackage().equals(packagename)) {
				userid = prefs.getUserId();
				offerid = prefs.getOfferId();
				new sendInstallationDetails().execute();

				// A receiver's context has no activity task of its own, so the new-task flag is
				// needed to start an activity from here.
				Intent mIntent = new Intent(context, AlertActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		}
	}

	public class sendInstallationDetails extends AsyncTask<Void, Void, Void>{

		JSONObject arr = null;
		
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://offers-host.example/ajax_data1.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pg", "offer_install"));
				// The user id is read again from preferences here instead of from the userid field
				// filled in onReceive.
				nameValuePairs.add(new BasicNameValuePair("userid", prefs.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("packagename", packagename));
				nameValuePairs.add(new BasicNameValuePair("offerid", offerid));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String base64EncodedCredentials = Base64.encodeToString(("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
				HttpResponse response = httpclient.execute(httppost);
				arr = JSONfunctions.getJSONfromResponse(response);
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override 
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (arr != null) {
				try {
					// The status is compared case-insensitively. Any other status leaves the
					// stored amounts unchanged, and so does a missing key, which throws
					// JSONException.
					if (arr.getString("Status").equalsIgnoreCase("Offer installed successfully")) {
						String pendingamt = arr.getString("Pending amt");
						String rechargeamt = arr.getString("Recharge amt");
						prefs.putregAmt(rechargeamt);
						prefs.putPendingAmt(pendingamt);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
