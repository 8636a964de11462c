/*
 * Shows the offers held in the shared Helper.applist as swipeable pages, one per entry, using one
 * of three layouts chosen by each entry's "offer_cat" and "app_link" values. Install offers have a
 * continue button that stores the offer in preferences, posts a click to the server in the
 * background, and opens the offer link either directly through ACTION_VIEW or in a WebView whose
 * client passes store links on to ACTION_VIEW. The other pages carry share buttons that build text
 * intents. onResume refreshes the wallet through getWalletDetails, which updates preferences and
 * the cart label of the menu kept from onCreateOptionsMenu. playstorecalled and the stored intent
 * status work with onPause to tell leaving for the store apart from other ways of leaving the app.
 */
package com.dm.paybox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.paybox.Analytics.TrackerName;
import com.dm.paybox.utils.ConnectionDetector;
import com.dm.paybox.utils.DMButton;
import com.dm.paybox.utils.DMTextView;
import com.dm.paybox.utils.FontHelper;
import com.dm.paybox.utils.Helper;
import com.dm.paybox.utils.ImageLoader;
import com.dm.paybox.utils.JSONfunctions;
import com.dm.paybox.utils.PreferenceProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Activity that holds the offer pager, the wallet label in the action bar, and the dialogs for a
 * lost connection and for upgrading.
 */
public class CampaignDetails extends Activity {

	/**
	 * Builds one page per Helper.applist entry. Its page count follows that list's size at the
	 * moment the pager asks for it.
	 */
	MyPagerAdapter myPagerAdapter;
	PreferenceProvider prefs;
	ViewPager viewPager;
	String sampleurl="";
	private WebView webView;
	/**
	 * Set to true when a continue button is tapped. From then on onPause no longer clears the
	 * intent status. Nothing in this class sets it back to false.
	 */
	boolean playstorecalled = false;
	/**
	 * Kept so getWalletDetails.onPostExecute can redraw the cart label. It stays null until
	 * onCreateOptionsMenu runs, and that path checks for null before using it.
	 */
	private Menu menu=null;
	/**
	 * Shared by the continue click handler, the delayed timeout runnable and MyWebViewClient. Each
	 * tap replaces it, and the timeout reads whichever dialog the field holds when it fires.
	 */
	ProgressDialog pd=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_display);
		prefs = new PreferenceProvider(getApplicationContext());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.pix);
		getActionBar().setTitle("");
		
		
		 // Applies the app font to every view under the container before the pager adds its pages.
		 FontHelper.applyFont(getApplicationContext(), findViewById(R.id.container));
		
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		myPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdapter);
		// The intent action is treated as an offer id and compared case-insensitively with each
		// entry's "offerid". The first match selects that page, and if nothing matches the pager
		// stays on page 0. A null action makes toUpperCase throw, so the catch falls back to
		// Helper.selected_item_applist.
		try{
			Intent appLinkIntent = getIntent();
						
			String appLinkAction = appLinkIntent.getAction();
			

			String appLinkData = appLinkAction.toUpperCase();
			
			for (int i = 0; i < Helper.applist.size(); i++) {

				if (Helper.applist.get(i).get("offerid")
						.equalsIgnoreCase(appLinkData)) {
					viewPager.setCurrentItem(i);
					break;
				}
			}
			 
			
		}catch (Exception e) {
			viewPager.setCurrentItem(Helper.selected_item_applist);
		}
		
	
		
		// Analytics failures, such as an application object that is not an Analytics, are
		// swallowed so the screen still opens.
		try{
			  Tracker t = ((Analytics)getApplicationContext()).getTracker(TrackerName.APP_TRACKER);
			  t.setScreenName("OfferDetail Screen");
			  t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {
			
		}
		
		sampleurl="https://play.google.com/store/apps/details?id=com.test.installref&referrer=utm_source%3Dappsadda%26utm_medium%3Dcpc%26utm_term%3Dinstall%26utm_content%3Dpromote%26utm_campaign%3Dappsadda";
		 // Requests a banner ad for the adView in the pager_display layout.
		 AdView mAdView = (AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mAdView.loadAd(adRequest);
	        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.campaign_details, menu);
		// Kept for later label refreshes from getWalletDetails.
		this.menu=menu;
		 
	        MenuItem item = menu.findItem(R.id.action_cart);
	        TextView actionView = (TextView) (item.getActionView().findViewById(R.id.walletext));
	        // Shows the stored registration amount. It is refreshed again once getWalletDetails
	        // finishes.
	        actionView.setText("₹ " + prefs.getregAmt() + " ");
	        item.getActionView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Raises the shared flag before closing this screen, so the flag is set by the
					// time the activity below resumes.
					Helper.openuserhistory=true;	
					finish();
				}
			});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This is used to provide data(campp images from viewpager)
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter implements OnClickListener  {
		/**
		 * One loader is shared by every page, so all image loads go through the same instance.
		 */
		ImageLoader imageLoader;
		public MyPagerAdapter() {
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		public int getCount() {
			return Helper.applist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own root view, which is why instantiateItem returns vi.
			// This cast and the one in destroyItem expect every page layout's root to be a
			// RelativeLayout.
			return arg0 == ((RelativeLayout) arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container,
                                      final int position) {
			ViewGroup parent2;
			View vi;

			// Chooses the page. If offer_cat is anything other than "Install", the page is a share
			// page for the offer. An "Install" entry whose app_link is not "share" gets the
			// install page. An "Install" entry whose app_link equals "share" (in any case) falls
			// through to the last branch, which shares this app with the user's referral link.
			if (!Helper.applist.get(position).get("offer_cat")
					.equalsIgnoreCase("Install")) {
					
					LayoutInflater inflater = (LayoutInflater) container.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vi = inflater.inflate(R.layout.activity_share_campaign, container,false);

					FontHelper.applyFont(getApplicationContext(), vi.findViewById(R.id.container));
					
					TextView earntxt = (TextView) vi.findViewById(R.id.txtMiddleEarn);
					TextView cmp_title = (TextView) vi.findViewById(R.id.tvCamptitle);
					TextView cmp_desc = (TextView) vi.findViewById(R.id.tvCampDetails);
					
					
					ImageView cmp_image = (ImageView) vi.findViewById(R.id.imgCampaign);
					ImageView header_img = (ImageView) vi.findViewById(R.id.headerimage);
					
					earntxt.setText(Helper.applist.get(position).get("earn"));
					cmp_title.setText(Helper.applist.get(position).get("title"));
					cmp_desc.setText(Helper.applist.get(position).get("desc"));
					 
					imageLoader.DisplayImage(Helper.applist.get(position).get("imgurl"), cmp_image);
					
					// "NA" marks an entry without a header image, and the view is hidden for it.
					if (Helper.applist.get(position).get("hdrimg").equalsIgnoreCase("NA")) {
						header_img.setVisibility(View.GONE);
					} else
						imageLoader.DisplayImage(Helper.applist.get(position).get("hdrimg"), header_img);

					ImageView sharewhatsapp = (ImageView) vi.findViewById(R.id.sharewhatsapp);
					ImageView sharefb = (ImageView) vi.findViewById(R.id.sharefb);
					ImageView sharegplus = (ImageView) vi.findViewById(R.id.sharegplus);
					ImageView sharepublic = (ImageView) vi.findViewById(R.id.sharepublic);

					// Each share button is hidden when its target package is missing. Click
					// listeners are still attached to all four buttons.
					boolean fbinstalled = appInstalledOrNot("com.facebook.katana");
					if (!fbinstalled) {
						sharefb.setVisibility(View.GONE);
					}

					boolean whatsapp = appInstalledOrNot("com.whatsapp");
					if (!whatsapp) {
						sharewhatsapp.setVisibility(View.GONE);
					}

					boolean gplus = appInstalledOrNot("com.google.android.apps.plus");
					if (!gplus) {
						sharegplus.setVisibility(View.GONE);
					}

					sharewhatsapp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Explicit component intent to that package's contact picker activity.
							// The text joins the entry's title, desc and app_link.
							ComponentName comp = new ComponentName("com.whatsapp",
									"com.whatsapp.ContactPicker");
							Intent oShareIntent = new Intent();
							oShareIntent.setComponent(comp);
							oShareIntent.setType("text/plain");
							oShareIntent.putExtra(Intent.EXTRA_TEXT,
									"Download " + Helper.applist.get(position).get("title")+ " - "
											+ Helper.applist.get(position).get("desc") + " from PayBox Install Now " + Helper.applist.get(position).get("app_link"));
							startActivity(oShareIntent);
						}
					});
					sharefb.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									"Download " + Helper.applist.get(position).get("title")
											+ " - "
											+ Helper.applist.get(position).get("desc")
											+ " from PayBox Install Now "+ Helper.applist.get(position).get("app_link"));

							// Lists the activities that take a text/plain ACTION_SEND and starts
							// the first one whose class name contains the tested substring. If
							// none matches, the tap does nothing.
							PackageManager pm = v.getContext().getPackageManager();
							List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
							for (final ResolveInfo app : activityList) {
								if ((app.activityInfo.name).contains("facebook")) {
									final ActivityInfo activity = app.activityInfo;
									final ComponentName name = new ComponentName(
											activity.applicationInfo.packageName,
											activity.name);
									shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
									shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									shareIntent.setComponent(name);
									v.getContext().startActivity(shareIntent);
									break;
								}
							}

							
						}
					});

					sharegplus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent shareIntent;

							// Builds the share intent with the Play services PlusShare builder and
							// starts it with request code 1.
							PlusShare.Builder share = new PlusShare.Builder(CampaignDetails.this);

							share.setText("Download "
									+ Helper.applist.get(position).get("title") + " - "
									+ Helper.applist.get(position).get("desc")
									+ " from PayBox Install Now " + Helper.applist.get(position).get("app_link")
							);
							share.setType("text/plain");
							shareIntent = share.getIntent();

							startActivityForResult(shareIntent, 1);

							
						}
					});
					
					sharepublic.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, "Download "
									+ Helper.applist.get(position).get("title")
									+ " - "
									+ Helper.applist.get(position).get("desc")
									+ " from PayBox Install Now "+ Helper.applist.get(position).get("app_link"));
							// The chooser lets the user pick any app that accepts plain text.
							startActivity(Intent.createChooser(intent, "Share"));
						}
					});
					
					LinearLayout holder = (LinearLayout) vi
							.findViewById(R.id.layoutWeb);
					// Builds the terms list. When offer_desc is "NA", the one-line default text
					// becomes a single row. Otherwise offer_desc is split on "\r\n". For example,
					// "A\r\n\r\nB" gives ["A","","B"], the empty item is skipped, and two rows are
					// added.
					String deftext = "You will be rewarded Only if the referee have never downloaded the application before from any other sources.";
					ArrayList<String> values = new ArrayList<String>();
					if (Helper.applist.get(position).get("offer_desc").equalsIgnoreCase("NA")) {
						
						 values = new ArrayList<String>(Arrays
								.asList(deftext.split("\n")));
						Log.i("APPSADDA", "of array" + values.size());
					} else {
						Log.i("New",
								"value:"+Helper.applist.get(position)
								.get("offer_desc"));
						values = new ArrayList<String>(Arrays.asList(Helper.applist.get(position)
						.get("offer_desc").split("\r\n")));
					}

					for (int i = 0; i < values.size(); i++) {
						if(values.get(i).length()>0){
						// Each non-empty line gets its own termsandcondition row, appended in
						// order to the layoutWeb holder.
						View child = inflater.inflate(R.layout.termsandcondition, null);
						
						DMTextView header = (DMTextView) child
								.findViewById(R.id.textViewterms);
						header.setText(values.get(i));
						holder.addView(child);}
					}
					// The page must be added to the pager and returned as its key object, or
					// isViewFromObject never matches it.
					parent2 = (ViewPager) container;
					parent2.addView(vi);
					return vi; 
			}
			if (!Helper.applist.get(position).get("app_link").equalsIgnoreCase("share")) {
				LayoutInflater inflater = (LayoutInflater) container.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.activity_campaign_details, container,
						false);
				FontHelper.applyFont(getApplicationContext(), vi.findViewById(R.id.container));
				
				TextView earntxt = (TextView) vi.findViewById(R.id.txtMiddleEarn);
				TextView cmp_title = (TextView) vi.findViewById(R.id.tvCamptitle);
				TextView cmp_desc = (TextView) vi.findViewById(R.id.tvCampDetails);
				ImageView cmp_image = (ImageView) vi.findViewById(R.id.imgCampaign);
				ImageView header_img = (ImageView) vi.findViewById(R.id.headerimage);
				earntxt.setText(Helper.applist.get(position).get("earn"));
				cmp_title.setText(Helper.applist.get(position).get("title"));
				cmp_desc.setText(Helper.applist.get(position).get("desc"));

				imageLoader.DisplayImage(Helper.applist.get(position).get("imgurl"), cmp_image);
				if (Helper.applist.get(position).get("hdrimg")
						.equalsIgnoreCase("NA")) {
					header_img.setVisibility(View.GONE);
				} else
					imageLoader.DisplayImage(Helper.applist.get(position).get("hdrimg"), header_img);
				RelativeLayout contnue = (RelativeLayout) vi
						.findViewById(R.id.rlEarnButton);

				contnue.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a connection the retry/close dialog is shown and nothing is
						// stored or sent.
						if(!new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
						{
							showLogAlert();
							return;
						}
						 pd = new ProgressDialog(CampaignDetails.this);
						pd.setMessage("Processing...");
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
						// Order matters here. postOfferclick reads the user id and offer id from
						// preferences on its background thread, so putOfferId has to run before
						// execute.
						prefs.putIntentStatus(true);
						prefs.putOfferId(Helper.applist.get(position)
								.get("offerid"));
						prefs.putPackage(Helper.applist.get(position)
								.get("app_id"));
						// Set before the app is left, so the onPause that follows keeps the intent
						// status that was just stored.
						playstorecalled = true;
						new postOfferclick().execute();

						
						String url=Helper.applist.get(position).get("app_link");
						
						if(!url.contains("play.google.com") && !url.contains("market://") )
						{
							
							webView = new WebView(CampaignDetails.this);
						
							webView.setWebViewClient(new MyWebViewClient());
							
							WebSettings webSettings = webView.getSettings();
							// JavaScript is enabled so that redirects driven by script in the
							// tracking page can run.
							webSettings.setJavaScriptEnabled(true);
							
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl(url);
							
						}
						else
						{
						// On the direct path the dialog is dismissed right away, so the 30-second
						// check below finds it not showing.
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

						startActivity(i);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						finish();
						}
						
						// Give up on the offer if the store was not reached within 30 seconds
						final Handler handler = new Handler();
						// After 30000 ms, a dialog that is still showing means no store URL was
						// reached. The user sees a toast, and the screen closes 2000 ms later.
						handler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
						    if (pd.isShowing()) {
						    	pd.dismiss();
						        Toast t = Toast.makeText(getApplicationContext(), "OOPs!!! This offer is currently paused please try other offers.", Toast.LENGTH_LONG);
						        t.setGravity(Gravity.CENTER, 0, 0);
						        t.show();
						        final Handler handler1 = new Handler();
								handler1.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									finish();
								  }
								}, 2000);
						        
						    }          
						  }
						}, 30000);

					}
				});
				LinearLayout holder = (LinearLayout) vi
						.findViewById(R.id.layoutWebview);
				
				// Same terms logic as the share page, but it fills layoutWebview. This default
				// text has no line breaks, so it also gives a single row.
				String deftext = "You will be rewarded Only if you have never downloaded the application before from any other sources.";
				ArrayList<String> values = new ArrayList<String>();
				if (Helper.applist.get(position).get("offer_desc").equalsIgnoreCase("NA"))
				{
					
					values = new ArrayList<String>(Arrays
					.asList(deftext.split("\r\n")));
					Log.i("APPSADDA", "of array" + values.size());
				}
				else
					values= new ArrayList<String>(Arrays
							.asList(Helper.applist.get(position).get("offer_desc").split("\r\n")));
				
				for(int i=0; i< values.size(); i++)
				{
					if(values.get(i).length()>0){
					View child = inflater.inflate(R.layout.termsandcondition, null);
					DMTextView header = (DMTextView) child
							.findViewById(R.id.textViewterms);
					header.setText(values.get(i));
					holder.addView(child);}
				}

				// Adds the page and returns it as its own key, as in the other branches.
				parent2 = (ViewPager) container;
				parent2.addView(vi);
				return vi;
			}

			// Self-referral page. The sharetxt label is hidden, and all four buttons share the
			// adapter's onClick, which switches on the view id.
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.activity_share_campaign, container,
					false);

			FontHelper.applyFont(getApplicationContext(), vi.findViewById(R.id.container));
			
			TextView earntxt = (TextView) vi.findViewById(R.id.txtMiddleEarn);
			TextView sharetxt = (TextView) vi.findViewById(R.id.sharetxt);
			TextView cmp_title = (TextView) vi.findViewById(R.id.tvCamptitle);
			TextView cmp_desc = (TextView) vi.findViewById(R.id.tvCampDetails);
			ImageView cmp_image = (ImageView) vi.findViewById(R.id.imgCampaign);
			ImageView header_img = (ImageView) vi.findViewById(R.id.headerimage);
			
			earntxt.setText(Helper.applist.get(position).get("earn"));
			cmp_title.setText(Helper.applist.get(position).get("title"));
			cmp_desc.setText(Helper.applist.get(position).get("desc"));
			sharetxt.setVisibility(View.GONE);
			
			imageLoader.DisplayImage(Helper.applist.get(position).get("imgurl"), cmp_image);
			if (Helper.applist.get(position).get("hdrimg")
					.equalsIgnoreCase("NA")) {
				header_img.setVisibility(View.GONE);
			} else
				imageLoader.DisplayImage(Helper.applist.get(position).get("hdrimg"), header_img);

			ImageView sharewhatsapp = (ImageView) vi.findViewById(R.id.sharewhatsapp);
			ImageView sharefb = (ImageView) vi.findViewById(R.id.sharefb);
			ImageView sharegplus = (ImageView) vi.findViewById(R.id.sharegplus);
			ImageView sharepublic = (ImageView) vi.findViewById(R.id.sharepublic);
			boolean fbinstalled = appInstalledOrNot("com.facebook.katana");
			if (!fbinstalled) {
				sharefb.setVisibility(View.GONE);
			}
			
			boolean whatsapp = appInstalledOrNot("com.whatsapp");
			if (!whatsapp) {
				sharewhatsapp.setVisibility(View.GONE);
			}
			

			boolean gplus = appInstalledOrNot("com.google.android.apps.plus");
			if (!gplus) {
				sharegplus.setVisibility(View.GONE);
			}
			
			// These buttons route to MyPagerAdapter.onClick, unlike the per-offer listeners above,
			// which capture position.
			sharewhatsapp.setOnClickListener(MyPagerAdapter.this);
			sharefb.setOnClickListener(MyPagerAdapter.this);
			sharegplus.setOnClickListener(MyPagerAdapter.this);
			sharepublic.setOnClickListener(MyPagerAdapter.this);


			parent2 = (ViewPager) container;
			parent2.addView(vi);
			return vi; 
		}

		/**
		 * Removes the page view that instantiateItem added. The object is that same view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		@Override
		public void onClick(View v) {
			// Handles only the self-referral page buttons. Each case sends the same referral text
			// built from the stored user id.
			switch (v.getId()) {
			
			case R.id.sharewhatsapp:
				ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
				Intent oShareIntent = new Intent();
				oShareIntent.setComponent(comp);
				oShareIntent.setType("text/plain");
				oShareIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Download PayBox - Free Recharge App. Stop paying for mobile recharge. Install now "+ 
								"http://service.example/refer_share.php?uid="+prefs.getUserId());
				startActivity(oShareIntent);
				break;
			case R.id.sharefb:
				Intent shareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"Download PayBox - Free Recharge App. Stop paying for mobile recharge. Install now " +
										"http://service.example/refer_share.php?uid="+prefs.getUserId());

				// Same substring search over ACTION_SEND handlers as the per-offer button. If
				// nothing matches, nothing is started.
				PackageManager pm = v.getContext().getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(
						shareIntent, 0);
				for (final ResolveInfo app : activityList) {
					if ((app.activityInfo.name).contains("facebook")) {
						final ActivityInfo activity = app.activityInfo;
						final ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						shareIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						shareIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						v.getContext().startActivity(shareIntent);
						break;
					}
				}

				
			
				break;
			case R.id.sharegplus:

				Intent shareIntent1;

				PlusShare.Builder share = new PlusShare.Builder(
						CampaignDetails.this);

				share.setText("Download PayBox - Free Recharge App. Stop paying for mobile recharge. Install now " +
						"http://service.example/refer_share.php?uid="+prefs.getUserId());
				share.setType("text/plain");
				shareIntent1 = share.getIntent();

				// Request code 1, the same as the per-offer share.
				startActivityForResult(shareIntent1,1);
				break;
			case R.id.sharepublic:
			
				
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "Download PayBox - Free Recharge App. Stop paying for mobile recharge. Install now " +
						"http://service.example/refer_share.php?uid="+prefs.getUserId());
				startActivity(Intent.createChooser(intent, "Share"));
				break;

			default:
				break;

			}

		}

	

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// Up navigation goes to this activity's parent as declared for NavUtils. Every other item
		// is passed to the superclass.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}
	
	
	/**
	 * The argument is a package name. getPackageInfo throws NameNotFoundException when that
	 * package is not installed, which gives false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the intent status every time the screen comes to the front, including on return
		// from the store, and then refreshes the wallet.
		prefs.putIntentStatus(false);
		new getWalletDetails().execute();
	}
	
	@Override
    public void onPause() {  
        // After a continue tap the status is left alone. Otherwise it is cleared only when another
        // app's activity is on top.
        if (playstorecalled) {
        } else {
            if (isApplicationSentToBackground(this)) {
                prefs.putIntentStatus(false);            
            }
        }  
        super.onPause();  
    }
	
	/**
	 * Reads the single most recent task and reports true when its top activity belongs to a
	 * different package than this app. An empty task list gives false.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Fetches the wallet amounts on a background thread, then stores them and redraws the cart
	 * label on the UI thread.
	 */
	public class getWalletDetails extends AsyncTask<Void, Void, String> {

		/**
		 * A separate preferences instance, created on the UI thread in onPreExecute before
		 * doInBackground uses it.
		 */
		PreferenceProvider prefs;
		/**
		 * Set only when the response parses. onPostExecute decides between updating and logging
		 * based on whether it is null.
		 */
		JSONObject arr = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prefs = new PreferenceProvider(getApplicationContext());
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// A ClientProtocolException or IOException is swallowed, leaving arr null and
			// returning "success". Any other exception, such as a null parse result making
			// arr.toString() throw, appends its stack trace to Helper.exceptionstr and returns it.
			// onPostExecute then appends the result string again because arr is null.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://service.example/wallet1.php");
				try {
					// Add your data

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					nameValuePairs.add(new BasicNameValuePair("userid",prefs.getUserId()));

					// Sends the user id as a form-encoded field.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					String base64EncodedCredentials = Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
					// NO_WRAP keeps the Base64 value free of the trailing newline that the default
					// flags add, so the header stays a single line.
					httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
					HttpResponse response = httpclient.execute(httppost);
					arr = JSONfunctions.getJSONfromResponse(response);
					Log.i("APPSADDA", "Wallet Amt " + arr.toString());
					return "success";
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Helper.exceptionstr +=sw.toString();
				return sw.toString();
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// getString throws JSONException if either key is missing. The isNull checks keep a
			// JSON null from being stored as the text "null". Both amounts are stored only when
			// both keys hold values.
			if (arr != null) {
				try {
					String pendingamt = arr.getString("Pending amount");
					String rechargeamt = arr.getString("Recharge Amount");
					if (!arr.isNull("Pending amount")) {
						if (!arr.isNull("Recharge Amount")) {
							
							prefs.putregAmt(rechargeamt);
							prefs.putPendingAmt(pendingamt);
							

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
								
				// When the menu is not yet created, only the preferences change.
				// onCreateOptionsMenu reads the new amount from them later.
				if(menu!=null)
    			{
    		        MenuItem item = menu.findItem(R.id.action_cart);
    		        TextView actionView = (TextView) (item.getActionView().findViewById(R.id.walletext));
    		        actionView.setText("₹ " + prefs.getregAmt() + " ");
    		        item.getActionView().setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Helper.openuserhistory=true;	
    						finish();
    					}
    				});
    			}

			} else {
				Helper.exceptionstr +=result;
			}
		}

	}
	
	/**
	 * Records the offer click on the server. It is fire-and-forget: the response is parsed and
	 * discarded, and every failure is swallowed.
	 */
	private class postOfferclick extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://service.example/ajax_data1.php");

				// Add your data

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// "pg" selects the offer_click action. The ids come from the preferences written
				// just before execute.
				nameValuePairs.add(new BasicNameValuePair("pg", "offer_click"));
				nameValuePairs.add(new BasicNameValuePair("userid", prefs
						.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("offerid", prefs
						.getOfferId()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				String base64EncodedCredentials = Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
				HttpResponse response = httpclient.execute(httppost);
				JSONfunctions.getJSONfromResponse(response);
				return null;
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * The analytics screen hit is sent whether or not the post succeeded.
		 */
		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			
			 try {
				
				 Tracker t = ((Analytics)getApplicationContext()).getTracker(TrackerName.APP_TRACKER);
				  
				 t.setScreenName("Playstore Screen");
				  t.send(new HitBuilders.AppViewBuilder().build());
				 
				} catch (Exception e) {
				}
			
		}

	}
	
	 /**
	  * A dialog that cannot be dismissed by tapping outside or back, shown when there is no
	  * connection. Retry only refetches the wallet and does not repeat the offer click. Close
	  * finishes the screen.
	  */
	 private void showLogAlert() {
		  final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.close_alert);

			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			
			

			// set the custom dialog components - text, image and button
			
			final DMButton retry = (DMButton) dialog.findViewById(R.id.btn_retry);
			retry.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new getWalletDetails().execute();
				}
			});
			
			final DMButton close = (DMButton) dialog.findViewById(R.id.btn_close);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			
			final DMButton sendlog = (DMButton) dialog.findViewById(R.id.btn_sendlog);
			sendlog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes the log through Helper, then attaches Paybox/log.txt from external
					// storage. If that file is missing or unreadable, no mail intent is started.
					new Helper().writefiletosdcard();
					PreferenceProvider prefs = new PreferenceProvider(getApplicationContext());
					// create the send intent
					  String[] TO = {"support@service.example"};
					    Intent emailIntent = new Intent(Intent.ACTION_SEND);
					    emailIntent.setData(Uri.parse("mailto:"));
					    emailIntent.setType("text/html");
					    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
					    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PayBox support mail from User: "+prefs.getUserId());

					   
					    File root = Environment.getExternalStorageDirectory();
						File file = new File(root, "Paybox/log.txt");
						if (!file.exists() || !file.canRead()) {
						    
						    
						} else {
							Uri uri = Uri.fromFile(file);
							
							emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
							 try {
								    // Without an email client the chooser has nothing to offer,
								    // and a toast is shown instead.
								    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
								
								} catch (android.content.ActivityNotFoundException ex) {
								
								    Toast.makeText(CampaignDetails.this, 
								        "There is no email client installed.", Toast.LENGTH_SHORT).show();
								}
						}

					   
					
				}
			});
			

			dialog.show();
			
			
	    }
	 
	 /**
	  * A dialog that cannot be cancelled by the user, offering to open this app's own store page.
	  * Cancel closes it and the activity.
	  */
	 private void showUpgradeDialog(final Context mcontext) {
			final Dialog dialog = new Dialog(mcontext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.upgrade_popup);

			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			// set the custom dialog components - text, image and button
			
			final DMButton dismiss = (DMButton) dialog.findViewById(R.id.btn_ok);
			dismiss.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String appPackageName = getPackageName(); 
					// Tries the market scheme first and falls back to the web store URL when no
					// activity handles it.
					try {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			});
			final DMButton cancel = (DMButton) dialog.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			

			dialog.show();
			
	}
	 private class MyWebViewClient extends WebViewClient {
		  
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  if(!url.contains("play.google.com") && !url.contains("market://") )
			  {
				  view.loadUrl(url);
			  }
			  else
				{
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

					startActivity(i);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					finish();
				}
		   
		    return true; 
		  }
		 }
	 
	 
}
