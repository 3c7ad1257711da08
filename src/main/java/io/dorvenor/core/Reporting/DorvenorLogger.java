/*
 * Static entry point that turns log lines and exceptions into debug reports. At startup it also
 * sends a device register report when the tracked device details have changed. initialize must run
 * first, because it creates the shared DeviceInfoSerializer that every report reuses; until then
 * deviceInfoSerializer is null and putDeviceInfo would dereference it. Each i, w, e or exception
 * call builds and sends its own report with a single entry, in the background through
 * PacketEmitter.
 */
package io.dorvenor.core.Reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.PersistentData.SharedPreferencesHelper;
import io.dorvenor.core.Util.Misc;

public class DorvenorLogger
{
    private static DeviceInfoSerializer deviceInfoSerializer;

    public static void initialize(Context context)
    {
        deviceInfoSerializer = new DeviceInfoSerializer(context);
        checkDeviceInfo(context);
    }

    public static void exception(Throwable exception)
    {
        DorvenorLogger.exception(exception, Thread.currentThread());
    }

    public static void i(String tag, String message)
    {
        log(LevelEnum.info, tag, message);
    }

    public static void w(String tag, String message)
    {
        log(LevelEnum.warning, tag, message);
    }

    public static void e(String tag, String message)
    {
        log(LevelEnum.error, tag, message);
    }

    private static void log(LevelEnum log_level_enum, String tag, String message)
    {
        LogSerializer log_serializer = new LogSerializer(log_level_enum.getLevelName(), tag, message);

        // Each log line becomes its own report, with one entry in logs and an empty exceptions
        // array.
        new JSONDebugReportManager().putDeviceInfo(deviceInfoSerializer).putLog(log_serializer).build().send();
    }

    public static void exception(Throwable exception, Thread thread)
    {
        ExceptionSerializer exception_serializer = new ExceptionSerializer(exception);

        new JSONDebugReportManager().putDeviceInfo(deviceInfoSerializer).putException(exception_serializer).build().send();
    }

    /**
     * Compares the live carrier, SDK level and app version code and name with the values that
     * RegisterReportNetworkCallback saves after a successful registration. Any difference sends a
     * register report. Saved values change only on that success, so an unconfirmed registration is
     * sent again at the next initialize while the values still differ.
     */
    private static void checkDeviceInfo(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Without package info, no comparison runs and nothing is sent.
        if (packageInfo != null)
        {
            String storedCarrier = SharedPreferencesHelper.getString(context, CoreConstants.SHP_KEY_NETWORK_OPERATOR);
            int storedOSVersion = SharedPreferencesHelper.getInt(context, CoreConstants.SHP_KEY_OS_VERSION);
            int storedVersionCode = SharedPreferencesHelper.getInt(context, CoreConstants.SHP_KEY_APP_VERSION_CODE);
            String storedVersionName = SharedPreferencesHelper.getString(context, CoreConstants.SHP_KEY_APP_VERSION_NAME);

            String carrier = manager.getNetworkOperatorName();
            int osVersion = android.os.Build.VERSION.SDK_INT;
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;

            if (!Misc.equals(carrier, storedCarrier) || osVersion != storedOSVersion || versionCode != storedVersionCode || !Misc.equals(versionName, storedVersionName))
            {
                Log.d(CoreConstants.DEBUG_TAG, "Sending new device info");
                new JSONRegisterReportManager().putDeviceInfo(deviceInfoSerializer).build().send();
            }
        }
    }

    /**
     * The single-letter names are sent as the severity field of a log entry.
     */
    private enum LevelEnum
    {
        info("i"),
        warning("w"),
        error("e");

        private String levelName;

        LevelEnum(String levelName)
        {
            this.levelName = levelName;
        }

        public String getLevelName()
        {
            return this.levelName;
        }
    }
}
