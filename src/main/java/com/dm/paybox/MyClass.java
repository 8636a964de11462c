/*
 * Exposes native Android actions to the page's JavaScript. The fragment registers one instance on
 * its web view, and each @JavascriptInterface method, when script calls it, shows a toast or
 * dialog, starts an activity, sends an analytics screen or event, or opens a share dialog. The
 * constructor reads the fragment's activity, so the fragment must already be attached when it
 * runs. Wallet data goes through an inner AsyncTask: it posts the stored user id over HTTP, saves
 * the two amounts from the JSON reply into preferences, and broadcasts "updateUI". Preferences
 * also hold the rated flag and the date the rating dialog was last shown.
 */
package com.dm.paybox;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dm.paybox.utils.BlurBehind;
import com.dm.paybox.utils.DMButton;
import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.OnBlurCompleteListener;
import com.dm.paybox.utils.PreferenceProvider;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class MyClass {
	private MyFragment mGap;
	private WebView mAppView;
	PreferenceProvider prefs;


	/**
	 * Keeps the fragment because every bridge method uses its activity as the context for toasts,
	 * dialogs, intents and preferences.
	 */
	public MyClass(MyFragment myFragment, WebView view) {
		mAppView = view;
		mGap = myFragment;
		prefs = new PreferenceProvider(mGap.getActivity());

		 
		// One callback manager is created here and shared by every invite dialog that
		// showFBAppInvite registers.
		sCallbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(mGap.getActivity());

		requestNewInterstitial();
	}

	// Builds an ad request; the result is not used
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
	}

	// Get Telephone number
	public String getTelephoneNumber() {
		TelephonyManager tm = (TelephonyManager) mGap.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();

		return number;
	}

	// -------------------------------------Toast---------------------------------//
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mGap.getActivity(), toast, Toast.LENGTH_SHORT).show();
	}


	
	// -------------------------------------OTP---------------------------------//
	// methods that call native functions
	// Get the userid

	@JavascriptInterface
	public String getUserid() {
		return prefs.getUserId();
	}

	// Call the otp page
	@JavascriptInterface
	public void callOTP() {
		// MainActivity is started only from the blur completion listener, so the launch waits
		// until BlurBehind reports that it has finished. The no-animation flag opens the activity
		// without a transition.
		BlurBehind.getInstance().execute(
				mGap.getActivity(),
				new OnBlurCompleteListener() {

					@Override
					public void onBlurComplete() {

						Intent i = new Intent(mGap.getActivity(), MainActivity.class);
			            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			            mGap.getActivity().startActivity(i);
					}
				});

	}

	
	// Call the intersitial page
	@JavascriptInterface
	public void callIntersitial() {
		// Unlike callOTP, this starts the activity through the fragment rather than through its
		// activity.
		Intent i = new Intent(mGap.getActivity(), InhouseIntersitial.class);
		mGap.startActivity(i);
	}

	
	// Call the wallet details
	@JavascriptInterface
	public void callWallet() {

		// A fresh task is created on every call because an AsyncTask instance can be executed only
		// once.
		new getWalletDetails().execute();
	}


	// ---------------------------Luckywheel Analytics------------------------//
	// Sending screens to google analytics

	// Wheel Load
	@JavascriptInterface
	public void sendWheelView() {
		Log.i("APPSADDA", "Function called");
		// The tracker comes from casting the application context to Analytics. Any failure in the
		// cast or the send is caught and only logged, so the calling script never sees an error.
		try {

			// Get tracker.
			Tracker t = ((Analytics) mGap.getActivity().getApplicationContext()).getTracker(Analytics.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("WheelScreenLoad");

			t.send(new HitBuilders.AppViewBuilder().build());
			Log.i("APPSADDA", "Send screen to analytics");

		} catch (Exception e) {
			Log.i("APPSADDA", "Exception: " + e.getMessage());
		}
	}

	
	// Win view load
	@JavascriptInterface
	public void sendWinView() {
		Log.i("APPSADDA", "Function called");
		// Follows the same path as sendWheelView, but reports the screen name WheelWin.
		try {

	
			// Get tracker.
			Tracker t = ((Analytics) mGap.getActivity().getApplicationContext()).getTracker(Analytics.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("WheelWin");

			t.send(new HitBuilders.AppViewBuilder().build());
			Log.i("APPSADDA", "Send screen to analytics");

		} catch (Exception e) {
			Log.i("APPSADDA", "Exception: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void sendLossView() {
		Log.i("APPSADDA", "Function called");
		// Follows the same path as sendWheelView, but reports the screen name WheelLoss.
		try {

		
			// Get tracker.
			Tracker t = ((Analytics) mGap.getActivity().getApplicationContext()).getTracker(Analytics.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("WheelLoss");

			t.send(new HitBuilders.AppViewBuilder().build());
			Log.i("APPSADDA", "Send screen to analytics");

		} catch (Exception e) {
			Log.i("APPSADDA", "Exception: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------------//
	// --------------------------Rate Dialog--------------------------------//

	@JavascriptInterface
	public void showRateDialog(){

		// Dialog for rating the app on playstore
		// calls only when fist time after launch
		if (!prefs.isRated()) {

			// Continues only when getDDate returns an empty string. The date saved at the end of
			// this branch is non-empty, so later calls skip the dialog as long as getDDate returns
			// that saved value.
			if (prefs.getDDate().length() <= 0) {

				// With an empty stored date, this comparison against today's slash-separated
				// year/month/day text is always unequal, so the dialog branch runs.
				if (!prefs.getDDate().equals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()))) {

					Toast.makeText(mGap.getActivity(), "dialog",
							Toast.LENGTH_LONG).show();
					final Dialog dialog = new Dialog(mGap.getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_rating);

					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					DMButton rate = (DMButton) dialog.findViewById(R.id.rate);

					rate.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							// The app is marked as rated before the store is launched, so the flag
							// stays set even if both launches fail.
							prefs.setRated(true);

							// The market: scheme is tried first. If no app handles it,
							// ActivityNotFoundException switches to the web page for the same
							// package id.
							try {
								mGap.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
												+ "com.dm.paybox")));
							} catch (android.content.ActivityNotFoundException anfe) {
								mGap.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
												+ "com.dm.paybox")));
							}
						}
					});

					dialog.show();
					// The date is recorded when the dialog is shown, not when the user rates, so
					// dismissing the dialog still counts as having shown it.
					prefs.setDDate(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));

				}

			}

		}

	}

	// --------------------------Dialogs--------------------------------//
	// Win Dialog
	@JavascriptInterface
	public void wheelWin_popup() {
		final Dialog dialog = new Dialog(mGap.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wheel_win);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The view with id rate serves only as a close button with a looping animation; clicking
		// it dismisses the dialog.
		Button rate = (Button) dialog.findViewById(R.id.rate);
		
		Animation a = AnimationUtils.loadAnimation(mGap.getActivity(), R.anim.loop);
		rate.startAnimation(a);

		rate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
		
		// Tracking event to google analytics
		Tracker t = GoogleAnalytics.getInstance(mGap.getActivity()).newTracker("UA-XXXXXXXX-X");

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory("Wheel")
                .setAction("Win").build());

	}

	// Loss Dialog.
	@JavascriptInterface
	public void wheelLoss_popup() {
		final Dialog dialog = new Dialog(mGap.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wheel_loss);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Uses the same layout pattern and close button as wheelWin_popup, with the loss layout
		// and a Loss event.
		Button rate = (Button) dialog.findViewById(R.id.rate);

		Animation a = AnimationUtils.loadAnimation(mGap.getActivity(), R.anim.loop);
		rate.startAnimation(a);
		
		rate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		
		// Tracking event to google analytics
		Tracker t = GoogleAnalytics.getInstance(mGap.getActivity()).newTracker("UA-XXXXXXXX-X");

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory("Wheel")
                .setAction("Loss").build());
	}

	/**
	 * Decodes the drawable at its own size and sets it as the system wallpaper, then suggests
	 * wallpaper dimensions equal to the screen size in pixels. An IOException from the wallpaper
	 * manager is only printed; any other exception is shown in a long toast.
	 */
	private void setWallpaper() {
		try {

			Bitmap bitmap = BitmapFactory
					.decodeResource(mGap.getResources(), R.drawable.aboutlogo);

			DisplayMetrics metrics = new DisplayMetrics();
			mGap.getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(mGap.getActivity());
			try {
				wallpaperManager.setBitmap(bitmap);
				wallpaperManager.suggestDesiredDimensions(width, height);
				Toast.makeText(mGap.getActivity(), "Wallpaper Set",
						Toast.LENGTH_SHORT).show();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Toast.makeText(mGap.getActivity(), "exception " + e.toString(),
					Toast.LENGTH_LONG).show();

		}
	}

	
	// -------------------------------------------Social------------------------------------//

		// Facebook app invite, require fb lib project
		CallbackManager sCallbackManager;
		/**
		 * Built in the constructor and bound to the fragment's activity; showFbShare reuses this
		 * one instance.
		 */
		ShareDialog shareDialog;

		// Facebook app invite
		@JavascriptInterface
		public void showFBAppInvite() {
			String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID", previewImageUrl = "http://www.walletapp.example/banner/social_banner.png";

			// When the invite dialog cannot be shown, the method returns without any message to
			// the page.
			if (AppInviteDialog.canShow()) {
				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(appLinkUrl)
						.setPreviewImageUrl(previewImageUrl).build();

				AppInviteDialog appInviteDialog = new AppInviteDialog(
						mGap.getActivity());
				// Every outcome is reported to the user only as a toast; nothing is returned to
				// the calling script.
				appInviteDialog.registerCallback(sCallbackManager,
						new FacebookCallback<AppInviteDialog.Result>() {
							@Override
							public void onSuccess(AppInviteDialog.Result result) {
								Toast.makeText(mGap.getActivity(), "Success",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onCancel() {
								Toast.makeText(mGap.getActivity(), "Cancel",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onError(FacebookException e) {
								Toast.makeText(
										mGap.getActivity(),
										"Exception " + e.getMessage(),
										Toast.LENGTH_LONG)
										.show();
							}
						});
				AppInviteDialog.show(mGap.getActivity(), content);
			}
		}

		@JavascriptInterface
		public void showFbShare() {
			// Content is built only when link sharing is supported. Any exception from show is
			// swallowed, so the script gets no feedback either way.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setImageUrl(
							Uri.parse("http://www.walletapp.example/banner/social_banner.png"))
					.setContentTitle("PayBox")
					.setContentDescription(
							"Install PayBox - Earn Free TalkTime")
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.dm.paybox"))
					.build();

			try {
				shareDialog.show(linkContent);
			} catch (Exception ex) {
			}
			}

		}

		

		// Request to get wallet details
		private class getWalletDetails extends AsyncTask<Void, Void, String> {


			/**
			 * A separate provider is created in onPreExecute on the UI thread, before
			 * doInBackground reads the user id from it.
			 */
			PreferenceProvider prefs;
			

			/**
			 * Stays null when the request or the parsing fails, and onPostExecute then skips all
			 * updates.
			 */
			JSONObject arr = null;

			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				prefs = new PreferenceProvider(mGap.getActivity());
			}

			@Override
			protected String doInBackground(Void... params) {
				try {

					HttpClient httpclient = new DefaultHttpClient();
					// Sends a form-encoded POST with a single userid field, plus a Basic
					// Authorization header. NO_WRAP keeps the Base64 text on one line so the
					// header stays valid.
					HttpPost httppost = new HttpPost("https://walletapp.example/wallet1.php");

					try {

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("userid", prefs.getUserId()));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						byte[] data = ("USERNAME:PASSWORD").getBytes();
						String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
						httppost.addHeader("Authorization", "Basic " + base64);
						HttpResponse httpresponse = httpclient.execute(httppost);
						// If parsing yields null, the toString call below throws, and that
						// exception falls through to the outer catch.
						arr = JSONfunctions.getJSONfromResponse(httpresponse);
						Log.i("APPSADDA", "Wallet Amt " + arr.toString());

					} catch (ClientProtocolException e) {

					} catch (IOException e) {

					}

					// Returns "success" even after a caught ClientProtocolException or
					// IOException, because those catches are empty. onPostExecute ignores this
					// string in any case and checks arr instead.
					return "success";

				} catch (Exception e) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);

					// Appends the full stack trace to the shared static Helper.exceptionstr, so
					// traces from repeated failures accumulate there.
					Helper.exceptionstr = Helper.exceptionstr + sw.toString();

					return sw.toString();
				}

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (arr != null) {

					try {

						// If either key is missing, getString throws JSONException. The catch only
						// prints it, so nothing is stored and no broadcast is sent. The isNull
						// check additionally keeps explicit JSON nulls out of preferences.
						String pendingamt = arr.getString("Pending amount");
						String rechargeamt = arr.getString("Recharge Amount");
						if (!arr.isNull("Pending amount")
								&& !arr.isNull("Recharge Amount")) {
							Log.i("APPSADDA", "inside if of wallet gcm");

							prefs.putregAmt(rechargeamt);
							prefs.putPendingAmt(pendingamt);

						}
						Log.i("APPSADDA", "reg amt from gcm: " + prefs.getregAmt());
						// The broadcast is sent whenever both keys exist, even when the null check
						// skipped storing the values.
						mGap.getActivity().sendBroadcast(new Intent("updateUI"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		}
}
