package com.galbetec.teoapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app's Application as Robolectric hosts it: the manifest's install-time permissions are
 * granted before the app starts, as a device does on install.
 */
public class HostApplication extends TeoApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        super.onCreate();
    }
}
