/*
 * Started service that posts the stored user id and referrer once to the offers host and then
 * stops itself. onCreate launches the sendReferrer AsyncTask. Its background step builds a form
 * POST with pg=referrer, adds a Basic Authorization header, executes the request and logs the JSON
 * reply. onPostExecute then calls stopSelf on the main thread. A failed request is only printed,
 * and the service still stops.
 */
package com.dm.paybox;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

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

public class SendrefererService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Sent from onCreate, so each service instance sends once; further starts while it is
		// alive send nothing.
		new sendReferrer().execute();
	}

	public class sendReferrer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				PreferenceProvider prefs = new PreferenceProvider(getApplicationContext());
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://offers-host.example/ajax_data1.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pg", "referrer"));
				nameValuePairs.add(new BasicNameValuePair("userid", prefs.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("referrer", prefs.getreferrer()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// NO_WRAP keeps the Base64 text on one line, so the header value contains no line
				// break.
				String base64EncodedCredentials = Base64.encodeToString(("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
				HttpResponse response = httpclient.execute(httppost);
				Log.i("APPSADDA", "referrer " + JSONfunctions.getJSONfromResponse(response));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			stopSelf();
		}
	}
}
