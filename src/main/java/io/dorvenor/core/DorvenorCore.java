/*
 * Sets up the library: after validating the id and secret, it keeps the application context,
 * prepares the JWT singleton and the logger, and wraps the default uncaught-exception handler.
 */
package io.dorvenor.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import io.dorvenor.core.Exceptions.JWTInitializationException;
import io.dorvenor.core.Network.JWT;
import io.dorvenor.core.Reporting.DorvenorLogger;
import io.dorvenor.core.Reporting.DorvenorUncaughtExceptionHandler;

public class DorvenorCore {

    private static Context context;

    public static void initialize(@NonNull Context context, @NonNull String applicationId, @NonNull String applicationSecret) {
        if (TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(applicationSecret)) {
            throw new JWTInitializationException();
        }

        // getContext returns this context to static callers such as NetworkRequest, and it returns
        // null before initialize runs.
        DorvenorCore.context = context.getApplicationContext();
        // JWT.initialize and addSecret keep only their first values, so a repeat call with a
        // different id or secret leaves the first ones in effect.
        JWT.initialize(applicationId);
        JWT.getInstance().addSecret(CoreConstants.JWT_TYPE_CRASH_REPORT, applicationSecret);
        DorvenorLogger.initialize(context);

        // Chain with the default handler, which every thread uses, once
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        if (!(prev instanceof DorvenorUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new DorvenorUncaughtExceptionHandler(prev));
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Unwraps only when the current default handler is ours, restoring the handler it wrapped;
     * otherwise nothing changes.
     */
    public static void disableCrashReporter() {
        Thread.UncaughtExceptionHandler preHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (preHandler instanceof DorvenorUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(((DorvenorUncaughtExceptionHandler)preHandler).getPreviousHandler());
        }
    }
}
