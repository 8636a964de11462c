package com.dm.paybox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dm.paybox.utils.PreferenceProvider;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Handles an install-referrer broadcast by storing the referrer string and a true referrer status
 * in preferences, then starting SendrefererService. It then passes the same intent to the
 * analytics CampaignTrackingReceiver, so campaign tracking still receives it.
 */
public class CustomReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(context, intent);
		Log.d("DEMO", "IT WORKS!!");
		new CampaignTrackingReceiver().onReceive(context, intent);
	}

	public void handleIntent(Context context, Intent intent){
		String referrer = intent.getStringExtra("referrer");
		PreferenceProvider prefs = new PreferenceProvider(context);
		prefs.putreferrer(referrer);
		Log.d("DEMO", "IT WORKS!!!" + referrer);
		prefs.putrefStatus(true);
		Intent pushIntent = new Intent(context, SendrefererService.class);
		context.startService(pushIntent);    
	}
}
