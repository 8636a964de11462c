/*
 * A service that fetches the user's wallet amounts in the background when it is created. The task
 * posts the stored user id with a Basic Authorization header and keeps the parsed JSON reply. Back
 * on the UI thread, it stores the pending and recharge amounts in preferences when both are
 * present and not JSON null, and then stops the service.
 */
package com.dm.paybox;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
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

public class EventRegisterService extends Service{

	String deviceId ="";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		// The fetch starts from onCreate, which runs once per service instance, so start commands
		// to an instance that is already running make no new request.
		new getWalletDetails().execute();


	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class getWalletDetails extends AsyncTask<Void, Void, String>{
		PreferenceProvider prefs;
		JSONObject arr = null;

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			// Preferences are created here on the UI thread, before doInBackground reads the user
			// id from them.
			prefs = new PreferenceProvider(getApplicationContext());
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://offers-host.example/wallet1.php");
				// Protocol and IO errors are swallowed here and the task still returns "success".
				// Other exceptions are appended to Helper.exceptionstr and their trace becomes the
				// result, which onPostExecute does not inspect.
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("userid", prefs.getUserId()));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					String base64EncodedCredentials = Base64.encodeToString(("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);
					httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
					HttpResponse response = httpclient.execute(httppost);
					
					arr = JSONfunctions.getJSONfromResponse(response);
					
					Log.i("APPSADDA", "Wallet Amt "+ arr.toString());

				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
			}catch (Exception e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Helper.exceptionstr = Helper.exceptionstr + sw.toString();
				
				return sw.toString();
			}
			return "success";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (arr != null) {
				try {
					// A missing key makes getString throw, which skips storing. A key whose value
					// is JSON null is caught by the isNull check, so null amounts are never
					// written to preferences.
					String pendingamt = arr.getString("Pending amount");
					String rechargeamt = arr.getString("Recharge Amount");
					if (arr.isNull("Pending amount") || arr.isNull("Recharge Amount")) {

					}
					else {
						prefs.putregAmt(rechargeamt);
						prefs.putPendingAmt(pendingamt);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The service stops itself after every attempt, whether or not the fetch or parse
			// succeeded.
			stopSelf();
		}
	}
}
