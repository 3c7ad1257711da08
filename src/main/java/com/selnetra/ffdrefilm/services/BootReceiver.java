/*
 * On each broadcast it receives, this saves the elapsed realtime as a string preference, asks the
 * event DAO to finish expired events, and starts UniversalService. An SQLException is only
 * printed, so the service still starts.
 */
package com.selnetra.ffdrefilm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selnetra.ffdrefilm.MyApp;

import java.sql.SQLException;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent i) {
        MyApp.getPrefs().edit().putString("boot_received", "" + SystemClock.elapsedRealtime()).apply();
        try {
            MyApp.DBHelper().SEventDAO().finishExpiredEvents();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        c.startService(new Intent(c, UniversalService.class));
    }
}
