/*
 * Shows a dialog after an offer app is installed and reports a screen view to the app's analytics
 * tracker. The dialog has no title, has a transparent background and sits over the activity's own
 * layout. The OK button closes both the dialog and the activity, while cancelling with back or an
 * outside tap closes only the dialog.
 */
package com.dm.paybox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dm.paybox.utils.DMButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		showDialog(this);
		Tracker t;
		// Any analytics failure is swallowed so the dialog still shows, including an Application
		// that is not an Analytics instance.
		try {
			t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
			t.setScreenName("Confirm Installation Screen");
			t.send(new HitBuilders.AppViewBuilder().build());  
		}catch (Exception e) {
		}
		

		
	}

	private void showDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.afterinstall);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		DMButton dismiss = (DMButton)dialog.findViewById(R.id.btn_ok);
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();

	}
}
