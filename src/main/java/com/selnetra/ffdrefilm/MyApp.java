package com.selnetra.ffdrefilm;

import android.app.Application;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.selnetra.ffdrefilm.data.DatabaseHelper;

import java.util.Locale;

import billing.BillingService;
import io.dorvenor.core.DorvenorCore;

public class MyApp extends Application {

    private static MyApp instance;
    private static SharedPreferences prefs;
    private static DatabaseHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("language")) {
            setLocale(prefs.getString("language", ""));
        }
        databaseHelper = new DatabaseHelper(this);
        DorvenorCore.initialize(this, getString(R.string.dorvenor_app_id), getString(R.string.dorvenor_app_secret));
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static void showToast(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the language the default locale and the locale of the app's resources.
     */
    public static void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = instance.getResources().getConfiguration();
        config.setLocale(locale);
        instance.getResources().updateConfiguration(config, instance.getResources().getDisplayMetrics());
    }

    public static PendingIntent getBuyIntent(String packageName) {
        return BillingService.getBuyIntent(instance, packageName);
    }

    public static DatabaseHelper DBHelper() {
        return databaseHelper;
    }
}
