// Stand-in for the Cordova 3 API (no registry serves that version): the plug-in
// type that CordovaInterface's callbacks name; this app has no plug-ins.
package org.apache.cordova;

public class CordovaPlugin {
}
