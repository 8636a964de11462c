/*
 * Turns each incoming cloud push message into a status-bar notification after first refreshing the
 * user's wallet figures from the server. onHandleIntent copies the message extras into the
 * instance fields. It then drives getWalletDetails by calling its callbacks directly on the
 * service's worker thread. That task stores the amounts, sets logstatus and then either runs
 * getOfferDetails (when an offer id is present) or goes straight to showNotification, which
 * getOfferDetails also ends in on success. The fields are the state shared by these steps, so they
 * must be filled before the wallet task starts.
 */
package com.dm.paybox;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends IntentService {

	/**
	 * These fields are overwritten by every message in onHandleIntent and read later by
	 * showNotification through the inner tasks; the service handles one intent at a time on its
	 * worker thread.
	 */
	String title = "";
	String message = "";
	String value = "";
	String img = "";
	String offerid = "";
	/**
	 * Becomes "true" only when the server's version matches the app's version string; it keeps its
	 * previous value when the wallet reply is missing or cannot be parsed, and is passed to the
	 * opened screen as the "logstatus" extra.
	 */
	String logstatus = "false";

	/**
	 * The name given to the IntentService's worker thread.
	 */
	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Mapping of extras: "tickerText" is the notification text, "message" is the routing value
		// used as the intent action, and "subtitle" is the image URL; all may be null.
		title = extras.getString("title");
		message = extras.getString("tickerText");
		value = extras.getString("message");
		img = extras.getString("subtitle");
		// Defaults to "" so the later length checks on offerid never see null when the key is
		// absent.
		offerid = extras.getString("offerid", "");

		// the work runs here, on the service's own thread, before the wake lock is released
		getWalletDetails wallet = new getWalletDetails();
		// Calling the callbacks in the order pre, background, post matters because onPreExecute
		// creates the PreferenceProvider that doInBackground reads.
		wallet.onPreExecute();
		wallet.onPostExecute(wallet.doInBackground());

		Log.i("GCM", "Received : (" + messageType + ")  "
				+ extras.getString("title"));

		// Called only after all network work and the notification are done, so the receiver's wake
		// lock covers the whole message.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Posts nothing when message is null or empty. Without an offer id the tap opens HomeActivity
	 * with value as its action, and value "3" also sets Helper.notificationReceived; with an offer
	 * id it opens CampaignDetails with the offer id as action. Since request code 0 is reused,
	 * FLAG_UPDATE_CURRENT refreshes the extras of an earlier PendingIntent with the same action.
	 */
	private void showNotification(String tit, String message, String value,
			String img, String offerid) {
		Toast.makeText(getApplicationContext(), "Noti: " + logstatus,
				Toast.LENGTH_LONG).show();
		if (message != null && message.length() > 0) {

			Intent notificationIntent;
			if (offerid.length() <= 0) {
				notificationIntent = new Intent(this, HomeActivity.class);
				notificationIntent.putExtra("logstatus", logstatus);
				if (null != value) {
					if (null != notificationIntent)
						notificationIntent.setAction(value);

				}
				if ("3".equalsIgnoreCase(value))
					Helper.notificationReceived = true;
			} else {
				notificationIntent = new Intent(this, CampaignDetails.class);
				notificationIntent.putExtra("logstatus", logstatus);
				notificationIntent.setAction(offerid);

			}
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// A null image becomes "NA", which, like "", selects the text-only branch below.
			if (img == null)
				img = "NA";
			PendingIntent pIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews mNotificationView = new RemoteViews(getPackageName(),
					R.layout.customnotify);
			Notification noti = new Notification.Builder(
					getApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher)
					.setContent(mNotificationView).setOngoing(false)
					.setTicker(message).setContentIntent(pIntent).build();
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.bigContentView = mNotificationView;
			mNotificationView.setTextViewText(R.id.text, message);

			if (img.length() <= 0 || img.equalsIgnoreCase("NA")) {
				if (message.length() > 0) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The current time cast to int is the id, so successive text notifications
					// appear side by side instead of replacing each other.
					notificationManager.notify(
							(int) System.currentTimeMillis(), noti);
				}
			} else {

				try {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);

					// Any exception here (bad URL, network failure, decode problem) drops to the
					// catch and posts the text notification instead. The notification actually
					// posted on success is the one from setBigPictureStyleNotification under the
					// fixed id 0, so a new image notification replaces the previous image one.
					URL url = new URL(img);
					InputStream in = url.openConnection().getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					mNotificationView.setImageViewBitmap(R.id.imageView1, bmp);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(
							0,
							setBigPictureStyleNotification(img, message, tit,
									value, offerid));
				} catch (Exception e) {
					// Fall back to the plain text notification
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(
							(int) System.currentTimeMillis(), noti);
					Log.i("APPSADDA", "Triggers Text GCM");

				}

			}

			// After posting, the screen is switched on by a full wake lock that the Timer releases
			// after 5000 ms; timer.cancel ends the Timer's thread once the task has run.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			final PowerManager.WakeLock mWakelock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
			mWakelock.acquire();

			// Here we release the wakelock after 5 seconds.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mWakelock.release();
					timer.cancel();
				}
			};
			timer.schedule(task, 5 * 1000);
		}

	}

	/**
	 * Downloads the image again and builds a big-picture notification with the same routing as
	 * showNotification, but without the logstatus extra. An IOException leaves the picture null;
	 * other exceptions reach showNotification's catch, which posts the text notification. The task
	 * stack puts the parent activities declared for HomeActivity under the opened screen, so Back
	 * walks through them.
	 */
	private Notification setBigPictureStyleNotification(String imgUrl,
			String message, String title, String value, String offerid) {

		Bitmap remote_picture = null;

		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setBigContentTitle(title);
		notiStyle.setSummaryText(message);

		try {
			InputStream in = (InputStream) new URL(imgUrl).getContent();
			remote_picture = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		notiStyle.bigPicture(remote_picture);

		Intent resultIntent;
		if (offerid.length() <= 0) {
			resultIntent = new Intent(this, HomeActivity.class);
			if (null != value) {
				if (null != resultIntent)
					resultIntent.setAction(value);

			}
			if ("3".equalsIgnoreCase(value))
				Helper.notificationReceived = true;
		} else {
			resultIntent = new Intent(this, CampaignDetails.class);
			resultIntent.setAction(offerid);

		}
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(HomeActivity.class);

		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.paybox_logo).setAutoCancel(true)
				.setLargeIcon(icon).setContentIntent(resultPendingIntent)
				.setContentTitle(title).setContentText(message)
				.setStyle(notiStyle);
		Notification n = mBuilder.build();
		return n;
	}

	/**
	 * Downloads the offer list and turns each offer into a map of display fields. An offer missing
	 * any of the read keys is skipped without notice. On success the list goes to Helper.applist
	 * and the notification is shown. On failure the stack trace is appended to Helper.exceptionstr
	 * and no notification is shown for this message.
	 */
	public class getOfferDetails extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, String>> data;
		boolean result = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			data = new ArrayList<HashMap<String, String>>();

		}

		@Override
		protected Void doInBackground(Void... params) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			try {
				JSONArray appArr = JSONfunctions
						.getJSONArrayfromURL("https://wallet-app.example/send_loa1.php");
				PreferenceProvider prefs = new PreferenceProvider(
						getApplicationContext());

				// A null array from the download throws here and is handled by the outer catch,
				// giving result false.
				for (int i = 0; i < appArr.length(); i++) {
					try {
						JSONObject jobj = appArr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("offerid", jobj.getString("offer_id"));
						map.put("title", jobj.getString("app_name"));
						map.put("desc", jobj.getString("short_desc"));
						map.put("rating", jobj.getString("rating"));
						map.put("earn",
								"₹ " + jobj.getString("incentive_amount"));
						String url = jobj.getString("app_store_link");
						// replaceAll treats the token as a regular expression; it contains no
						// special characters, so each literal "@payboxuid#" becomes the stored
						// user id.
						map.put("app_link",
								url.replaceAll("@payboxuid#",
										prefs.getUserId()));
						map.put("offer_type", jobj.getString("offer_type"));
						map.put("app_id", jobj.getString("app_id"));

						map.put("offer_cat", jobj.getString("offer_cat"));
						map.put("offer_desc", jobj.getString("offer_desc"));
						map.put("imgurl", jobj.getString("logo_path"));
						map.put("hdrimg", jobj.getString("header_image"));
						data.add(map);
					} catch (Exception e) {
					}
				}
				// Set even when every offer was skipped, so an empty list still counts as success.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Helper.exceptionstr = Helper.exceptionstr + errors.toString();
				result = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {
			super.onPostExecute(result1);
			

			if (result) {
				Helper.applist = data;

				showNotification(title, message, value, img, offerid);

			}

		}
	}

	/**
	 * Posts the stored user id with Basic authentication and parses the reply into arr. Protocol
	 * and IO errors are swallowed, and the method still returns "success" with arr left null.
	 * onPostExecute never reads the returned string; whether arr is null decides if the wallet
	 * data is applied. Either way it goes on to the offer or notification step.
	 */
	private class getWalletDetails extends AsyncTask<Void, Void, String> {

		PreferenceProvider prefs;
		JSONObject arr = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prefs = new PreferenceProvider(getApplicationContext());

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://wallet-app.example/wallet1.php");
				// Add your data
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("userid", prefs
							.getUserId()));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					String base64EncodedCredentials = Base64.encodeToString(
							("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);
					httppost.addHeader("Authorization", "Basic "
							+ base64EncodedCredentials);

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					// If no JSON object comes back, arr.toString throws, the outer catch returns
					// the trace text, and arr stays null.
					arr = JSONfunctions.getJSONfromResponse(response);
					Log.i("APPSADDA", "Wallet Amt " + arr.toString());
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}

				return "success";
			} catch (Exception e) {

				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Helper.exceptionstr = Helper.exceptionstr + errors.toString();
				return errors.toString();

			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (null != arr) {
				try {
					// getString throws when any of the three keys is absent, which skips the
					// stored amounts, the broadcast and the logstatus update together. A JSON null
					// is returned as the text "null", so the isNull check keeps such values out of
					// the preferences.
					String pendingamt = arr.getString("Pending amount");
					String rechargeamt = arr.getString("Recharge Amount");
					String apkversion = arr.getString("version");
					if (!arr.isNull("Pending amount")
							&& !arr.isNull("Recharge Amount")) {
						Log.i("APPSADDA", "inside if of wallet gcm");
						prefs.putregAmt(rechargeamt);
						prefs.putPendingAmt(pendingamt);
					}
					Log.i("APPSADDA", "reg amt from gcm: " + prefs.getregAmt());
					// Screens listening for "updateUI" can reload the amounts just stored.
					sendBroadcast(new Intent("updateUI"));
					// The "Version " prefix is removed from the app's version string before the
					// case-insensitive comparison with the server's value.
					if (apkversion.equalsIgnoreCase(getString(
							R.string.version).replace("Version ", "")))
						logstatus = "true";
					else {
						logstatus = "false";

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Offer messages need the offer list before notifying; other messages notify straight
			// away.
			if (offerid.length() > 0) {
				getOfferDetails offers = new getOfferDetails();
				offers.onPreExecute();
				offers.onPostExecute(offers.doInBackground());
			} else {
				showNotification(title, message, value, img, offerid);

			}
		}
	}
}
