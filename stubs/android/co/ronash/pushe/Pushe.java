package co.ronash.pushe;

import android.content.Context;

/**
 * Stand-in for the Pushe push-notification service, which is not rebuilt here: it only lets
 * PasswordActivity's call run, and delivers no pushes.
 */
public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
