/*
 * Produces a device identifier with its source prefix and caches both in shared preferences, so
 * only the first call does real work. Until the state flag is set, it tries the telephony IMEI and
 * on any failure falls back to a 12-character slice of a UUID. DeviceUUIDFactory keeps that UUID
 * in a volatile static and persists it, so it stays the same across calls and restarts.
 */
package io.dorvenor.core;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import io.dorvenor.core.Exceptions.InsufficientPermissionException;
import io.dorvenor.core.PersistentData.SharedPreferencesHelper;
import io.dorvenor.core.Security.PermissionHelper;

import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.UUID;

public class DeviceIDManager {

    private static final String IMEI_PREFIX = "IMEI_";
    private static final String NO_IMEI_PREFIX = "NO-IMEI_";

    public static Pair<String, String> getDeviceID(Context context) {
        return generateDeviceID(context);
    }

    /**
     * The second element of the returned pair is the prefix constant, kept apart from the ID
     * rather than joined to it.
     */
    private static Pair<String, String> generateDeviceID(Context context) {
        String deviceID, sourcePrefix;
        if (SharedPreferencesHelper.getBoolean(context, CoreConstants.SHARED_PREF_DEVICE_ID_STATE, false)) {
            return new Pair<>(SharedPreferencesHelper.getString(context, CoreConstants.SHARED_PREF_DEVICE_ID_VALUE, ""),
                    SharedPreferencesHelper.getString(context, CoreConstants.SHARED_PREF_DEVICE_ID_SOURCE, ""));
        } else {
            try {
                // A device without telephony gives no IMEI even with the permission.
                deviceID = Objects.requireNonNull(getIMEI(context));
                sourcePrefix = IMEI_PREFIX;
            } catch (Exception e) {
                // Any exception from getIMEI, including a missing READ_PHONE_STATE permission, or
                // a missing IMEI falls back to the UUID-based ID.
                sourcePrefix = NO_IMEI_PREFIX;
                String customID = getCustomId(context);
                // A UUID string is 36 characters long, so it takes this branch. For
                // 123e4567-e89b-12d3-a456-426614174000 it keeps characters 4 to 15, giving
                // "4567-e89b-12".
                if (customID.length() > 16) {
                    deviceID = customID.substring(4, 16);
                } else {
                    deviceID = customID.substring(0, 12);
                }
            }
            // Once these three values are written, later calls return the stored pair without
            // reading the IMEI or UUID again.
            SharedPreferencesHelper.putBoolean(context, CoreConstants.SHARED_PREF_DEVICE_ID_STATE, true);
            SharedPreferencesHelper.putString(context, CoreConstants.SHARED_PREF_DEVICE_ID_VALUE, deviceID);
            SharedPreferencesHelper.putString(context, CoreConstants.SHARED_PREF_DEVICE_ID_SOURCE, sourcePrefix);
            return new Pair<>(deviceID, sourcePrefix);
        }
    }

    /**
     * Returns whatever TelephonyManager gives, which may be null; the caller turns null into an
     * exception and takes the UUID path.
     */
    private static String getIMEI(Context context) throws InsufficientPermissionException {
        if (PermissionHelper.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return mTelephony.getDeviceId();
        } else {
            throw new InsufficientPermissionException(Manifest.permission.READ_PHONE_STATE);
        }
    }


    private static String getCustomId(Context context) {
        return new DeviceUUIDFactory(context).getDeviceUuid().toString();
    }

    private static class DeviceUUIDFactory {
        protected static volatile UUID uuid;

        /**
         * Uses double-checked locking on the class, and the volatile field lets later constructors
         * skip the lock once any thread has set the UUID.
         */
        public DeviceUUIDFactory(Context context) {
            if (uuid == null) {
                synchronized (DeviceUUIDFactory.class) {
                    if (uuid == null) {
                        // A UUID stored by an earlier run takes precedence over recomputing one.
                        final String id = SharedPreferencesHelper.getString(context, CoreConstants.SHARED_PREF_DEVICE_UUID, null);
                        if (id != null) {
                            uuid = UUID.fromString(id);
                        } else {
                            final String androidId = Settings.Secure.getString(
                                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

                            try {
                                // Unless ANDROID_ID equals this fixed value, the UUID is
                                // name-based over its UTF-8 bytes, so the same ANDROID_ID always
                                // yields the same UUID.
                                if (!"9774d56d682e549c".equals(androidId)) {
                                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                } else {
                                    final String deviceId = ((TelephonyManager) context
                                            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    // With no telephony device ID a random UUID is used, and only
                                    // the persistence below keeps it stable.
                                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                                            .getBytes("utf8")) : UUID.randomUUID();
                                }
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                            SharedPreferencesHelper.putString(context, CoreConstants.SHARED_PREF_DEVICE_UUID, uuid.toString());
                        }
                    }
                }
            }
        }

        public UUID getDeviceUuid() {
            return uuid;
        }
    }
}
