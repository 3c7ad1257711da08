package com.selnetra.ffdrefilm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that BootReceiver starts after a boot.
 */
public class UniversalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
