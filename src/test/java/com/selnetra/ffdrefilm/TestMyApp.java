package com.selnetra.ffdrefilm;

import android.provider.Settings;

/**
 * MyApp on Robolectric's emulated device, which has no ANDROID_ID until one is given here.
 */
public class TestMyApp extends MyApp {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a0b1c2d3e4f5a6b");
        super.onCreate();
    }
}
