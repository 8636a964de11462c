// Stand-in for the Cordova 3 API (no registry serves that version): the web view
// client of a CordovaWebView; pages load in the view itself.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
