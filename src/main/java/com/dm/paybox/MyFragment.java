/*
 * Hosts a Cordova web view inside a fragment and serves as its CordovaInterface. onCreateView
 * sends an analytics screen, inflates the layout, registers a MyClass bridge under the name
 * "MyCls", enables JavaScript, creates the thread pool Cordova asks for, installs a web view
 * client chosen by API level, and loads the bundled index page. Plugin activity-result and message
 * callbacks are accepted but do nothing.
 */
package com.dm.paybox;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

@SuppressLint("JavascriptInterface")
public class MyFragment extends Fragment implements CordovaInterface {
	CordovaWebView cwv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.i("APPSADDA", "Oncreate view of phonegap");

		try {

			// Get tracker.
			Tracker t = ((Analytics) getActivity().getApplicationContext()).getTracker(Analytics.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("WheelScreenLoad");

			t.send(new HitBuilders.AppViewBuilder().build());
			Log.i("APPSADDA", "Send screen to analytics");

		} catch (Exception e) {
			Log.i("APPSADDA", "Exception: " + e.getMessage());
		}
		
		// The inflater is cloned with a CordovaContext built from the activity and this fragment,
		// so the views in the layout are created with that context.
		View rootView = inflater.cloneInContext(new CordovaContext(getActivity(), this)).inflate(R.layout.main, container, false);

	   
	     cwv = (CordovaWebView)rootView.findViewById(R.id.tutorialView);
	     MyClass mc = new MyClass(MyFragment.this,cwv);
	     // The bridge is registered before loadUrl, so the page's script can reach MyCls from its
	     // first load.
	     cwv.addJavascriptInterface(mc, "MyCls");
	     cwv.getSettings().setJavaScriptEnabled(true);
	     // The thread pool stays null until this line runs, so getThreadPool returns null if it is
	     // called before onCreateView.
	     threadPool = Executors.newCachedThreadPool();
	     CordovaWebViewClient webViewClient;
	     
	     
	     
	     // Before Honeycomb the plain client is used; on later versions the IceCream variant is
	     // used.
	     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
	         webViewClient = new CordovaWebViewClient(this, cwv);
	       } else {
	         webViewClient = new IceCreamCordovaWebViewClient(this,cwv);
	       }
	       
       cwv.setWebViewClient(webViewClient);
	      
            try {
            	cwv.loadUrl("file:///android_asset/www/index.html");
            	
            } catch (Exception ex) {
            	Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
            }
		return rootView;
	}
	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {

	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		
	}

	private ExecutorService threadPool;
	
	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		
		return null;
	}
	
	/**
	 * Both branches return a plain CordovaWebViewClient. onCreateView builds its own client and
	 * does not call this method.
	 */
	protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
      CordovaWebViewClient webViewClient;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
          webViewClient = new CordovaWebViewClient(MyFragment.this, webView);
        } else {
          webViewClient = new CordovaWebViewClient(MyFragment.this, webView);
        }
        
      return webViewClient;
    }
}
