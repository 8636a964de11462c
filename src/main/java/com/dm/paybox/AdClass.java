/*
 * Bridges a WebView's JavaScript to native Android: page script can show a toast or open
 * CampaignDetails for an offer, and creating the bridge starts a background download of the offer
 * list when Helper.appData is empty. The download task turns each JSON offer into a string map on
 * a worker thread, then on the UI thread replaces Helper.applist with the whole list, but only if
 * fetching the array succeeded. The task reads the enclosing activity for preferences, so that
 * activity must be set before the task starts.
 */
package com.dm.paybox;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdClass {
	PreferenceProvider prefs;
	private WebView mAppView;
	private Activity mGap;

	// Instantiate the interface and set the context
	public AdClass(Activity myFragment, WebView view) {
		mAppView = view;
		mGap = myFragment;
		// The fetch starts only when Helper.appData has zero length; otherwise this constructor
		// makes no request.
		if (Helper.appData.length() <= 0) {
			new getOfferDetails().execute();
		}
	}

	
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mGap, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void showDetail (String offerid) {
		Intent intent = new Intent(mGap,CampaignDetails.class);
		// The offer id is passed as the intent's action string rather than as an extra, so the
		// started activity finds it through getAction.
		intent.setAction(offerid);
		mGap.startActivity(intent);
		
	}

		public class getOfferDetails extends AsyncTask<Void, Void, Void> {

			ArrayList<HashMap<String, String>> data;
			boolean result = false;

			@Override 
			protected void onPreExecute() {
				super.onPreExecute();
				data = new ArrayList<HashMap<String, String>>();
			}

			@Override
			protected Void doInBackground(Void... args) {
				// A permit-all policy turns off StrictMode checks for this worker thread only.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				try {
					JSONArray arr = JSONfunctions.getJSONArrayfromURL("https://offers-host.example/send_loa1.php");

					PreferenceProvider prefs = new PreferenceProvider(mGap);

					// A record missing any key that is read throws inside the inner try and is
					// skipped, so the list can be shorter than the array. Each amount gets a rupee
					// sign, so "10" becomes "₹ 10". The link's @payboxuid# placeholder is replaced
					// by the stored user id, so with user 42, "x?u=@payboxuid#" becomes "x?u=42".
					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject obj = arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("offerid", obj.getString("offer_id"));
							map.put("title", obj.getString("app_name"));
							map.put("desc", obj.getString("short_desc"));
							map.put("rating", obj.getString("rating"));
							map.put("earn", "\u20B9 " + obj.getString("incentive_amount"));
							map.put("app_link", obj.getString("app_store_link").replaceAll("@payboxuid#", prefs.getUserId()));
							map.put("offer_type", obj.getString("offer_type"));
							map.put("app_id", obj.getString("app_id"));
							map.put("offer_cat", obj.getString("offer_cat"));
							map.put("offer_desc", obj.getString("offer_desc"));
							map.put("imgurl", obj.getString("logo_path"));     
							map.put("hdrimg", obj.getString("header_image"));
							data.add(map);

						} catch (Exception e) {
						}
					}
					result = true;
					return null;
				}catch(Exception e){
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					Helper.exceptionstr = Helper.exceptionstr + sw.toString();
					result = false;
				}
				return null;

			}

			@Override
			protected void onPostExecute(Void res) {
				super.onPostExecute(res);
				if (result) {
					
					Helper.applist = data;
				}
			}
		}
}
