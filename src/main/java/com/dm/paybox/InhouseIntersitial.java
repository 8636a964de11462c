/*
 * Shows a full-screen HTML interstitial ad from a fixed URL in a WebView with JavaScript enabled.
 * Page scripts can reach an AdClass instance under the name "AdCls". The button closes the screen.
 */
package com.dm.paybox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class InhouseIntersitial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inhouse_intersitial);

		final WebView wv = (WebView) findViewById(R.id.webView1);
		final Button close = (Button)findViewById(R.id.button1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.DKGRAY);
		AdClass mc = new AdClass(this, wv);
		// Registered before loadUrl so that the interface is present when the loaded page's
		// scripts run.
		wv.addJavascriptInterface(mc, "AdCls");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("https://wallet-app.example/ads/interstitialAd.html");
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

}
