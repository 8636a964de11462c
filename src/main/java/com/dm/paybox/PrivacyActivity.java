/*
 * Shows a bundled HTML asset full-screen: the launching intent's "name" extra picks the asset,
 * loaded as name.html into a WebView built in code.
 */
package com.dm.paybox;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wv = new WebView(this);
		setContentView(wv);
		wv.loadUrl("file:///android_asset/" + getIntent().getStringExtra("name") + ".html");
	}
}
