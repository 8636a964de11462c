package com.dm.paybox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Acts both as an Android Context, through the base passed to super, and as a CordovaInterface, by
 * forwarding each Cordova call straight to ci with no added logic. This lets code that needs one
 * object serving as both receive this wrapper. Activity results, callbacks, messages and the
 * thread pool all come from the wrapped ci.
 */
class CordovaContext extends ContextWrapper implements CordovaInterface {

    CordovaInterface ci;
    public CordovaContext(Context base, CordovaInterface ci) {
        super(base);
        this.ci = ci;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        ci.startActivityForResult(command, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        ci.setActivityResultCallback(plugin);
    }

    @Override
    public Activity getActivity() {
        return ci.getActivity();
    }

    @Override
    public Object onMessage(String id, Object data) {
        return ci.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return ci.getThreadPool();
    }

}
